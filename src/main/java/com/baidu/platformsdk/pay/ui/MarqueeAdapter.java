package com.baidu.platformsdk.pay.ui;

/**
 * The strings that a MarqueeTextView shows, and the address each clickable one opens.
 */
public interface MarqueeAdapter {
    int getCount();

    String getText(int position);

    boolean isClickable(int position);

    String getUrl(int position);
}
