package com.baidu.platformsdk.utils;

import android.content.Context;

import com.baidu.platformsdk.res.ResourceIds;

public class StringResUtils {
    /**
     * The string resource of that name, formatted with the arguments.
     */
    public static String getString(Context context, String name, Object... args) {
        return context.getString(ResourceIds.getStringId(context, name), args);
    }
}
