package com.baidu.platformsdk.pay.error;

public class PayErrorUtils {
    public static final int CODE_CANCEL = -30;

    /**
     * Errors the user caused by cancelling get no tip text.
     */
    public static boolean isSilentError(int code) {
        return code == CODE_CANCEL;
    }
}
