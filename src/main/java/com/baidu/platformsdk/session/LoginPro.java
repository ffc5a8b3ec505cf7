package com.baidu.platformsdk.session;

import android.content.Context;

import com.baidu.platformsdk.account.cache.CachedAccount;
import com.baidu.platformsdk.login.LoginAccount;

/**
 * The account that is logged in now; it is remembered for the next start.
 */
public class LoginPro {
    private static final LoginPro INSTANCE = new LoginPro();

    private LoginAccount currentAccount;

    public static LoginPro getInstance() {
        return INSTANCE;
    }

    public LoginAccount getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(Context context, LoginAccount account) {
        currentAccount = account;
        CachedAccount.save(context, account);
    }
}
