/*
 * Posts work to the main thread's queue; the task runs later even when the caller is already on
 * the main thread.
 */
package com.baidu.platform.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable task) {
        MAIN.post(task);
    }
}
