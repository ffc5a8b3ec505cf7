/*
 * Shows the account-login page inside a PayHost, with passport password login, WeChat and QQ
 * login, an embedded SMS login view and guest login, and reports the outcome to the host through
 * notifyResult. createView inflates the layout and caches its views. onViewCreated then wires the
 * handlers and calls setupSmsLogin, so createView must run first. Every passport path (web page,
 * third-party flow, SMS view) ends in onLoginResult. On success it trades the stored session for a
 * server login through LoginManager and then notifies code 0; a failed passport login is toasted
 * and reported as cancel code -1002. The closable flag controls the close button and the back key.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.analytics.StatAction;
import com.baidu.platformsdk.analytics.StatEvent;
import com.baidu.platformsdk.analytics.StatRecord;
import com.baidu.platformsdk.analytics.StatReporter;
import com.baidu.platformsdk.analytics.StatUploader;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.controller.PayHost;
import com.baidu.platformsdk.account.dialog.ErrorCallback;
import com.baidu.platformsdk.account.dialog.ErrorDialogs;
import com.baidu.platformsdk.res.ResourceIds;
import com.baidu.platformsdk.utils.EventCounter;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ScreenUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.views.SmsLoginView;

import java.net.URLEncoder;

import org.json.JSONObject;

// 百度账户登陆
public class BaiduLoginController extends PayHost implements LoginResultListener {

	/**
	 * Static switch read by create: when false, create builds a FallbackLoginController instead of
	 * this page.
	 */
	public static boolean nativeLoginEnabled = true;

	public static boolean isNativeLoginEnabled() {
		return nativeLoginEnabled;
	}

	/**
	 * Static switch for the WeChat and QQ buttons of the login choice screen.
	 */
	public static boolean thirdPartyLoginEnabled = true;

	public static boolean isThirdPartyLoginEnabled() {
		return thirdPartyLoginEnabled;
	}

    boolean smsEnabled; // 为false时隐藏游客按钮并显示关闭按钮
    /**
     * While false, onBackPressed consumes the back key without closing and the close button
     * ignores clicks; onLoginResult sets it back to true after any failed passport login.
     */
    public boolean closable = true;
    private SmsLoginView smsLoginView;
    private View thirdLoginView;
    ImageView normalLoginButton;
    ImageView wechatButton;
    ImageView qqButton;
    private ImageView guestButton; // 游客试玩按钮
    private ImageView closeButton; // 关闭按钮

    /**
     * Self reference, set at the start of createView and null before it; the anonymous callbacks
     * use it both as the PayHost and as the LoginResultListener handed to the web login and to
     * ThirdPartyLoginFlow.
     */
    BaiduLoginController page;

    public BaiduLoginController(ControllerManager host, String smsEnabled) {
        super(host);
        // Only the exact string "0" turns SMS mode off, and any other value turns it on; a null
        // argument throws NullPointerException here because equals is called on it.
        this.smsEnabled = !smsEnabled.equals("0");
    }

    /**
     * Factory the controller manager should use instead of the constructor, so that
     * nativeLoginEnabled is respected.
     */
    public static PayHost create(ControllerManager host, String smsEnabled) {
		if (isNativeLoginEnabled())
        	return new BaiduLoginController(host, smsEnabled);
		else
			return new FallbackLoginController(host, smsEnabled);
    }

    @Override
    protected View createView(Activity activity) {
        page = this;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View importView = inflater.inflate(ResourceIds.getLayoutId(activity,
                "bdp_view_select_account_login_new"), null);
        normalLoginButton = (ImageView) importView.findViewById(ResourceIds.getId(activity,
                "sapi_login_normal"));
        wechatButton = (ImageView) importView.findViewById(ResourceIds.getId(activity,
                "sapi_third_wechat"));
        qqButton = (ImageView) importView.findViewById(ResourceIds.getId(activity,
                "sapi_third_qq"));
        guestButton = (ImageView) importView.findViewById(ResourceIds.getId(activity,
                "sapi_third_guest"));
        closeButton = (ImageView) importView.findViewById(ResourceIds.getId(activity,
                "close"));
        thirdLoginView = importView.findViewById(ResourceIds.getId(activity,
                "third_login_view"));
        smsLoginView = (SmsLoginView) importView.findViewById(ResourceIds.getId(activity,
                "sms_login_view"));
        // A transparent background lets the page layout show through the SDK's SMS view.
        smsLoginView.setBackgroundColor(Color.TRANSPARENT);
        // Hidden by default; onViewCreated shows it only when smsEnabled is false.
        closeButton.setVisibility(View.GONE);

        // GA
        StatReporter.getInstance(getActivity()).report(
                new StatEvent().setAction(StatAction.LOGIN_VIEW_SHOW));

        return importView;
    }

	// 百度账号登录结果
    @Override
    public void onLoginResult(int code, String msg, Object payload) {
        LogUtils.debug("LoginBaiduController", "login onCallback" + code + "  " + msg + "  " + payload);

        // Code 0 is the only success; any other code, such as -1001 from the SMS or third-party
        // flows, is toasted and then reported below as a cancel.
        if (code == 0) { // 登录成功
            // GA
            StatReporter.getInstance(page.getActivity()).report(
                    new StatEvent().setAction(StatAction.LOGIN_SUCCESS));

            // 登陆成功后，拿用户名、bduss等信息给服务器登陆
            loginWithSession();
        } else {
            LogUtils.error("BaiduPlatformSDK", "pass login fail");
            String errmsg = msg;
            // Only a null message falls back to the bdp_error_fail_login string; an empty message
            // is shown as it is.
            if (null == msg) {
                errmsg = page.getActivity().getString(ResourceIds.getStringId(
                        page.getActivity(), "bdp_error_fail_login"));
            }
            ToastUtil.show(page.getContext(), errmsg);
        }

        // 登录失败时回调取消
        if (code != 0) {
            // Re-enabling closable lets the user leave after a failure; the host receives -1002
            // with the cancel text, so it sees a failed passport login the same way as a user
            // cancel.
            closable = true;
            page.notifyResult(-1002,
                    page.getActivity().getString(ResourceIds.getStringId(
                            page.getActivity(), "bdp_passport_login_cancel")), null);
        }
    }

    /**
     * 登陆成功后，使用用户名、bduss登陆自有后台
     */
    private void loginWithSession() {
        // The LoginManager callback dismisses this loading dialog on every branch.
        page.showLoadingDialog(ResourceIds.getStringId(page.getContext(), "bdp_dialog_loading_login"));

        // Precondition: a passport session must exist, which holds because this is reached only
        // after code 0 in onLoginResult.
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        String bduss = account.bduss;
        String userName = account.username;
        String uid = account.uid;

        // 百度账户登陆服务器
        LoginManager.loginWithSapi(page.getContext(), userName, bduss, uid,
                new ICallback<Object>() {
                    @Override
                    public void onCallback(int code, String statusMsg,
                            Object returnValue) {
                        // Stat record 204 is uploaded for every server reply, with its success
                        // flag taken from code == 0.
                        StatUploader.upload(page.getContext(),
                                StatRecord.create(204).setSuccess(
                                        code == 0));
                        page.dismissLoading();
                        // Only code 0 tells the host the login worked; code 95 shows the server
                        // message in a notice dialog and other codes toast it, and in both cases
                        // the page stays open.
                        if (code == 0) { // 登录成功
                            Context context = page.getContext();
                            page.notifyResult(0,
                                    context.getString(
                                            ResourceIds.getStringId(context, "bdp_passport_login")),
                                    null);
                        } else if (code == 95) {
                            ErrorDialogs.show(page.getActivity(), statusMsg, new ErrorCallback() {
                                @Override
                                public void onCallback() {
                                }
                            });
                        } else {
                            ToastUtil.show(page.getContext(), statusMsg);
                        }
                    }
                });
    }

    /**
     * 登录按钮事件
     */
    @Override
    protected void onViewCreated(final Activity activity, View importView) {
        // One listener serves all three login buttons; it picks the flow by comparing the clicked
        // view with the cached button fields.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The chosen login starts only after LoginManager.checkBeforeLogin succeeds; on failure
                // the message is toasted and no login starts.
                LoginListener callback = new LoginListener(getContext()) {
                    @Override
                    protected void onSuccess(Context context) {
                        if (v == normalLoginButton) {
                            // GA
                            StatReporter.getInstance(BaiduLoginController.this.getActivity())
                                    .report(new StatEvent().setAction(StatAction.NORMAL_LOGIN_CLICK));

                            // Opens the web login, passing 4 and page as its listener, so the
                            // result comes back through onLoginResult.
                            SapiWebActivityNew.startHorizontalScreenLogin(activity, 4, page);
                        } else if (v == wechatButton) {
                            // A new flow object is made per click; page acts as both host and
                            // listener, so WeChat and QQ results also land in onLoginResult.
                            ThirdPartyLoginFlow tpl = new ThirdPartyLoginFlow(page, page);
							tpl.loginWeChat(1);
                        } else if (v == qqButton) {
                            ThirdPartyLoginFlow tpl = new ThirdPartyLoginFlow(page, page);
							tpl.loginQq(1);
                        }

						// Dismissed as soon as the flow starts, because the flows report later on
						// their own callbacks; this pairs with showLoadingDialog below.
						page.dismissLoading(); // dismiss loading
                    }

					@Override
					protected void onFailure(Context context, final int code, final String msg) {
						ToastUtil.show(context, msg);
						page.dismissLoading(); // dismiss loading
					}
				};

				// Shown before prepare and dismissed in both prepare callbacks.
				page.showLoadingDialog(null); // show loading
                LoginManager.checkBeforeLogin(getContext(), callback);
            }
        };
        normalLoginButton.setOnClickListener(listener);
        wechatButton.setOnClickListener(listener);
        qqButton.setOnClickListener(listener);

        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In WEAK_LINE mode the guest login is done locally by LoginNavigator and success
                // is reported 600 ms later on the main looper, with no server call; any other
                // mode, or no setting at all, uses LoginManager.loginGuest.
                if (null != BDGameSDK.getSetting() && BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE) {
                    LoginNavigator.prepareWeakLineLogin(getContext());
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyResult(0,
                                    getContext().getString(
                                            ResourceIds.getStringId(getContext(), "bdp_passport_login")),
                                    null);
                        }
                    }, 600);
                } else {
                    showLoadingDialog(ResourceIds.getStringId(getContext(), "bdp_dialog_loading_login"));

                    // 游客登录
                    LoginManager.loginGuest(getContext(), new ICallback<Object>() {
                        @Override
                        public void onCallback(int code,
                                String statusMsg, Object returnValue) {
                            // Dismissed before branching, so a failure only toasts and leaves the
                            // page open for another try.
                            dismissLoading();
                            Context context = getContext();
                            if (code == 0) { // 游客登录成功。
                                // The guest_set event is counted only on a successful guest login.
                                EventCounter.get(getActivity()).onEvent("guest_set");

                                notifyResult(0,
                                        context.getString(
                                                ResourceIds.getStringId(context, "bdp_passport_login")),
                                        null);
                            } else {
                                ToastUtil.show(getContext(), statusMsg);
                            }

                        }
                    });
                }
            }
        });

        if (!smsEnabled) {
            guestButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While closable is false a tap does nothing; otherwise it counts login_cancle
                    // and reports cancel code -1002 to the host.
                    if (closable) {
                        EventCounter.get(page.getContext())
                                .onEvent("login_cancle");

                        // 取消登录，不显示了
                        page.notifyResult(-1002,
                                page.getActivity().getString(
                                        ResourceIds.getStringId(page.getActivity(), "bdp_passport_login_cancel")),
                                null);
                    }
                }
            });

            // closable is read only once here, when the page is bound, so changing it later does
            // not change visibility; the click check above still applies.
            if (!closable) {
                closeButton.setVisibility(View.GONE);
            }
        }

        // Runs last because it uses smsLoginView and thirdLoginView cached by createView.
        setupSmsLogin();
    }

    // 关闭键盘
	public void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method manager reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

    @Override
    protected void onShow(boolean isPop, Bundle extras) {
        // The view is refreshed only when isPop is true, not on the first show.
        if (isPop) {
            refreshView();
        }
    }

    @Override
    public boolean onBackPressed() {
        // 不允许圈圈取消
        if (closable) {
            // The SMS view is closed before the default back handling; when closable is false the
            // method returns true, which swallows the back press.
            smsLoginView.close();
            return super.onBackPressed();
        }

        return true;
    }

    public void setupSmsLogin() {
        // Does nothing if the layout has no sms_login_view.
        if (smsLoginView == null) {
            return;
        }

        final EditText phoneInput = (EditText) smsLoginView.findViewById(ResourceIds.getId(getContext(),
                "phone"));
        if (phoneInput != null) {
            // IME_FLAG_NO_EXTRACT_UI keeps editing inside the field instead of opening the
            // full-screen extract editor in landscape.
            phoneInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            phoneInput.setText("");

            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the field's own text; once it reaches 11 characters (for example,
                    // typing the 11th digit) the keyboard is closed, and it stays closed as more
                    // is typed.
                    if (phoneInput.getText().length() >= 11) {
                        hideKeyboard(phoneInput);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
            });

            // 验证码优化居中
            final EditText checkCodeInput = (EditText) smsLoginView.findViewById(ResourceIds.getId(getContext(),
                    "check_code"));
            if (checkCodeInput != null) {
                checkCodeInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) checkCodeInput.getLayoutParams();
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                int dp_14 = ScreenUtils.dp2px(getContext(), 14);
                // Margins are 4 and 8 times 14 dp, that is 56 dp left and 112 dp right; at density 2
                // they become 112 px and 224 px.
                layoutParams.setMargins(4 * dp_14, 0, 8 * dp_14, 0);
                checkCodeInput.setLayoutParams(layoutParams);

                checkCodeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            }
        }

        // Builds {"sms_login":"native"} and URL-encodes it as UTF-8 for startSmsViewLogin; if
        // encoding throws, smsLoginParams stays null and null is passed on.
        JSONObject bundle = new JSONObject();
        String smsLoginParams = null;
        try {
            bundle.put("sms_login", "native");
            smsLoginParams = URLEncoder.encode(bundle.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        PassportSDK.getInstance().startSmsViewLogin(new SmsViewLoginCallback() {
            @Override
            public void onSuccess(SapiResult webAuthResult) {
                onLoginSuccess((WebAuthResult) webAuthResult);
            }

            @Override
            public void onFailure(SapiResult result) {
                onLoginFailed((WebAuthResult) result);
            }

            @Override
            public void onCheckCodeViewShow() {
                thirdLoginView.setVisibility(View.GONE); // 短信登录时，隐藏第三方登录图标
            }

            @Override
            public void onCheckCodeViewHide() {
                // Brings the third-party icons back once the check-code view hides.
                thirdLoginView.setVisibility(View.VISIBLE);
            }

            // Reports SMS_LOGIN_SUCCESS and passes code 0 to onLoginResult, which then runs the
            // server login with the new session.
            public void onLoginSuccess(WebAuthResult webAuthResult) {
                LogUtils.debug("LoginBaiduController", "login onSuccess()"
                        + String.format("登录成功（%d:%s）", webAuthResult.getResultCode(),
                                webAuthResult.getResultMsg())
                        + "account type" + webAuthResult.accountType
                        + "登录方式" + webAuthResult.getLoginType());

                // GA
                StatReporter.getInstance(getActivity()).report(
                        new StatEvent().setAction(StatAction.SMS_LOGIN_SUCCESS));

                // 百度账号登录结果
                onLoginResult(0, "", null);
            }

            // Counts the failure and passes -1001 with the SDK message; onLoginResult toasts it
            // and reports a cancel to the host.
            public void onLoginFailed(WebAuthResult webAuthResult) {
                LogUtils.debug("LoginBaiduController", "login onFailed()"
                        + String.format("登录失败（%d:%s）", webAuthResult.getResultCode(),
                                webAuthResult.getResultMsg()));

                EventCounter.get(getContext()).onEvent("login_baidu_native_fail");

                // 百度账号登录结果
                onLoginResult(-1001, webAuthResult.getResultMsg(), null);
            }

            @Override
            public void onNeedBack(WebAuthResult webAuthResult) {
                EventCounter.get(getContext()).onEvent("login_baidu_native_jump");

                final ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setContent("为了您的帐号安全，请走验证流程登录");
                dialog.setButtonB("去登陆", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SapiWebActivityNew.startHorizontalScreenLogin(getActivity(), 4, page);

                        if (phoneInput != null) {
                            // The typed phone number is cleared when the user moves to the web
                            // login.
                            phoneInput.setText("");
                        }

                        // Dismissing or showing a dialog is skipped while the activity is
                        // finishing, and any exception from dismiss or show is swallowed.
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
                dialog.setButtonA("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }, ConfirmDialog.ButtonType.notSuggestion);

                if (getActivity().isFinishing()) {
                    return;
                }
                try {
                    dialog.show();
                } catch (Exception e) {
                }

            }

        }, smsLoginParams);

    }

}
