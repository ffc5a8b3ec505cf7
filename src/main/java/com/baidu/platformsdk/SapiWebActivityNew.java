/*
 * Shows the passport SMS login view in a landscape activity and reports its outcome to a
 * LoginResultListener. startHorizontalScreenLogin stores the listener in a static field before
 * starting the activity, so only the most recent caller is told. The passport callback then closes
 * the page and passes 0 on success, or -1001 with the service's message on failure.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.baidu.platformsdk.login.LoginResultListener;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.views.SmsLoginView;

/**
 * The passport login page in landscape; its result goes to the listener it was started with.
 */
public class SapiWebActivityNew extends Activity {
    /**
     * Static because the listener cannot travel in the Intent; a second start before the first one
     * reports replaces it.
     */
    private static LoginResultListener listener;

    public static void startHorizontalScreenLogin(Activity activity, int loginType,
            LoginResultListener resultListener) {
        listener = resultListener;
        activity.startActivity(new Intent(activity, SapiWebActivityNew.class)
                .putExtra("login_type", loginType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(new SmsLoginView(this));
        PassportSDK.getInstance().startSmsViewLogin(new SmsViewLoginCallback() {
            @Override
            public void onSuccess(SapiResult result) {
                finishWith(0, "");
            }

            @Override
            public void onFailure(SapiResult result) {
                finishWith(-1001, result.getResultMsg());
            }

            @Override
            public void onCheckCodeViewShow() {
            }

            @Override
            public void onCheckCodeViewHide() {
            }

            @Override
            public void onNeedBack(WebAuthResult result) {
            }
        }, null);
    }

    private void finishWith(int code, String msg) {
        // finish only requests the close, so the listener still runs before this activity goes
        // away.
        finish();
        listener.onLoginResult(code, msg, null);
    }
}
