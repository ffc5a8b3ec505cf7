/*
 * Pays a PayPageController's order through a channel and reports back. submit pays through the
 * first channel at once when the channel page allows skipping selection; otherwise it adds a
 * ChannelListView to the page and pays when the user picks. pay sends the order serial, channel id
 * and amount to PayServer inside AsyncTaskRunner, then on the UI thread records the result in the
 * controller before calling back.
 */
package com.baidu.platformsdk.pay.ui;

import android.content.Context;

import com.baidu.platform.util.PreferenceStore;
import com.baidu.platform.util.ThreadUtils;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.login.AsyncTaskRunner;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.ui.ChannelListView;
import com.baidu.platformsdk.pay.channel.ui.ChannelPageController;

import org.json.JSONObject;

import java.util.List;

import payserver.PayServer;

/**
 * Pays the order through a channel: the first channel at once when selection may be skipped, else
 * the one the user picks in a ChannelListView.
 */
public class ChannelSubmitter {
    /**
     * Whether auto pay is on: the stored setting bdp_auto_pay.
     */
    public static boolean isEnabled(Context context) {
        // An absent setting reads as false.
        return context.getSharedPreferences(PreferenceStore.NAME, Context.MODE_PRIVATE)
                .getBoolean("bdp_auto_pay", false);
    }

    public void submit(final PayPageController controller, List<PayChannel> channels,
            final ICallback<Object> callback) {
        ChannelPageController channelPage = controller.getChannelPage();
        if (channelPage.canSkipSelection()) {
            // The list must hold at least one channel here, since get(0) is taken without a check.
            pay(controller, channels.get(0), callback);
            return;
        }
        ChannelListView listView = new ChannelListView(controller, channelPage,
                new PayPanel.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(Object source, PayChannel channel) {
                        pay(controller, channel, callback);
                    }
                });
        // Each call adds a new list view to the page body.
        controller.showChannels(listView.getView());
    }

    private void pay(final PayPageController controller, final PayChannel channel,
            final ICallback<Object> callback) {
        final PayOrderInfo order = controller.getOrder();
        AsyncTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String desc;
                try {
                    JSONObject answer = new JSONObject(PayServer.pay(
                            order.getCooperatorOrderSerial(), channel.getId(), order.getAmount()));
                    code = answer.getInt("code");
                    desc = answer.optString("msg");
                } catch (Exception e) {
                    // A thrown request, or a reply without an integer "code", is reported as
                    // unpaid with the exception's message.
                    code = PayServer.CODE_UNPAID;
                    desc = e.getMessage();
                }
                final int resultCode = code;
                final String resultDesc = desc;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Recording the result first means a later close() of the page reports
                        // this payment instead of its default cancel code.
                        controller.setResult(resultCode, resultDesc);
                        callback.onCallback(resultCode, resultDesc, order);
                    }
                });
            }
        });
    }
}
