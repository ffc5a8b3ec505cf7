package com.baidu.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.ui.PayPageController;

/**
 * The activity that holds SDK pages: a web page for function code 10001, else the pages of a
 * ControllerManager.
 */
public class BDContainerActivity extends Activity {
    public static final int FUNCTION_WEB = 10001;
    public static final int FUNCTION_PAY = 2;

    private ControllerManager controllerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int functionCode = getIntent().getIntExtra("function_code", 0);
        if (functionCode == FUNCTION_WEB) {
            FullWebViewActivity.showPage(this, getIntent().getStringExtra("bdp_operate_url"));
            return;
        }
        controllerManager = new ControllerManager(this);
        if (functionCode == FUNCTION_PAY) {
            PayOrderInfo order = (PayOrderInfo) getIntent().getSerializableExtra("order");
            controllerManager.navigateTo(new PayPageController(controllerManager, order), null);
        }
    }

    @Override
    public void onBackPressed() {
        if (controllerManager == null || !controllerManager.onBackPressed()) {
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
