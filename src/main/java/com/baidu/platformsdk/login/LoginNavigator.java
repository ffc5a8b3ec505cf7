package com.baidu.platformsdk.login;

import android.content.Context;

import com.baidu.platformsdk.account.cache.CachedAccount;
import com.baidu.platformsdk.session.LoginPro;

public class LoginNavigator {
    /**
     * Weak-line login makes no request: the remembered account becomes the current one.
     */
    public static void prepareWeakLineLogin(Context context) {
        CachedAccount account = CachedAccount.load(context);
        if (account != null) {
            LoginPro.getInstance().setCurrentAccount(context, account);
        }
    }
}
