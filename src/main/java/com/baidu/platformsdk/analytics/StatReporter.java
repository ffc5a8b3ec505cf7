/*
 * One shared reporter whose report writes the event to the debug log under the tag StatReporter.
 */
package com.baidu.platformsdk.analytics;

import android.content.Context;

import com.baidu.platformsdk.utils.LogUtils;

/**
 * Writes each page event to the log.
 */
public class StatReporter {
    private static final StatReporter INSTANCE = new StatReporter();

    /**
     * Every call returns the same instance, whatever context is passed.
     */
    public static StatReporter getInstance(Context context) {
        return INSTANCE;
    }

    public void report(StatEvent event) {
        LogUtils.debug("StatReporter", "event " + event);
    }
}
