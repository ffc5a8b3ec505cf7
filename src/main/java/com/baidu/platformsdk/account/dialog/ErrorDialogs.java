/*
 * Shows an error message in a dialog with a single OK button, and runs the caller's ErrorCallback
 * when the dialog is dismissed.
 */
package com.baidu.platformsdk.account.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A message with one button; the callback runs when the dialog closes.
 */
public class ErrorDialogs {
    public static void show(Activity activity, String message, final ErrorCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callback.onCallback();
                    }
                })
                .show();
    }
}
