package com.baidu.platformsdk.pay.channel.ui;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.res.ResourceIds;

public class ChannelIcons {
    /**
     * The drawable name of a channel's icon.
     */
    public static String getIconName(String channelId) {
        return "bdp_paycenter_ic_" + channelId;
    }

    /**
     * The offer mark for a channel with a special offer, else 0.
     */
    public static int getMarkIconRes(Context context, PayChannel channel) {
        if (TextUtils.isEmpty(channel.getDescription())) {
            return 0;
        }
        return ResourceIds.getDrawableId(context, "bdp_paycenter_ic_mark");
    }
}
