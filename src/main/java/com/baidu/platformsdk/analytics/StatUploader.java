package com.baidu.platformsdk.analytics;

import android.content.Context;

import com.baidu.platformsdk.utils.LogUtils;

/**
 * Writes each numbered record to the log.
 */
public class StatUploader {
    public static void upload(Context context, StatRecord record) {
        LogUtils.debug("StatUploader", "record " + record);
    }
}
