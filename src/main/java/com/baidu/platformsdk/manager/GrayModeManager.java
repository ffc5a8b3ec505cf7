package com.baidu.platformsdk.manager;

public class GrayModeManager {
    private static final GrayModeManager INSTANCE = new GrayModeManager();

    private String loginEntry;

    public static GrayModeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Gray mode is a switch of the SDK maker's server, which is not here: it stays off.
     */
    public boolean isGrayMode() {
        return false;
    }

    /**
     * The entry mode of the account-login page that a change of account opens.
     */
    public String getLoginEntry() {
        return loginEntry;
    }

    public void setLoginEntry(String entry) {
        loginEntry = entry;
    }
}
