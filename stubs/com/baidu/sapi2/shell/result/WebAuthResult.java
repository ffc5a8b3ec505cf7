/*
 * Stand-in for the passport library's sign-in result.
 */
package com.baidu.sapi2.shell.result;

import com.baidu.sapi2.result.SapiResult;

public class WebAuthResult extends SapiResult {
    public int accountType;

    public WebAuthResult(int resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }

    public String getLoginType() {
        return "sms";
    }
}
