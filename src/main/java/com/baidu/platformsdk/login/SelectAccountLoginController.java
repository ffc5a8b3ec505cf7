/*
 * Shows the login choice screen: account login, WeChat and QQ login, and a bottom button that logs
 * in as a guest or, when not opened from settings, cancels. Each of the three login buttons first
 * runs LoginManager.checkBeforeLogin, and only when that succeeds does the clicked view decide
 * which flow starts. Web login reports back through onLoginResult, which on success turns the
 * current session's credentials into a platform login in loginWithSession. The loginController
 * field points to this instance; createView sets it, and the callbacks use it. The result goes to
 * the host through notifyResult.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.dialog.ErrorCallback;
import com.baidu.platformsdk.account.dialog.ErrorDialogs;
import com.baidu.platformsdk.login.LoginListener;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.analytics.StatAction;
import com.baidu.platformsdk.analytics.StatEvent;
import com.baidu.platformsdk.analytics.StatRecord;
import com.baidu.platformsdk.analytics.StatReporter;
import com.baidu.platformsdk.analytics.StatUploader;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.controller.PayHost;
import com.baidu.platformsdk.res.ResourceIds;
import com.baidu.platformsdk.utils.EventCounter;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StringResUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

public class SelectAccountLoginController extends PayHost implements LoginResultListener{

    /**
     * When false, the cancel button does nothing and its label is cleared, and canGoBack returns
     * true without asking the parent class.
     */
    public boolean cancellable = true;
    boolean fromSetting;

    private TextView titleText;			// 标题
    LinearLayout loginButton;			// 登录账号
    LinearLayout wxLoginButton;			// 微信登录
    LinearLayout qqLoginButton;			// QQ登录
    private LinearLayout guestLoginButton;	// 游客登录
    private TextView guestLoginText;

    SelectAccountLoginController loginController;

    public SelectAccountLoginController(ControllerManager host, String mode) {
        super(host);

        // Any mode other than "0" counts as opened from settings. The mode must not be null,
        // because equals is called on it.
        fromSetting = !mode.equals("0");
    }

    /**
     * Unlike the auto-login version, neither button starts another login. Button B only opens the
     * contact page.
     */
    public static void showForbiddenDialog(Context context, final String username) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContent(StringResUtils.getString(context, "bdp_account_forbidden", username));
        dialog.setButtonA(StringResUtils.getString(context, "bdp_account_forbidden_cancle"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setButtonB(StringResUtils.getString(context, "bdp_account_forbidden_connect"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://service.example/contact?_type=wpa&qidian=true");
                intent.setData(uri);
                context.startActivity(intent);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Needs an active session, since its fields are read without a check. It reports stat event
     * 204 with a success flag and hides the loading dialog, then handles the result: 0 notifies
     * success, 95 shows an error dialog, 80030 shows the forbidden dialog for the session user
     * name, and any other code shows a toast.
     */
    private void loginWithSession(){
        loginController.showLoadingDialog(ResourceIds.getStringId(loginController.getContext(),"bdp_dialog_loading_login"));
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        String bduss = account.bduss;
        final String username = account.username;
        String uid = account.uid;

        LoginManager.loginWithSapi(loginController.getContext(), username, bduss, uid, new ICallback<Object>() {

            @Override
            public void onCallback(int resultCode, String resultDesc, Object extraData) {
                StatUploader.upload(loginController.getContext(), StatRecord.create(204).setSuccess(resultCode == 0));
                loginController.dismissLoading();

                if (resultCode == 0) {
                    Context context = loginController.getContext();
                    loginController.notifyResult(resultCode, context.getString(ResourceIds.getStringId(context, "bdp_passport_login")), null);
                }else if (resultCode == 95) {
                    ErrorDialogs.show(loginController.getActivity(), resultDesc, new ErrorCallback() {

                        @Override
                        public void onCallback() {
                        }
                    });
                } else if (resultCode == 80030) {
                    showForbiddenDialog(loginController.getActivity(), username);
                } else {
                    ToastUtil.show(loginController.getContext(), resultDesc);
                }
            }
        });
    }

    @Override
    protected View createView(Activity activity) {
        // Must be set before onViewCreated and any callback, since they all reach the controller
        // through this field.
        loginController = this;
        View layout = LayoutInflater.from(activity).inflate(ResourceIds.getLayoutId(activity, "bdp_view_select_account_login"), null);

        titleText = (TextView) layout.findViewById(ResourceIds.getId(activity, "txtTitle"));
        loginButton = (LinearLayout) layout.findViewById(ResourceIds.getId(activity, "btnLogin"));
        wxLoginButton = (LinearLayout) layout.findViewById(ResourceIds.getId(activity, "btnOtherLoginWx"));
        qqLoginButton = (LinearLayout) layout.findViewById(ResourceIds.getId(activity, "btnOtherLoginQQ"));
        guestLoginButton = (LinearLayout) layout.findViewById(ResourceIds.getId(activity, "btnGuestLogin"));
        guestLoginText = (TextView) layout.findViewById(ResourceIds.getId(activity, "btnGuestLoginTxt"));

        StatReporter.getInstance(getActivity()).report(new StatEvent().setAction(StatAction.SELECT_LOGIN_SHOW));

        return layout;
    }

    @Override
    public void onLoginResult(int resultCode, String resultMsg, Object resultData) {
        LogUtils.debug("LoginBaiduController", "login onCallback" + resultCode + "  " + resultMsg + "  " + resultData);
        // Success moves on to session login. A null message is replaced by a default failure text,
        // but an empty message is shown as it is.
        if (resultCode == 0) {
            StatReporter.getInstance(loginController.getActivity()).report(new StatEvent().setAction(StatAction.PASS_LOGIN_SUCCESS));
            loginWithSession();
        } else {
            LogUtils.error("BaiduPlatformSDK", "pass login fail");

            if (resultMsg == null) {
                resultMsg = loginController.getActivity().getString(ResourceIds.getStringId(loginController.getActivity(), "bdp_error_fail_login"));
            }
            ToastUtil.show(loginController.getContext(), resultMsg);
        }
    }

    @Override
    protected void onViewCreated(final Activity activity, View contentView) {
        // One listener serves all three buttons. Inside the check callback, comparing the clicked
        // view by identity picks the web, WeChat or QQ flow.
        View.OnClickListener loginButtonListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                LoginListener callback = new LoginListener(getContext()) {

                    @Override
                    protected void onSuccess(Context context) {
                        if(v == loginButton){
                            StatReporter.getInstance(loginController.getActivity()).report(new StatEvent().setAction(StatAction.LOGIN_CLICK));
                            SapiWebActivityNew.startHorizontalScreenLogin(activity, 4,loginController);
                        }else if(v == wxLoginButton){
                            new ThirdPartyLoginFlow(loginController,loginController).loginWeChat(1);
                        }else if(v == qqLoginButton){
                            new ThirdPartyLoginFlow(loginController,loginController).loginQq(1);
                        }
                        loginController.dismissLoading();
                    }

                    @Override
                    protected void onFailure(Context context, int returnCode, String returnMessage) {
                        ToastUtil.show(context, returnMessage);
                        loginController.dismissLoading();
                    }
                };

                loginController.showLoadingDialog(null);
                LoginManager.checkBeforeLogin(getContext(), callback);
            }
        };
        loginButton.setOnClickListener(loginButtonListener);
        wxLoginButton.setOnClickListener(loginButtonListener);
        qqLoginButton.setOnClickListener(loginButtonListener);
        // The two third-party buttons are hidden, not disabled, when third-party login is turned
        // off.
        if(!BaiduLoginController.isThirdPartyLoginEnabled()){
            qqLoginButton.setVisibility(View.GONE);
            wxLoginButton.setVisibility(View.GONE);
        }

        // Guest login, which is replaced below when the screen is not opened from settings.
        guestLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EventCounter.get(getActivity()).onEvent("start_login_guest");

                // In weak-line mode no request is made: the controller prepares the weak-line
                // login and reports success after 600 ms.
                if (BDGameSDK.getSetting() != null && BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE) {
                    LoginNavigator.prepareWeakLineLogin(getContext());

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            notifyResult(0, getContext().getString(ResourceIds.getStringId(getContext(), "bdp_passport_login")), null);
                            EventCounter.get(getActivity()).onEvent("guest_set");
                        }
                    }, 600);

                    return;
                }

                showLoadingDialog(ResourceIds.getStringId(getContext(), "bdp_dialog_loading_login"));

                // Any other mode logs in as a guest through LoginManager behind a loading dialog.
                // Success notifies the caller; failure shows a toast with the result text.
                LoginManager.loginGuest(getContext(), new ICallback<Object>() {

                    @Override
                    public void onCallback(int resultCode, String resultDesc, Object extraData) {
                        dismissLoading();

                        Context context = getContext();

                        if (resultCode == 0) {
                            EventCounter.get(getActivity()).onEvent("guest_set");
                            notifyResult(0, context.getString(ResourceIds.getStringId(context, "bdp_passport_login")), null);
                        } else {
                            ToastUtil.show(getContext(), resultDesc);
                        }
                    }
                });
            }
        });

        // setOnClickListener replaces the guest handler set above, so in this mode the button only
        // cancels.
        if (!fromSetting) {
            guestLoginText.setText("取消");

            guestLoginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (cancellable) {
                        EventCounter.get(loginController.getContext()).onEvent("login_cancle");
                        // Reports code -1002 with the cancel message to the host.
                        loginController.notifyResult(
                                -1002,
                                loginController.getActivity().getString(ResourceIds.getStringId(loginController.getActivity(), "bdp_passport_login_cancel")),
                                null);
                    }
                }
            });

            if(!cancellable){
                guestLoginText.setText("");
            }
        }
    }

    @Override
    protected void onShow(boolean isPop, Bundle options) {
        // Only the first show runs onFirstShow; a show after a pop does nothing.
        if (isPop) {
            return;
        }

        onFirstShow();
    }

    @Override
    public boolean canGoBack() {

        // When cancelling is not allowed, back is always reported as possible without asking the
        // parent class.
        if(cancellable){
            return super.canGoBack();
        }else{
            return true;
        }
    }
}
