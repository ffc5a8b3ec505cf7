package com.baidu.platformsdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.res.ResourceIds;

/**
 * The account-login page when native login is off: it opens the web login at once, and its result
 * takes the same way as on the native page.
 */
public class FallbackLoginController extends BaiduLoginController {

    public FallbackLoginController(ControllerManager host, String smsEnabled) {
        super(host, smsEnabled);
    }

    @Override
    protected View createView(Activity activity) {
        page = this;
        TextView view = new TextView(activity);
        view.setText(ResourceIds.getStringId(activity, "bdp_dialog_loading_login"));
        return view;
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {
    }

    @Override
    protected void onShow(boolean isPop, Bundle extras) {
        if (!isPop) {
            SapiWebActivityNew.startHorizontalScreenLogin(getActivity(), 4, this);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
