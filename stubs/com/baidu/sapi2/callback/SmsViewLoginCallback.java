/*
 * Stand-in for the passport library's SMS login callback.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;

public interface SmsViewLoginCallback {
    void onSuccess(SapiResult result);

    void onFailure(SapiResult result);

    void onCheckCodeViewShow();

    void onCheckCodeViewHide();

    void onNeedBack(WebAuthResult result);
}
