/*
 * Stand-in for the passport library's result: a code (0 = success) and a message.
 */
package com.baidu.sapi2.result;

public class SapiResult {
    private final int resultCode;
    private final String resultMsg;

    public SapiResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
