/*
 * Loads the activity configuration stored as JSON under the key bdp_activity_config and hands it
 * to a callback, running the work through AsyncTaskRunner.execute. loadConfig wraps the context
 * and callback in ConfigLoadTask. Its run reads the JSON, turns it into an ActivityConfig through
 * parseConfig and reports the result.
 */
package com.baidu.platformsdk.pay.ui.config;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.AsyncTaskRunner;

import org.json.JSONObject;

public class ActivityConfigLoader extends AsyncTaskRunner {
    private class ConfigLoadTask implements Runnable {

        private ICallback<ActivityConfig> callback;

        private Context context;

        ConfigLoadTask(Context context, ICallback<ActivityConfig> callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void run() {
            JSONObject json = loadConfigJson(context);

            // Missing JSON is still reported with code 0, but with null content, so callers must
            // check the content rather than the code.
            if (json == null) {
                callback.onCallback(0, null, null);
            } else {
                parseConfig(json, context, callback);
            }

        }

    }

    private class PrefetchTask implements Runnable {

        private Context context;

        PrefetchTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
        }

    }

    private void parseConfig(JSONObject content, Context context, ICallback<ActivityConfig> callback) {
        ActivityConfig config = new ActivityConfig();
        config.parse(content);

        // Uses the same code 0 as the missing case; only the content differs.
        callback.onCallback(0, null, config);
    }

    private JSONObject loadConfigJson(Context context) {
        return AsyncTaskRunner.loadJson(context, "bdp_activity_config");
    }

    public void prefetch(Context context) {
        PrefetchTask prefetchTask = new PrefetchTask(context);
        AsyncTaskRunner.execute(prefetchTask);
    }

    public void loadConfig(Context context, ICallback<ActivityConfig> callback) {
        ConfigLoadTask configLoadTask = new ConfigLoadTask(context, callback);
        AsyncTaskRunner.execute(configLoadTask);
    }
}
