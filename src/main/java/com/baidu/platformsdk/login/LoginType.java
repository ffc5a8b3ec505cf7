package com.baidu.platformsdk.login;

/**
 * How an account logged in: 0 = with a passport account, or as a guest (see LoginAccount.isGuest).
 */
public enum LoginType {
    BAIDU(0);

    private final int value;

    LoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
