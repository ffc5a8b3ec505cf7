/*
 * Hosts the SDK's pages in one activity and picks them by the function_code extra. FUNCTION_WEB
 * shows a web page directly, while FUNCTION_PAY and FUNCTION_LOGIN build a ControllerManager and
 * push the first page onto it. The back key goes first to that manager's stack. A login that gets
 * past the stack ends with code -1002 through ControllerManager.finish, which hands the result to
 * the PageRouter callback that BDGameSDK registered. onDestroy lets the manager destroy every page
 * still stacked.
 */
package com.baidu.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.cache.CachedAccount;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.login.AutoLoginController;
import com.baidu.platformsdk.login.SelectAccountLoginController;
import com.baidu.platformsdk.pay.ui.PayPageController;
import com.baidu.platformsdk.res.ResourceIds;

/**
 * The activity that holds SDK pages: a web page for function code 10001, else the pages of a
 * ControllerManager.
 */
public class BDContainerActivity extends Activity {
    public static final int FUNCTION_WEB = 10001;
    public static final int FUNCTION_LOGIN = 1;
    public static final int FUNCTION_PAY = 2;

    private ControllerManager controllerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, which matches no function, so the activity then holds a
        // ControllerManager with no page.
        int functionCode = getIntent().getIntExtra("function_code", 0);
        if (functionCode == FUNCTION_WEB) {
            FullWebViewActivity.showPage(this, getIntent().getStringExtra("bdp_operate_url"));
            // Returning here leaves controllerManager null, which onBackPressed and onDestroy
            // check for.
            return;
        }
        controllerManager = new ControllerManager(this);
        if (functionCode == FUNCTION_PAY) {
            PayOrderInfo order = (PayOrderInfo) getIntent().getSerializableExtra("order");
            controllerManager.navigateTo(new PayPageController(controllerManager, order), null);
        } else if (functionCode == FUNCTION_LOGIN) {
            startLogin();
        }
    }

    /**
     * A remembered account logs in by itself; else the login choice screen shows.
     */
    private void startLogin() {
        // CachedAccount.load returns null when no uid is stored.
        CachedAccount account = CachedAccount.load(this);
        if (account == null) {
            controllerManager.navigateTo(new SelectAccountLoginController(controllerManager, "0"), null);
            return;
        }
        AutoLoginController page = new AutoLoginController(controllerManager);
        controllerManager.navigateTo(page, null);
        BDGameSDKSetting setting = BDGameSDK.getSetting();
        // With no setting, because init was never called, this falls through to autoLogin with the
        // stored account.
        if (setting != null && setting.getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE) {
            page.weakLine = true;
            page.tryCachedAutoLogin();
        } else {
            page.autoLogin(account);
        }
    }

    @Override
    public void onBackPressed() {
        // The key ends here when the top page handled it, or when the top page was closed and the
        // one below is shown again.
        if (controllerManager != null && controllerManager.onBackPressed()) {
            return;
        }
        if (getIntent().getIntExtra("function_code", 0) == FUNCTION_LOGIN) {
            // Closing the login reports what its cancel button reports.
            controllerManager.finish(-1002, getString(ResourceIds.getStringId(this, "bdp_passport_login_cancel")), null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (controllerManager != null) {
            controllerManager.onDestroy();
        }
        super.onDestroy();
    }
}
