/*
 * Drives the automatic-login screen: it shows the remembered account, animates a dot suffix after
 * the "logging in" text, and after a three-second grace period either sends a token or guest
 * auto-login request or, for a locally cached account, finishes login without any request. The
 * shared cancelled flag coordinates the parts: the delayed runnable, the change-account button and
 * onDestroy set it, the delayed runnable returns early if it is already set, and the animation
 * thread stops when it sees it. Results of the network request pass through DelayedCallback, which
 * holds them until at least one second after that callback was created. Most failures fall back to
 * checkOneKeyLogin, which either completes a weak-network login after 600 ms or runs the pre-login
 * check and then moves to the cached-account entry. createView must run before autoLogin,
 * tryCachedAutoLogin, showLoading or showLoggingIn, because they use the view fields it fills.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.cache.CachedAccount;
import com.baidu.platformsdk.account.dialog.ErrorCallback;
import com.baidu.platformsdk.account.dialog.ErrorDialogs;
import com.baidu.platformsdk.login.LoginListener;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login.LoginTask;
import com.baidu.platformsdk.analytics.StatAction;
import com.baidu.platformsdk.analytics.StatEvent;
import com.baidu.platformsdk.analytics.StatReporter;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.controller.PayHost;
import com.baidu.platformsdk.manager.GrayModeManager;
import com.baidu.platformsdk.session.LoginPro;
import com.baidu.platformsdk.res.ResourceIds;
import com.baidu.platformsdk.utils.EventCounter;
import com.baidu.platformsdk.utils.StringResUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;

public class AutoLoginController extends PayHost {

    private TextView loginTypeText;			// 登录类型
    private TextView accountText;			// 账号名
    private TextView loggingInText;			// 正在登录
    private TextView loggingDotsText;		// 正在登录...
    private View changeAccountButton;		// 切换帐号
    private View bodyView;                  // body
    private LoginTask loginTask;

    /**
     * Set to true when the delayed login fires, the user switches account or the page is
     * destroyed, and reset to false when a new attempt starts. The animation thread and the
     * delayed runnables read it to stop early.
     */
    boolean cancelled = false;
    /**
     * When true, checkOneKeyLogin skips the pre-login check, and tryCachedAutoLogin hides the
     * change-account button and skips the animation.
     */
    public boolean weakLine = false;

    private LinearLayout accountLayout;
    private LoginTask timeoutTask;

    private Context context;

    public AutoLoginController(ControllerManager host) {
        super(host);
    }

    // 检测现网是否可以一键登录
    final void checkOneKeyLogin() {

        // On a weak network no check is made. The controller prepares the weak-line login, reports
        // success (code 0 with the login message) 600 ms later on the main thread, and returns.
        if (weakLine) { // 弱网
            LoginNavigator.prepareWeakLineLogin(getContext());

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    notifyResult(0, getContext().getString(ResourceIds.getStringId(getContext(), "bdp_passport_login")), null);
                }
            }, 600);

            return;
        }

        // Uses the context saved in createView, so this path needs the view to have been created.
        // Success and failure both go to onOneKeyFailed, so the outcome of the check does not
        // choose a branch; either way the flow continues to the cached-account entry.
        LoginListener listener = new LoginListener(context) {

            @Override
            protected void onSuccess(Context context) {
                onOneKeyFailed();
            }

            @Override
            protected void onFailure(Context context, int returnCode, String returnMessage) {
                onOneKeyFailed();
            }
        };

        LoginManager.checkBeforeLogin(context, listener);
    }

    Boolean oneKeyPending = false;

    private void onOneKeyFailed() {
        // Cleared here; nothing else in this class sets or reads it.
        oneKeyPending = false;

        EventCounter.get(getActivity()).onEvent("one_key_login_availble_check");

        loginWithCachedAccount();
    }

    // 用缓存帐号登录
    final void loginWithCachedAccount() {

        // Navigates only when the stored login entry is non-empty; otherwise the call does
        // nothing. The change-account handlers store "0" first, so they always navigate.
        String userName = GrayModeManager.getInstance().getLoginEntry();
        if (!TextUtils.isEmpty(userName)) {
            navigateTo(BaiduLoginController.create(getHost(), userName), null);
        }
    }

    // 取消异步线程执行
    private void cancelTasks() {

        // Each task is cancelled and then nulled, so a second call, such as one from onDestroy,
        // does nothing.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if(loginTask!=null){
            loginTask.cancel();
            loginTask = null;
        }
    }

    private void startLoadingAnimation() {

        // Runs up to 100 steps of 200 ms each, about 20 seconds, on a background thread. It cycles
        // the suffix by i % 4; for example, i = 6 gives "..". Each text update is posted to the
        // main looper, because views may only be changed on the UI thread.
        Thread animationThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String[] suffixes = {"", ".", "..", "..."};
                    for (int i = 0; i < 100; i++) {
                        if (cancelled) {
                            break;
                        }

                        final String text = suffixes[i % 4];
                        Handler handler = new Handler(Looper.getMainLooper());

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                loggingDotsText.setText(text);
                            }
                        });

                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        animationThread.start();

    }

    @Override
    protected View createView(Activity activity) {
        // Kept for checkOneKeyLogin, which builds its listener from this context.
        context = activity;
        View layout = LayoutInflater.from(activity).inflate(ResourceIds.getLayoutId(activity, "bdp_view_controller_account_login_auto"), null);

        accountLayout = (LinearLayout) layout.findViewById(ResourceIds.getId(activity, "lin_account"));
        loginTypeText = (TextView) layout.findViewById(ResourceIds.getId(activity, "txt_login_type"));
        accountText = (TextView) layout.findViewById(ResourceIds.getId(activity, "txt_account"));
        loggingInText = (TextView) layout.findViewById(ResourceIds.getId(activity, "txt_now_logining"));
        loggingDotsText = (TextView) layout.findViewById(ResourceIds.getId(getActivity(), "txt_now_logining_point"));
        changeAccountButton = layout.findViewById(ResourceIds.getId(activity, "btn_change_account"));
        bodyView = layout.findViewById(ResourceIds.getId(activity, "auto_login_body"));

        return layout;
    }

    @Override
    protected void onViewCreated(Activity activity, View contentView) {

    }

    /**
     * Both buttons close the dialog and fall back to loginWithCachedAccount. Button B first opens
     * the contact page with an ACTION_VIEW intent.
     */
    public void showForbiddenDialog(Context context, final String username) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContent(StringResUtils.getString(context, "bdp_account_forbidden", username));
        dialog.setButtonA(StringResUtils.getString(context, "bdp_account_forbidden_cancle"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 调用切换用户
                loginWithCachedAccount();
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
                // 调用切换用户
                loginWithCachedAccount();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void autoLogin(final LoginAccount account) {
        // Created before the three-second delay, so its one-second minimum counts from the moment
        // autoLogin is called.
        final DelayedCallback callback = new DelayedCallback() {

            @Override
            protected void onResult(int resultCode, String resultMsg, Object resultData) {
                // Code 0 reports success events, but only login type 0 calls notifyResult here.
                // Code 95 shows an error dialog and re-runs the one-key check when it closes. Code
                // 80030 shows the forbidden dialog for this user name. Any other code re-runs the
                // check and shows a toast with the message, or with a default text when the
                // message is empty.
                if(resultCode == 0){
                    StatReporter.getInstance(getActivity()).report(new StatEvent().setAction(StatAction.AUTO_LOGIN_SUCCESS));
                    if(account.getLoginType().getValue() == 0){
                        StatReporter.getInstance(getActivity()).report(new StatEvent().setAction(StatAction.AUTO_LOGIN_BAIDU_SUCCESS));
                    }

                    if(account.isGuest()) {
                        EventCounter.get(getActivity()).onEvent("autologin_guest_success");
                    }
                    if(account.getLoginType().getValue() == 0) {
                        notifyResult(resultCode, resultMsg, null);
                    }

                }else if (resultCode == 95) {

                    ErrorDialogs.show(getActivity(), resultMsg, new ErrorCallback() {

                        @Override
                        public void onCallback() {
                            checkOneKeyLogin();
                        }
                    });
                }else if (resultCode == 80030) {

                    showForbiddenDialog(getActivity(), account.getUserName());

                } else {
                    checkOneKeyLogin();

                    if (TextUtils.isEmpty(resultMsg)) {
                        ToastUtil.showRes(getContext(), ResourceIds.getStringId(getContext(), "bdp_account_autologin_fail"));
                    } else {
                        ToastUtil.show(getContext(), resultMsg);
                    }
                }
            }
        };

        showLoggingIn();

        accountText.setText(account.getDisplayName());

        // Stays 0 for a non-guest account whose type value is not 0, and then the label is left as
        // it is. For a guest, the guest label replaces the type-0 label.
        int strId = 0;

        if(account.getLoginType().getValue() == 0){

            strId = ResourceIds.getStringId(getContext(), "bdp_account_autologin_type_baidu");

            StatReporter.getInstance(getActivity()).report(new StatEvent().setAction(StatAction.AUTO_LOGIN_BAIDU));

        }

        if(account.isGuest()) {
            strId = ResourceIds.getStringId(getContext(), "bdp_account_autologin_type_guest");
            EventCounter.get(getActivity()).onEvent("autologin_guest");
        }

        if (strId != 0) {
            loginTypeText.setText(strId);
        }

        // Reset before the delayed task runs, so a cancel left over from an earlier attempt does
        // not block this one.
        cancelled = false;

        // 3秒后请求登录
        Handler handler = new Handler(Looper.getMainLooper());
        // After 3000 ms, unless the user switched account first. Setting cancelled stops the
        // animation and keeps this runnable from sending the request twice.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                cancelled = true;
                // Guests log in without a token; other accounts send their stored login token. The
                // returned task is kept so cancelTasks can stop it.
                if(account.isGuest()){
                    loginTask = LoginManager.autoLoginGuest(getContext(), null, account.getLoginType(), new ICallback<Object>() {

                        @Override
                        public void onCallback(int resultCode, String resultDesc, Object extraData) {
                            callback.postResult(resultCode, resultDesc, extraData);
                        }
                    });
                }else{

                    loginTask = LoginManager.autoLogin(getContext(), account.getLoginToken(), account.getLoginType(), new ICallback<Object>() {
                        @Override
                        public void onCallback(int resultCode, String resultDesc, Object extraData) {
                            callback.postResult(resultCode, resultDesc, extraData);

                        }
                    });
                }

            }
        }, 3000);

        // Stores "0" as the login entry, so loginWithCachedAccount is sure to navigate, then sets
        // cancelled so the pending request and the animation stop.
        changeAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GrayModeManager.getInstance().setLoginEntry("0");
                loginWithCachedAccount();
                cancelled = true;
            }
        });

        startLoadingAnimation();
    }

    // 登录中
    public void showLoading() {

        // The account row is made INVISIBLE rather than GONE, so it still takes space and the
        // layout does not shift. The change-account button is hidden completely.
        bodyView.setVisibility(View.VISIBLE);
        changeAccountButton.setVisibility(View.GONE);
        accountLayout.setVisibility(View.INVISIBLE);

        loggingInText.setText(ResourceIds.getStringId(getContext(), "bdp_account_autologin_now_loading"));
    }

    /**
     * 尝试自动登录
     */
    public boolean tryCachedAutoLogin() {
        // Returns false, with no changes to the UI, when no account is cached. Otherwise it
        // schedules completion and returns true at once.
        final CachedAccount account = CachedAccount.load(getActivity());

        if (account == null)
            return false;

        // After 3000 ms the cached account is accepted locally, without a network request, unless
        // the user switched account before then.
        Handler handler = new Handler(Looper.getMainLooper());

        // 3秒后完成登录
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                cancelled = true;

                StatReporter.getInstance(getActivity()).report(new StatEvent().setAction(StatAction.AUTO_LOGIN_SUCCESS));
                if(account.getLoginType().getValue() == 0){
                    StatReporter.getInstance(getActivity()).report(new StatEvent().setAction(StatAction.AUTO_LOGIN_BAIDU_SUCCESS));
                }
                if(account.isGuest()) {
                    EventCounter.get(getActivity()).onEvent("autologin_guest_success");
                }
                // Only type value 0 becomes the current account and is reported to the caller.
                // Other types send the events only.
                if (account.getLoginType().getValue() == 0) {
                    LoginPro.getInstance().setCurrentAccount(getActivity(), account);

                    notifyResult(0, "", null);
                }

            }
        }, 3000);

        showLoggingIn();

        accountText.setText(account.getDisplayName());

        int strId = 0;
        // Unlike autoLogin, every account that is not a guest gets the type-0 label, so the label
        // is always set unless the resource lookup returns 0.
        if(account.isGuest()) {
            strId = ResourceIds.getStringId(getContext(), "bdp_account_autologin_type_guest");
            EventCounter.get(getActivity()).onEvent("autologin_guest");
        } else {
            strId = ResourceIds.getStringId(getContext(), "bdp_account_autologin_type_baidu");
            StatReporter.getInstance(getActivity()).report(new StatEvent().setAction(StatAction.AUTO_LOGIN_BAIDU));
        }

        if (strId != 0) {
            loginTypeText.setText(strId);
        }

        // Safe to reset here, after scheduling: the runnable only reads the flag three seconds
        // later on the main thread.
        cancelled = false;

        // In weak-line mode the user cannot switch account, and no animation runs.
        if(!weakLine) {
            changeAccountButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GrayModeManager.getInstance().setLoginEntry("0");
                    loginWithCachedAccount();
                    cancelled = true;
                }
            });
            startLoadingAnimation();
        }else{
            changeAccountButton.setVisibility(View.GONE);
        }

        return true;
    }

    // 正在登录
    public void showLoggingIn() {

        bodyView.setVisibility(View.VISIBLE);
        changeAccountButton.setVisibility(View.VISIBLE);
        accountLayout.setVisibility(View.VISIBLE);

        loggingInText.setText(ResourceIds.getStringId(getContext(), "bdp_account_autologin_now_logining"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the delayed login, the animation and any pending timeout or login task so that
        // none of them can call back into a destroyed controller.
        cancelled = true;
        cancelTasks();
    }

    public void onRetry() {
        checkOneKeyLogin();
    }

    // 结果至少在创建后1秒才回调
    abstract class DelayedCallback {
        /**
         * Captured when the instance is created; postResult measures the minimum delay from this
         * moment.
         */
        private long startTime = SystemClock.elapsedRealtime();

        protected abstract void onResult(int resultCode, String resultMsg, Object resultData);

        public void postResult(final int resultCode, final String resultMsg, final Object resultData) {
            // For example, a result at 300 ms gives remaining = 700, so it is delayed 700 ms. A
            // result at 1500 ms gives -500 and is delivered at once. The delayed branch uses new
            // Handler() on the calling thread, so that thread needs a Looper.
            long remaining = 1000 - (SystemClock.elapsedRealtime() - startTime);

            if(remaining > 0) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onResult(resultCode, resultMsg, resultData);
                    }
                }, remaining);
            } else {
                onResult(resultCode, resultMsg, resultData);
            }
        }
    }
}
