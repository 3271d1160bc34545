package com.pelsarex.android.connectap.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app's typeface to every TextView (EditText and Button included) under a view.
 */
public class FontClass {

    public static final Typeface APP_TYPEFACE = Typeface.create("sans-serif", Typeface.NORMAL);

    /**
     * A null view, as some screens pass before their layout is looked up, changes nothing.
     */
    public static void overrideFonts(Context context, View v) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideFonts(context, group.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(APP_TYPEFACE);
        }
    }
}
