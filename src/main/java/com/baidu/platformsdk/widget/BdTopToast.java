/*
 * Builds a bar of an optional icon and a text, adds it to the top of a parent and removes it after
 * DURATION. setIcon and setContent return the toast for chaining and must come before show; each
 * show call adds a new bar.
 */
package com.baidu.platformsdk.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.res.ResourceIds;
import com.baidu.platformsdk.utils.ScreenUtils;

/**
 * A bar at the top of the content, with an optional icon, that removes itself after a few seconds.
 */
public class BdTopToast {
    /**
     * Milliseconds the bar stays before it is removed.
     */
    private static final long DURATION = 3000;

    private final Activity activity;
    private boolean icon;
    private String content;

    public BdTopToast(Activity activity) {
        this.activity = activity;
    }

    public BdTopToast setIcon(boolean icon) {
        this.icon = icon;
        return this;
    }

    public BdTopToast setContent(String content) {
        this.content = content;
        return this;
    }

    public void show(final ViewGroup parent) {
        int padding = ScreenUtils.dp2px(activity, 10);
        final LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundColor(Color.parseColor("#e6333333"));
        if (icon) {
            ImageView iconView = new ImageView(activity);
            // The icon is looked up by name; 10 dp of right padding separates it from the text.
            iconView.setImageResource(ResourceIds.getDrawableId(activity, "bdp_top_toast_icon"));
            iconView.setPadding(0, 0, padding, 0);
            bar.addView(iconView);
        }
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setText(content);
        bar.addView(text);
        // The parameters are FrameLayout ones with top gravity, so the bar sits at the top when
        // the parent is a FrameLayout.
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Removal is posted only after the bar is attached, and goes through the parent that was
        // passed in.
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(bar);
            }
        }, DURATION);
    }
}
