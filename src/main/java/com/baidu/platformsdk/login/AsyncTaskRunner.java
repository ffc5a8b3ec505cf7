package com.baidu.platformsdk.login;

import android.content.Context;

import com.baidu.platform.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's work off the main thread, and reads the JSON settings it stores.
 */
public class AsyncTaskRunner {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * The JSON object stored under the key, or null when none or no valid one is stored.
     */
    public static JSONObject loadJson(Context context, String key) {
        String json = context.getSharedPreferences(PreferenceStore.NAME, Context.MODE_PRIVATE)
                .getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
