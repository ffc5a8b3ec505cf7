/*
 * Fetches the pay channels from PayServer as JSON, builds a ChannelQueryResult from it, and
 * answers through ThreadUtils.runOnUiThread; it also checks a PayChannel's login flag and amount
 * limits. queryChannels does the request and parsing inside AsyncTaskRunner, then posts the code,
 * message and result to the callback.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;

import com.baidu.platform.util.ThreadUtils;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.AsyncTaskRunner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import payserver.PayServer;

public class ChannelUtils {
    /**
     * Code handed to the callback, with a null result, when the request or the parsing throws.
     */
    public static final int CODE_QUERY_FAIL = -1;

    /**
     * Asks the billing service for the channels; the callback runs on the main thread.
     */
    public static void queryChannels(Context context, final ICallback<ChannelQueryResult> callback) {
        AsyncTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String desc = null;
                ChannelQueryResult result = null;
                try {
                    JSONObject json = new JSONObject(PayServer.queryChannels());
                    result = new ChannelQueryResult();
                    // An absent "preferred" or "selected" object gives a null channel rather than
                    // a failure.
                    result.preferredChannel = parse(json.optJSONObject("preferred"));
                    result.selectedChannel = parse(json.optJSONObject("selected"));
                    result.channels = new ArrayList<PayChannel>();
                    // A missing "channels" array, or any entry that is not an object, throws and
                    // fails the whole query.
                    JSONArray channels = json.getJSONArray("channels");
                    for (int i = 0; i < channels.length(); i++) {
                        result.channels.add(parse(channels.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    code = CODE_QUERY_FAIL;
                    desc = e.getMessage();
                    result = null;
                }
                // On success the code stays 0 and the message null.
                final int resultCode = code;
                final String resultDesc = desc;
                final ChannelQueryResult content = result;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(resultCode, resultDesc, content);
                    }
                });
            }
        });
    }

    private static PayChannel parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PayChannel channel = new PayChannel();
        channel.id = json.optString("id");
        channel.name = json.optString("name");
        channel.description = json.optString("desc");
        channel.loginRequired = json.optBoolean("login");
        // optLong gives 0 when a limit is absent, so a channel without "min" and "max" accepts
        // only an amount of 0.
        channel.minAmount = json.optLong("min");
        channel.maxAmount = json.optLong("max");
        return channel;
    }

    public static boolean isLoginRequired(Context context, PayChannel channel) {
        return channel.loginRequired;
    }

    /**
     * Whether the channel takes an order of that amount (cents).
     */
    public static boolean isChannelAvailable(Context context, PayChannel channel, long amount) {
        // Both limits are inclusive: with min 100 and max 5000, amounts 100 and 5000 pass, while
        // 99 and 5001 do not.
        return amount >= channel.minAmount && amount <= channel.maxAmount;
    }
}
