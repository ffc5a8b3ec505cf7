package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A page of the SDK, shown by a ControllerManager in BDContainerActivity.
 */
public abstract class PayHost {
    private final ControllerManager host;

    public PayHost(ControllerManager host) {
        this.host = host;
    }

    public abstract View createView(Activity activity);

    public void onViewCreated(Activity activity, View view) {
    }

    /**
     * Called each time the page comes on top: isPop is true when a page above it was closed.
     */
    public void onShow(boolean isPop, Bundle bundle) {
    }

    /**
     * True when the page handled the back key.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onDestroy() {
    }

    public Context getContext() {
        return host.getActivity();
    }

    public Activity getActivity() {
        return host.getActivity();
    }

    public ControllerManager getHost() {
        return host;
    }

    /**
     * Ends the flow: closes the activity and hands the result to whoever started it.
     */
    public void notifyResult(int resultCode, String resultDesc, Object data) {
        host.finish(resultCode, resultDesc, data);
    }
}
