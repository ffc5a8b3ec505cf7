/*
 * Called by ErrorDialogs.show once its message dialog is dismissed.
 */
package com.baidu.platformsdk.account.dialog;

public interface ErrorCallback {
    void onCallback();
}
