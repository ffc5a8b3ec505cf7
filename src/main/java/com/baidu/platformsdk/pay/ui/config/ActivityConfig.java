/*
 * Reads notices from JSON into two lists kept in step and serves them to a MarqueeTextView through
 * MarqueeAdapter.
 */
package com.baidu.platformsdk.pay.ui.config;

import android.text.TextUtils;

import com.baidu.platformsdk.pay.ui.MarqueeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity configuration: notices {"notices": [{"text", "url"}]}; a notice with an address is
 * clickable.
 */
public class ActivityConfig implements MarqueeAdapter {
    private final List<String> texts = new ArrayList<String>();
    private final List<String> urls = new ArrayList<String>();

    public void parse(JSONObject json) {
        JSONArray notices = json.optJSONArray("notices");
        // A missing array adds nothing, entries that are not objects are skipped, and each call
        // appends to what earlier calls added.
        for (int i = 0; notices != null && i < notices.length(); i++) {
            JSONObject notice = notices.optJSONObject(i);
            if (notice != null) {
                texts.add(notice.optString("text"));
                urls.add(notice.optString("url"));
            }
        }
    }

    @Override
    public int getCount() {
        return texts.size();
    }

    @Override
    public String getText(int position) {
        return texts.get(position);
    }

    @Override
    public boolean isClickable(int position) {
        // An absent url reads as an empty string, so {"text":"A"} gives a notice that is not
        // clickable.
        return !TextUtils.isEmpty(urls.get(position));
    }

    @Override
    public String getUrl(int position) {
        return urls.get(position);
    }
}
