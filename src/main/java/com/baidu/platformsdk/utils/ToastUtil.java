/*
 * Shows a short toast from plain text, or from a string resource id that is resolved first.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showRes(Context context, int resId) {
        show(context, context.getString(resId));
    }
}
