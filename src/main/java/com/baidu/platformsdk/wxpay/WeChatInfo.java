package com.baidu.platformsdk.wxpay;

/**
 * The installed WeChat: its version code (0 when absent) and its level (3 when new enough).
 */
public class WeChatInfo {
    private final int level;
    private final int installedVersion;

    WeChatInfo(int level, int installedVersion) {
        this.level = level;
        this.installedVersion = installedVersion;
    }

    public int getLevel() {
        return level;
    }

    public int getInstalledVersion() {
        return installedVersion;
    }
}
