/*
 * Stand-in for the SDK maker's billing service, which can't be had here. It serves the pay channel
 * list as JSON (some channels need a login, some have amount limits, in cents) and answers every
 * payment unpaid. A run may set it down to see a failed query.
 */
package payserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class PayServer {
    public static final int CODE_UNPAID = -31;

    private static volatile boolean down;

    public static void setDown(boolean isDown) {
        down = isDown;
    }

    /**
     * {"preferred": channel, "channels": [channel...]}; a channel has id, name, desc, login, min
     * and max.
     */
    public static String queryChannels() throws IOException {
        if (down) {
            throw new IOException("billing service unreachable");
        }
        try {
            JSONArray channels = new JSONArray()
                    .put(channel("wechat", "WeChat Pay", "", false, 1, 500000))
                    .put(channel("card", "Bank card", "", true, 1, 5000000))
                    .put(channel("balance", "Balance", "", true, 1, 500))
                    .put(channel("phonecard", "Phone card", "", false, 1000, 50000));
            return new JSONObject()
                    .put("preferred", channel("alipay", "Alipay", "Save 5%", false, 1, 5000000))
                    .put("channels", channels).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject channel(String id, String name, String desc, boolean login, long min,
            long max) throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("desc", desc)
                .put("login", login).put("min", min).put("max", max);
    }

    /**
     * Answers {"code", "msg"} for a payment of the order through the channel: always unpaid.
     */
    public static String pay(String orderSerial, String channelId, long amount) throws IOException {
        if (down) {
            throw new IOException("billing service unreachable");
        }
        try {
            return new JSONObject().put("code", CODE_UNPAID)
                    .put("msg", "order " + orderSerial + " via " + channelId + " not paid").toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
