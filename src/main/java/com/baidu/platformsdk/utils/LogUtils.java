/*
 * Thin wrappers that send a tagged message to the Android log at debug or error level.
 */
package com.baidu.platformsdk.utils;

import android.util.Log;

public class LogUtils {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
