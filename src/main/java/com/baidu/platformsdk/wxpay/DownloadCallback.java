package com.baidu.platformsdk.wxpay;

/**
 * Result of a download: reason 0 with the file's path, else an error and its message.
 */
public interface DownloadCallback {
    void onResult(int reason, String msg);
}
