package com.baidu.platformsdk.login;

import android.content.Context;

/**
 * The answer of LoginManager.checkBeforeLogin, on the main thread.
 */
public abstract class LoginListener {
    /**
     * The callbacks get the context that LoginManager.checkBeforeLogin is given.
     */
    public LoginListener(Context context) {
    }

    protected abstract void onSuccess(Context context);

    protected abstract void onFailure(Context context, int returnCode, String returnMessage);
}
