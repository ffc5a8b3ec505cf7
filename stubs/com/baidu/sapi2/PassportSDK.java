/*
 * Stand-in for the passport library (the SDK maker's sign-in service), which can't be had here:
 * sign-in is not rebuilt. The SMS login view signs in a phone number with a code, and a social
 * login succeeds when the social app is installed on the device.
 */
package com.baidu.sapi2;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.dto.WebSocialLoginDTO;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.enums.SocialType;
import com.baidu.sapi2.views.SmsLoginView;

public class PassportSDK {
    private static final PassportSDK INSTANCE = new PassportSDK();

    public SmsLoginView smsLoginView;

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the callback to the SMS login view created last.
     */
    public void startSmsViewLogin(SmsViewLoginCallback callback, String params) {
        smsLoginView.setCallback(callback);
    }

    public void loadThirdPartyLogin(WebAuthListener listener, WebSocialLoginDTO dto) {
        loadThirdPartyLogin(listener, dto.socialType);
    }

    public void loadThirdPartyLogin(final WebAuthListener listener, final SocialType type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SapiAccountManager manager = SapiAccountManager.getInstance();
                try {
                    manager.getContext().getPackageManager().getPackageInfo(type.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    listener.onFailure(new WebAuthResult(-1, type.getPackageName() + " not installed"));
                    return;
                }
                SapiAccount account = manager.startSession(type.name().toLowerCase(), type.name() + " user");
                listener.beforeSuccess(account);
                listener.onSuccess(new WebAuthResult(0, ""));
            }
        });
    }
}
