/*
 * The game's SDK choices, defaulting to NORMAL mode and PORTRAIT; BDGameSDK.init reads the
 * orientation, and BDContainerActivity reads the mode at login.
 */
package com.baidu.gamesdk;

/**
 * The game's settings for the SDK, handed to BDGameSDK.init.
 */
public class BDGameSDKSetting {
    public enum SDKMode {
        /**
         * WEAK_LINE makes a login with a remembered account use tryCachedAutoLogin.
         */
        NORMAL, WEAK_LINE
    }

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    private SDKMode mode = SDKMode.NORMAL;
    private Orientation orientation = Orientation.PORTRAIT;

    public SDKMode getMode() {
        return mode;
    }

    public void setMode(SDKMode mode) {
        this.mode = mode;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
