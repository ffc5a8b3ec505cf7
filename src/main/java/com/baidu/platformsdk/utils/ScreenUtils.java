/*
 * Small helpers that read display metrics and configuration from a context.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, so 28
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 1 in landscape, 0 in portrait.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
