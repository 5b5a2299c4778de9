/*
 * Turns dp sizes into pixels with the screen's density factor; for example 10 dp at density 2.5
 * gives 25 px.
 */
package com.zenvono.pay.util;

import android.content.Context;

public class DensityUtils {

    /** Converts density-independent pixels to pixels of this screen, rounded. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
