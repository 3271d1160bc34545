package com.pelsarex.android.connectap.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.pelsarex.android.connectap.AppTestCase;
import com.pelsarex.android.connectap.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job J18: the career screen's tabs and navigation. */
public class CareerActivityTest extends AppTestCase {

    private int page(String tabTwo) {
        CareerActivity career = Robolectric.buildActivity(CareerActivity.class, new Intent().putExtra("tab_two", tabTwo)).setup().get();
        return ((ViewPager) career.findViewById(R.id.viewpager)).getCurrentItem();
    }

    @Test
    public void tabsAndNavigation() throws Exception {
        ashaWithFriendRohan();
        CareerActivity career = Robolectric.setupActivity(CareerActivity.class);
        TabLayout tabs = (TabLayout) career.findViewById(R.id.tabs);
        assertEquals("My skills", tabs.getTabAt(0).getText());
        assertEquals("College notifications", tabs.getTabAt(1).getText());
        assertEquals("Top skills", tabs.getTabAt(2).getText());
        assertEquals(0, ((ViewPager) career.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(1, page("1"));
        assertEquals(2, page("2"));

        click(career, R.id.img_buddy);
        nextStarted(BuddiesActivity.class);
        click(Robolectric.setupActivity(CareerActivity.class), R.id.img_profile);
        nextStarted(ProfileSettingActivity.class);
    }
}
