package com.baidu.platformsdk.manager;

import android.content.Context;

import com.baidu.platform.util.PreferenceStore;

public class GrayModeManager {
    private static final GrayModeManager INSTANCE = new GrayModeManager();

    private Context context;
    private String loginEntry = "0";

    public static GrayModeManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Gray mode is a switch of the SDK maker's server, which is not here: the stored setting
     * bdp_gray_mode, off when absent or before the SDK starts.
     */
    public boolean isGrayMode() {
        return context != null && context.getSharedPreferences(PreferenceStore.NAME, Context.MODE_PRIVATE)
                .getBoolean("bdp_gray_mode", false);
    }

    /**
     * The entry mode of the account-login page that a change of account opens; "0", the mode that
     * change account uses, until the server's value would set another.
     */
    public String getLoginEntry() {
        return loginEntry;
    }

    public void setLoginEntry(String entry) {
        loginEntry = entry;
    }
}
