/*
 * Logs named events at debug level; get returns the same shared instance for any context.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

/**
 * Writes each named event to the log.
 */
public class EventCounter {
    private static final EventCounter INSTANCE = new EventCounter();

    public static EventCounter get(Context context) {
        return INSTANCE;
    }

    public void onEvent(String name) {
        LogUtils.debug("EventCounter", "event " + name);
    }
}
