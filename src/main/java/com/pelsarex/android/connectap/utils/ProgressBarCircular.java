package com.pelsarex.android.connectap.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The round, indeterminate progress view the list screens show while they load.
 */
public class ProgressBarCircular extends ProgressBar {

    public ProgressBarCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
