package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A page of the SDK, shown by a ControllerManager in BDContainerActivity.
 */
public abstract class PayHost {
    private final ControllerManager host;
    private ProgressDialog loadingDialog;

    public PayHost(ControllerManager host) {
        this.host = host;
    }

    protected abstract View createView(Activity activity);

    protected void onViewCreated(Activity activity, View view) {
    }

    /**
     * Called each time the page comes on top: isPop is true when a page above it was closed.
     */
    protected void onShow(boolean isPop, Bundle bundle) {
    }

    /**
     * Run by pages on their first show.
     */
    protected void onFirstShow() {
    }

    /**
     * True when the page handled the back key.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * True when the back key may close this page and show the one below.
     */
    public boolean canGoBack() {
        return true;
    }

    protected void onDestroy() {
        dismissLoading();
    }

    /**
     * Shows the page's view again.
     */
    public void refreshView() {
        host.show(this);
    }

    public void navigateTo(PayHost page, Bundle bundle) {
        host.navigateTo(page, bundle);
    }

    /**
     * Shows a loading dialog with the text of the string id, or without text for null.
     */
    public void showLoadingDialog(Integer resId) {
        dismissLoading();
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setCancelable(false);
        if (resId != null) {
            loadingDialog.setMessage(getContext().getString(resId));
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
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
