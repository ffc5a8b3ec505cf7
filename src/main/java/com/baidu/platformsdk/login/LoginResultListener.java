package com.baidu.platformsdk.login;

/**
 * Receives the result of a passport login: 0 on success.
 */
public interface LoginResultListener {
    void onLoginResult(int code, String msg, Object payload);
}
