/*
 * Stand-in for the passport library's social login kinds, each with the app that signs in.
 */
package com.baidu.sapi2.utils.enums;

public enum SocialType {
    WEIXIN("com.tencent.mm"), QQ_SSO("com.tencent.mobileqq");

    private final String packageName;

    SocialType(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
