/*
 * Hosts the pay page as a PayHost: createView builds a white vertical body with a hidden red error
 * line, and onShow fills it on a first showing by loading the activity configuration and the
 * channels. Notices arrive as a MarqueeTextView put on top of the body; channel views that
 * ChannelSubmitter supplies are appended below. The result code and message are held until
 * close(), which passes them with the order to notifyResult.
 */
package com.baidu.platformsdk.pay.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platform.util.ThreadUtils;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.controller.PayHost;
import com.baidu.platformsdk.pay.channel.ui.ChannelPageController;
import com.baidu.platformsdk.pay.error.PayErrorUtils;
import com.baidu.platformsdk.pay.ui.config.ActivityConfig;
import com.baidu.platformsdk.pay.ui.config.ActivityConfigLoader;

/**
 * The pay page: the notices of the activity configuration, then the channels of the order. It
 * closes with the payment's result, or with a cancel on back.
 */
public class PayPageController extends PayHost {
    private final PayOrderInfo order;
    private final ChannelPageController channelPage = new ChannelPageController(this);
    private LinearLayout body;
    private TextView errorTip;
    /**
     * Starts as the cancel code, which PayErrorUtils treats as silent, so closing before any
     * payment reports a cancel.
     */
    private int resultCode = PayErrorUtils.CODE_CANCEL;
    private String resultDesc;

    public PayPageController(ControllerManager host, PayOrderInfo order) {
        super(host);
        this.order = order;
    }

    @Override
    public View createView(Activity activity) {
        // The body and error line built here are used by showNotices, showChannels and
        // showErrorTip, so those need createView to have run first.
        body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        errorTip = new TextView(activity);
        errorTip.setTextColor(Color.RED);
        errorTip.setVisibility(View.GONE);
        body.addView(errorTip);
        return body;
    }

    @Override
    public void onShow(boolean isPop, Bundle bundle) {
        // Coming back to the page after another is popped skips the loads, which would otherwise
        // add the notices and channels a second time.
        if (isPop) {
            return;
        }
        new ActivityConfigLoader().loadConfig(getContext(), new ICallback<ActivityConfig>() {
            @Override
            public void onCallback(int code, String desc, final ActivityConfig config) {
                // The config answer is moved to the UI thread before any view is touched; a null
                // or empty config shows nothing.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNotices(config);
                    }
                });
            }
        });
        channelPage.loadChannels();
    }

    private void showNotices(final ActivityConfig config) {
        if (config == null || config.getCount() == 0) {
            return;
        }
        MarqueeTextView marquee = new MarqueeTextView(getContext());
        marquee.setAdapter(config);
        marquee.setOnClickTextCallback(new MarqueeTextView.OnTextClickListener() {
            @Override
            public void onTextClicked(int position, String callUrl) {
                FullWebViewActivity.show(getContext(), callUrl);
            }
        });
        // Index 0 puts the notices above the error line and the channels.
        body.addView(marquee, 0);
        marquee.scroll();
    }

    @Override
    public boolean onBackPressed() {
        // Back always closes and is consumed, reporting the stored result.
        close();
        return true;
    }

    public ChannelPageController getChannelPage() {
        return channelPage;
    }

    public void showChannels(View channelView) {
        body.addView(channelView);
    }

    public boolean isLogin() {
        return BDGameSDK.getLoginUid() != null;
    }

    public PayOrderInfo getOrder() {
        return order;
    }

    public void showErrorTip(String tip) {
        errorTip.setText(tip);
        // Null or empty text hides the line again.
        errorTip.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }

    void setResult(int resultCode, String resultDesc) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
    }

    public void close() {
        notifyResult(resultCode, resultDesc, order);
    }
}
