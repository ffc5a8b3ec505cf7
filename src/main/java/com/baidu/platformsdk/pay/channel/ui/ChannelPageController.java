/*
 * Fetches the payment channels for the current order, narrows them to those usable now, orders
 * them for display, then passes them straight to ChannelSubmitter. loadChannels starts the query,
 * and on success onQueryResult filters the preferred channel and the list by login state and order
 * amount. When the preferred channel can't stand on its own, it is folded into the list before
 * visibleChannels is built and submitted. PayPageController supplies the context, login state,
 * order and error display, and is closed when submission calls back.
 */
package com.baidu.platformsdk.pay.channel.ui;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.channel.ChannelQueryResult;
import com.baidu.platformsdk.pay.channel.ChannelUtils;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.error.PayErrorUtils;
import com.baidu.platformsdk.pay.ui.PayPageController;
import com.baidu.platformsdk.pay.ui.ChannelSubmitter;
import com.baidu.platformsdk.utils.StringResUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelPageController {
    private PayPageController controller;

    private PayChannel selectedChannel;

    /**
     * Channel shown above the list. It stays separate only while the user is logged in and auto
     * pay is enabled; otherwise it is moved to the front of channelList.
     */
    private PayChannel preferredChannel;

    private List<PayChannel> channelList;

    /**
     * Preferred channel first, then channelList; this is the list that is submitted.
     */
    private List<PayChannel> visibleChannels;

    public ChannelPageController(PayPageController controller) {
        this.controller = controller;
    }

    public void loadChannels() {
        ChannelUtils.queryChannels(controller.getContext(), new ICallback<ChannelQueryResult>() {
            @Override
            public void onCallback(int result, String resultDesc, ChannelQueryResult content) {
                if (result == 0) {
                    onQueryResult(content);
                } else {
                    String tip;
                    // Silent errors still go through showErrorTip, with an empty message.
                    if (PayErrorUtils.isSilentError(result)) {
                        tip = "";
                    } else {
                        tip = StringResUtils.getString(controller.getContext(),
                                    "bdp_paycenter_tips_paychannel_get_fail");
                    }
                    controller.showErrorTip(tip);
                }
            }
        });
    }

    private void onQueryResult(ChannelQueryResult queryResult) {
        // The selected channel is stored as returned, without the login and amount checks applied
        // to the others.
        setSelectedChannel(queryResult.getSelectedChannel());

        setPreferredChannel(validateChannel(queryResult.getPreferredChannel()));

        setChannelList(filterChannels(queryResult.getChannels()));

        // Same conditions as canSkipSelection. Without login or auto pay, the preferred channel
        // becomes the first list entry, so it is neither lost nor shown twice.
        if (!controller.isLogin() || !isAutoPayAvailable()) {
            if (getPreferredChannel() != null) {
                getChannelList().add(0, getPreferredChannel());
                setPreferredChannel(null);
            }
        }

        buildVisibleChannels();

        submitOrder();
    }

    private List<PayChannel> filterChannels(List<PayChannel> allChannels) {
        if (allChannels == null) {
            return new ArrayList<PayChannel>();
        }

        List<PayChannel> result = new ArrayList<PayChannel>();

        for (int index = 0; index < allChannels.size(); index++) {
            PayChannel channel = allChannels.get(index);
            // Channels that need login are dropped for guests, and the rest are kept only if
            // available for the order amount. Any input, null included, gives a new list,
            // possibly empty.
            if (!controller.isLogin() && (ChannelUtils.isLoginRequired(controller.getContext(), channel))) {
                continue;
            }

            if (ChannelUtils.isChannelAvailable(controller.getContext(), channel, controller.getOrder().getAmount())) {
                result.add(channel);
            }
        }

        return result;
    }

    private PayChannel validateChannel(PayChannel targetChannel) {
        if (targetChannel == null) {
            return null;
        }

        if (!controller.isLogin() && (ChannelUtils.isLoginRequired(controller.getContext(), targetChannel))) {
            return null;
        } else {
            if (ChannelUtils.isChannelAvailable(controller.getContext(), targetChannel, controller.getOrder().getAmount())) {
                return targetChannel;
            } else {
                return null;
            }
        }
    }

    private void buildVisibleChannels() {
        visibleChannels = new ArrayList<PayChannel>();

        if (getPreferredChannel() != null) {
            visibleChannels.add(getPreferredChannel());
        }

        if (getChannelList() != null && !getChannelList().isEmpty()) {
            visibleChannels.addAll(getChannelList());
        }
    }

    private void closePage() {
        controller.close();
    }

    private void submitOrder() {
        ChannelSubmitter channelSubmitter = new ChannelSubmitter();
        channelSubmitter.submit(controller, getVisibleChannels(), new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object content) {
                // The page closes whatever result code the submitter reports.
                closePage();
            }
        });
    }

    public void setSelectedChannel(PayChannel selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    public void setChannelList(List<PayChannel> channelList) {
        this.channelList = channelList;
    }

    public void setPreferredChannel(PayChannel preferredChannel) {
        this.preferredChannel = preferredChannel;
    }

    /**
     * True only when a logged-in user has a preferred channel and auto pay is enabled.
     */
    public boolean canSkipSelection() {
        if (!controller.isLogin()) {
            return false;
        }

        if (getPreferredChannel() == null) {
            return false;
        }

        return isAutoPayAvailable();
    }

    public boolean isAutoPayAvailable() {
        return ChannelSubmitter.isEnabled(controller.getContext());
    }

    public PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    public PayChannel getPreferredChannel() {
        return preferredChannel;
    }

    public List<PayChannel> getChannelList() {
        return channelList;
    }

    public List<PayChannel> getVisibleChannels() {
        return visibleChannels;
    }

    public void reset() {
        selectedChannel = null;
        preferredChannel = null;

        if (channelList != null) {
            // clear() empties the list in place, so any holder of the same instance, such as
            // ChannelListView's channels, sees it empty too.
            channelList.clear();
            channelList = null;
        }

        if (visibleChannels != null) {
            visibleChannels.clear();
            visibleChannels = null;
        }
    }
}
