package com.baidu.platformsdk.pay.channel;

import java.util.List;

/**
 * The channels the billing service offers: the preferred one, the others, and the one last picked.
 */
public class ChannelQueryResult {
    PayChannel selectedChannel;
    PayChannel preferredChannel;
    List<PayChannel> channels;

    public PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    public PayChannel getPreferredChannel() {
        return preferredChannel;
    }

    public List<PayChannel> getChannels() {
        return channels;
    }
}
