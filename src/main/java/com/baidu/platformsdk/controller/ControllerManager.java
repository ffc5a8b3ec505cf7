package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.platform.PlatformManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Holds the stack of SDK pages in an activity; the page on top is shown.
 */
public class ControllerManager {
    private final Activity activity;
    private final Stack<PayHost> pages = new Stack<PayHost>();
    private final Map<PayHost, View> views = new HashMap<PayHost, View>();

    public ControllerManager(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void navigateTo(PayHost page, Bundle bundle) {
        View view = page.createView(activity);
        page.onViewCreated(activity, view);
        views.put(page, view);
        activity.setContentView(view);
        pages.push(page);
        page.onShow(false, bundle);
    }

    void show(PayHost page) {
        activity.setContentView(views.get(page));
    }

    /**
     * Hands the back key to the page on top; true when it was handled. A page that does not
     * handle it and may go back is closed, and the page below shows again.
     */
    public boolean onBackPressed() {
        if (pages.isEmpty()) {
            return false;
        }
        PayHost top = pages.peek();
        if (top.onBackPressed()) {
            return true;
        }
        if (pages.size() < 2 || !top.canGoBack()) {
            return false;
        }
        pages.pop().onDestroy();
        views.remove(top);
        PayHost page = pages.peek();
        show(page);
        page.onShow(true, null);
        return true;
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
