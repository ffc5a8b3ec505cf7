/*
 * Holds the listener through which a picked pay channel is passed on.
 */
package com.baidu.platformsdk.pay.ui;

import com.baidu.platformsdk.pay.channel.PayChannel;

/**
 * The pay page's channel panel.
 */
public class PayPanel {
    public interface OnChannelSelectedListener {
        void onChannelSelected(Object source, PayChannel channel);
    }
}
