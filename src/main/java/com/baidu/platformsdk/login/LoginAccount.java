/*
 * An account as the sign-in service returned it, with every field fixed at construction.
 * LoginManager builds one on each successful login and hands it to LoginPro, and CachedAccount
 * extends it to restore the remembered account.
 */
package com.baidu.platformsdk.login;

/**
 * A logged-in account as the sign-in service issued it.
 */
public class LoginAccount {
    private final String uid;
    private final String userName;
    private final String loginToken;
    private final LoginType loginType;
    private final boolean guest;

    public LoginAccount(String uid, String userName, String loginToken, LoginType loginType) {
        // Accounts built with this constructor are never guests.
        this(uid, userName, loginToken, loginType, false);
    }

    public LoginAccount(String uid, String userName, String loginToken, LoginType loginType,
            boolean guest) {
        this.uid = uid;
        this.userName = userName;
        this.loginToken = loginToken;
        this.loginType = loginType;
        this.guest = guest;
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

    public boolean isGuest() {
        return guest;
    }

    /**
     * Returns the same value as getUserName.
     */
    public String getDisplayName() {
        return userName;
    }
}
