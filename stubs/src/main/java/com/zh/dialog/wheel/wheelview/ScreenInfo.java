// Stand-in for the com.zh.dialog wheel helper (screen size), written from this app's calls.
package com.zh.dialog.wheel.wheelview;

import android.app.Activity;

public class ScreenInfo {
    private final Activity activity;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
    }

    /** Screen height in pixels. */
    public int getHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
