/*
 * Starts the SDK and opens its login and pay pages for the game. init stores the setting and the
 * orientation code, then marks the platform started, which LoginManager.checkBeforeLogin requires
 * before a login. login and pay both send BDContainerActivity an Intent with a function code and
 * register a callback on the shared PageRouter; that callback runs when a page inside ends with a
 * result. The session reads ask LoginPro for the current account.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.platform.PlatformManager;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platform.util.OrientationConfig;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.login.LoginAccount;
import com.baidu.platformsdk.manager.GrayModeManager;
import com.baidu.platformsdk.session.LoginPro;
import com.baidu.sapi2.SapiAccountManager;

/**
 * The SDK's entry points for the game: start, session reads and pay.
 */
public class BDGameSDK {
    /**
     * Kept from init and read by BDContainerActivity at login for the mode; while null, before
     * init runs, login takes the normal autoLogin path.
     */
    private static BDGameSDKSetting setting;

    public static void init(Context context, BDGameSDKSetting sdkSetting) {
        setting = sdkSetting;
        // Landscape maps to 1 and portrait to 0, the codes OrientationConfig documents.
        OrientationConfig.screenOrientation =
                sdkSetting.getOrientation() == BDGameSDKSetting.Orientation.LANDSCAPE ? 1 : 0;
        SapiAccountManager.getInstance().init(context);
        GrayModeManager.getInstance().init(context);
        // Set after the account managers are set up; LoginManager.checkBeforeLogin fails with -1
        // until this runs.
        PlatformManager.getInstance().setInitialized(true);
    }

    public static BDGameSDKSetting getSetting() {
        return setting;
    }

    public static String getLoginUid() {
        LoginAccount account = LoginPro.getInstance().getCurrentAccount();
        // Null when nobody is logged in; LoginManager.deliver sets the current account on each
        // successful login.
        return account == null ? null : account.getUid();
    }

    public static String getLoginAccessToken() {
        LoginAccount account = LoginPro.getInstance().getCurrentAccount();
        return account == null ? null : account.getLoginToken();
    }

    /**
     * Opens the login pages; the result (0 logged in, -1002 cancelled) reaches the response.
     */
    public static void login(Activity activity, final IResponse<Void> response) {
        Intent intent = new Intent(activity, BDContainerActivity.class);
        intent.putExtra("function_code", BDContainerActivity.FUNCTION_LOGIN);
        PlatformManager.getInstance().getPageRouter().startPage(activity, intent, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                // Only the code and description are passed on. The account the page sends as data
                // is dropped, so the game reads it through getLoginUid and getLoginAccessToken.
                response.onResponse(resultCode, resultDesc, null);
            }
        });
    }

    /**
     * Opens the pay page for the order; the result reaches the response when the page closes.
     */
    public static void pay(Activity activity, PayOrderInfo order, String notifyUrl,
            final IResponse<PayOrderInfo> response) {
        Intent intent = new Intent(activity, BDContainerActivity.class);
        intent.putExtra("function_code", BDContainerActivity.FUNCTION_PAY);
        // PayOrderInfo is Serializable, so the order travels in the Intent, and
        // BDContainerActivity reads it back with getSerializableExtra under the same key.
        intent.putExtra("order", order);
        PlatformManager.getInstance().getPageRouter().startPage(activity, intent, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                response.onResponse(resultCode, resultDesc, (PayOrderInfo) data);
            }
        });
    }
}
