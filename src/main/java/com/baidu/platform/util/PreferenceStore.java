/*
 * Reads and writes the SDK's settings in one private SharedPreferences file named NAME, which
 * AsyncTaskRunner.loadJson also reads. A map is stored as a JSON object string under its key, and
 * getMap parses it back into a LinkedHashMap. CachedAccount and LoginManager use this for the
 * remembered account and the device id.
 */
package com.baidu.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's stored settings, kept in SharedPreferences; a map is stored as a JSON object.
 */
public class PreferenceStore {
    public static final String NAME = "bdp_preferences";

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new wrapper, but every wrapper shares the same preference file.
     */
    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    /**
     * The stored map, or an empty one when none is stored.
     */
    public LinkedHashMap<String, String> getMap(String key) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        String json = preferences.getString(key, null);
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                map.put(name, object.getString(name));
            }
        } catch (JSONException e) {
            // Malformed JSON gives an empty map, not the entries read before the failure.
            map.clear();
        }
        return map;
    }

    public void putMap(String key, Map<String, String> map) {
        // apply writes to disk in the background, while later reads through SharedPreferences
        // already see the new value.
        preferences.edit().putString(key, new JSONObject(map).toString()).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
