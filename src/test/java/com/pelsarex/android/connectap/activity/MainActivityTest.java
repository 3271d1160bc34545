/*
 * Checks that the launcher activity shows the roll-number field on start.
 */
package com.pelsarex.android.connectap.activity;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelsarex.android.connectap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs with the plain Robolectric runner instead of AppTestCase, so none of that base class's
 * setup is used.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheRollNumberField() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        EditText roll = (EditText) activity.findViewById(R.id.enter_roll_number_editText);
        assertTrue(roll.isShown());
    }
}
