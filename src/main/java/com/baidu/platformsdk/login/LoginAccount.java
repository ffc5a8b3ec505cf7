package com.baidu.platformsdk.login;

/**
 * A logged-in account as the sign-in service issued it.
 */
public class LoginAccount {
    private final String uid;
    private final String userName;
    private final String loginToken;
    private final LoginType loginType;

    public LoginAccount(String uid, String userName, String loginToken, LoginType loginType) {
        this.uid = uid;
        this.userName = userName;
        this.loginToken = loginToken;
        this.loginType = loginType;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public LoginType getLoginType() {
        return loginType;
    }
}
