/*
 * A single shared instance holds the started flag and one PageRouter. BDGameSDK sets the flag at
 * init and LoginManager checks it. BDGameSDK.login and pay register a callback through startPage,
 * and ControllerManager.finish calls onResult when a page ends.
 */
package com.baidu.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.platformsdk.ICallback;

/**
 * Holds whether the SDK was started, and the router that opens SDK pages.
 */
public class PlatformManager {
    private static final PlatformManager INSTANCE = new PlatformManager();

    private boolean initialized;
    private final PageRouter pageRouter = new PageRouter();

    public static PlatformManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public PageRouter getPageRouter() {
        return pageRouter;
    }

    /**
     * Starts an SDK page and hands the result that the page reports to the callback.
     */
    public static class PageRouter {
        /**
         * Only one pending callback is kept: starting another page before the first reports
         * replaces it, so the first caller never hears back.
         */
        private ICallback<Object> callback;

        public void startPage(Context context, Intent intent, ICallback<Object> callback) {
            this.callback = callback;
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        public void onResult(int resultCode, String resultDesc, Object data) {
            ICallback<Object> pending = callback;
            // Cleared before the call so that each callback runs at most once; a second result, or
            // a result with no page started, is dropped.
            callback = null;
            if (pending != null) {
                pending.onCallback(resultCode, resultDesc, data);
            }
        }
    }
}
