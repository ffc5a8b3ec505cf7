package com.baidu.platformsdk.pay.channel;

/**
 * A way to pay, as the billing service lists it.
 */
public class PayChannel {
    String id;
    String name;
    String description;
    boolean loginRequired;
    long minAmount;
    long maxAmount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
