package com.baidu.platformsdk.pay.channel.wechat;

/**
 * The WeChat pay channel; its name tags the log of the WeChat install.
 */
public class WeChatPayChannel {
}
