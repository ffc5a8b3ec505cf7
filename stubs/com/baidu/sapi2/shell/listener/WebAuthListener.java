/*
 * Stand-in for the passport library's social login listener.
 */
package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.result.SapiResult;

public interface WebAuthListener {
    void beforeSuccess(SapiAccount account);

    void onSuccess(SapiResult result);

    void onFailure(SapiResult result);
}
