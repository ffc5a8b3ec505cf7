/*
 * Stand-in for the passport library's session keeper: the account signed in last.
 */
package com.baidu.sapi2;

import android.content.Context;

import java.util.UUID;

public class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private Context context;
    private SapiAccount session;

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    Context getContext() {
        return context;
    }

    public SapiAccount getSession() {
        return session;
    }

    public SapiAccount startSession(String uid, String userName) {
        session = new SapiAccount(uid, userName, UUID.randomUUID().toString());
        return session;
    }
}
