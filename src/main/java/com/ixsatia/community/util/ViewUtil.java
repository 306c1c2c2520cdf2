/*
 * Reads the screen width in pixels and converts dp to px.
 */
package com.ixsatia.community.util;

import android.content.Context;

/**
 * 尺寸工具
 */
public class ViewUtil {

    /**
     * 屏幕宽度（px）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 rounds to nearest; e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
