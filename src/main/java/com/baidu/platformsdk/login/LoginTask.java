package com.baidu.platformsdk.login;

/**
 * A running login request; once cancelled, its result is dropped.
 */
public class LoginTask {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
