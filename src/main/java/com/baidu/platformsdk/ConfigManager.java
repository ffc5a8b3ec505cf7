package com.baidu.platformsdk;

import android.content.Context;

import com.baidu.platformsdk.utils.StringResUtils;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The schemes, separated by '#', that SDK web pages may open in other apps.
     */
    public String getAllowedSchemes(Context context) {
        return StringResUtils.getString(context, "bdp_allowed_schemes");
    }
}
