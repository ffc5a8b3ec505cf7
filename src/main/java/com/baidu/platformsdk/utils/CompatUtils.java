/*
 * Reads two theme attributes of an activity to tell whether its window is translucent or floating.
 */
package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.res.TypedArray;

public class CompatUtils {
    /**
     * Whether the activity's theme makes its window translucent or floating.
     */
    public static boolean isTranslucentOrFloating(Activity activity) {
        TypedArray array = activity.obtainStyledAttributes(new int[] {
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        // The indexes follow the order of the requested attributes; missing ones read as false.
        boolean result = array.getBoolean(0, false) || array.getBoolean(1, false);
        array.recycle();
        return result;
    }
}
