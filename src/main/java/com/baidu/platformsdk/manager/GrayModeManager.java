package com.baidu.platformsdk.manager;

public class GrayModeManager {
    private static final GrayModeManager INSTANCE = new GrayModeManager();

    public static GrayModeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Gray mode is a switch of the SDK maker's server, which is not here: it stays off.
     */
    public boolean isGrayMode() {
        return false;
    }
}
