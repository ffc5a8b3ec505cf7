package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.platform.PlatformManager;

import java.util.Stack;

/**
 * Holds the stack of SDK pages in an activity; the page on top is shown.
 */
public class ControllerManager {
    private final Activity activity;
    private final Stack<PayHost> pages = new Stack<PayHost>();

    public ControllerManager(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void navigateTo(PayHost page, Bundle bundle) {
        View view = page.createView(activity);
        page.onViewCreated(activity, view);
        activity.setContentView(view);
        pages.push(page);
        page.onShow(false, bundle);
    }

    /**
     * Hands the back key to the page on top; true when it was handled.
     */
    public boolean onBackPressed() {
        return !pages.isEmpty() && pages.peek().onBackPressed();
    }

    public void finish(int resultCode, String resultDesc, Object data) {
        activity.finish();
        PlatformManager.getInstance().getPageRouter().onResult(resultCode, resultDesc, data);
    }

    public void onDestroy() {
        while (!pages.isEmpty()) {
            pages.pop().onDestroy();
        }
    }
}
