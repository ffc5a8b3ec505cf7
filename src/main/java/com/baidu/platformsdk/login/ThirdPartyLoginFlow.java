/*
 * Runs WeChat or QQ social login through the passport SDK for a PayHost page and reports to a
 * LoginResultListener: code 0 with an empty message on success, or -1001 with the SDK message or a
 * fixed fallback text on failure. Before a login starts, the installed WeChat is checked through
 * WeChatApkHelper; if its level is too low, an install or update dialog is shown and no login
 * starts. loginType 1 or 2 only chooses which analytics events are recorded, and any other value
 * records none but runs the same login. The activity is taken from the page at construction, so
 * the page must already have one.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.analytics.StatAction;
import com.baidu.platformsdk.analytics.StatEvent;
import com.baidu.platformsdk.analytics.StatReporter;
import com.baidu.platformsdk.controller.PayHost;
import com.baidu.platformsdk.pay.channel.wechat.WeChatPayChannel;
import com.baidu.platformsdk.utils.EventCounter;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.PermissionUtils;
import com.baidu.platformsdk.utils.StringResUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.wxpay.DownloadCallback;
import com.baidu.platformsdk.wxpay.WeChatApkHelper;
import com.baidu.platformsdk.wxpay.WeChatInfo;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.dto.WebSocialLoginDTO;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.enums.SocialType;

public class ThirdPartyLoginFlow {
    Activity activity;
    PayHost page;
    LoginResultListener callback;
    /**
     * Address of the package that downloadPlugin fetches when the user accepts the install dialog.
     */
    String apkUrl = "https://download.example/v1/app/app-release-3.apk";

    public ThirdPartyLoginFlow(PayHost page, LoginResultListener callback) {
        this.page = page;
        this.activity = page.getActivity();
        this.callback = callback;
    }


    /**
     * Returns true only when the WeChat level is at least 3; for example, level 2 shows the dialog
     * and returns false, so the caller abandons the login.
     */
    private boolean checkWeChatInstalled() {
        WeChatInfo wechatInfo = WeChatApkHelper
                .getWeChatInfo(this.activity);
        if (wechatInfo.getLevel() < 3) {
            showWeChatInstallDialog(wechatInfo);
            return false;
        }

        return true;
    }

    /**
     * 展示微信安装对话框
     */
    private void showWeChatInstallDialog(WeChatInfo info) {
        final Activity activity = this.activity;
        String notice = "";
        String buttonBtext = "";
        // Any positive installed version selects the update wording and button text; zero or below
        // selects the not-installed wording.
        if (info.getInstalledVersion() > 0) { // current version is older.
            notice = StringResUtils.getString(activity, "bdp_account_weixin_app_need_update");
            buttonBtext = StringResUtils.getString(activity, "bdp_account_weixin_app_update");
        } else {
            notice = StringResUtils.getString(activity,
                    "bdp_account_weixin_app_not_installed");
            buttonBtext = StringResUtils.getString(activity, "bdp_account_weixin_app_install");
        }

        final ConfirmDialog dialog = new ConfirmDialog(activity);
        EventCounter.get(activity).onEvent("pay_wechat_install");

        // Button A just dismisses the dialog and counts a cancel; button B downloads, but only
        // after the install-permission check passes.
        dialog.setButtonA(StringResUtils.getString(activity,
                "bdp_account_weixin_pay_by_others"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventCounter.get(activity).onEvent("pay_wechat_install_cancel");
            }
        }, ConfirmDialog.ButtonType.notSuggestion).setButtonB(buttonBtext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtils
                        .checkApkInstallPermission(page.getActivity())) {
                    // Without install permission the dialog stays open and nothing is downloaded,
                    // so the user can tap again.
                    return;
                }

                dialog.dismiss();
                downloadPlugin();
                EventCounter.get(activity).onEvent("pay_wechat_install_begin");
            }
        });
        dialog.setContent(notice);
        dialog.show();
    }

    /**
     * 下载微信安装包
     */
    private void downloadPlugin() {
        LogUtils.debug(WeChatPayChannel.class.getSimpleName(), "downloadPlugin .");

        // The loading dialog is dismissed on any download result; the reason and message are not
        // otherwise used.
        page.showLoadingDialog(null);
        WeChatApkHelper.download(activity, 0, apkUrl,
                new DownloadCallback() {
                    @Override
                    public void onResult(int reason, String msg) {
                        page.dismissLoading();
                    }
                });
    }


    ///////////////////////////////////////////////////////////
    //               微信登录流程                     //
    ///////////////////////////////////////////////////////////

    /**
     * 微信登录
     * @param loginType
     * 1-通过百度登录界面的微信登录
     * 2-通过升级游客的微信登录
     */
    public void loginWeChat(final int loginType) {
        if (loginType == 1) {
            // GA
            StatReporter.getInstance(activity).report(
                    new StatEvent().setAction(StatAction.WECHAT_LOGIN_CLICK));
        } else if (loginType == 2) {
            EventCounter.get(activity).onEvent("guest_up_wx_click");
        }

        if (!checkWeChatInstalled()) { // 检查微信是否安装，并提示是否下载安装
            return;
        }

        PassportSDK instance = PassportSDK.getInstance();
        WebSocialLoginDTO dto = new WebSocialLoginDTO();
        // WeChat login is described by a DTO with socialType WEIXIN, while QQ below passes its
        // SocialType directly.
        dto.socialType = SocialType.WEIXIN;
        instance.loadThirdPartyLogin(new WebAuthListener() {

            @Override
            public void beforeSuccess(SapiAccount sapiAccount) {
                // Only logs; the outcome is reported from onSuccess or onFailure.
                LogUtils.debug("ThirdPartyLoginFlow", "login beforeSuccess()");
            }

            @Override
            public void onSuccess(SapiResult result) {
                onLoginSuccess((WebAuthResult) result);
            }

            @Override
            public void onFailure(SapiResult result) {
                onLoginFailed((WebAuthResult) result);
            }

            public void onLoginSuccess(WebAuthResult webAuthResult) {
                LogUtils.debug("ThirdPartyLoginFlow", "login onSuccess() ");
                if (loginType == 1) {
                    // GA
                    StatReporter.getInstance(activity).report(
                            new StatEvent().setAction(StatAction.WECHAT_LOGIN_SUCCESS));
                } else if (loginType == 2) {
                    EventCounter.get(activity).onEvent("guest_up_wx_success");
                }

                // Success carries no payload; when the listener is BaiduLoginController, it goes
                // on to the server login with the stored session.
                callback.onLoginResult(0, "",
                        null);
            }

            public void onLoginFailed(WebAuthResult webAuthResult) {
                LogUtils.debug("ThirdPartyLoginFlow", "login onFailed()");
                if (loginType == 1) {
                    EventCounter.get(activity).onEvent("login_wx_fail");
                } else if (loginType == 2) {
                    EventCounter.get(activity).onEvent("guest_up_wx_fail");
                }

                // A null or empty SDK message is replaced by a fixed fallback text, so the
                // listener always gets some text with -1001.
                String errorMsg = webAuthResult.getResultMsg();
                if (!TextUtils.isEmpty(errorMsg)) {
                    callback.onLoginResult(-1001, errorMsg, null);
                } else {
                    callback.onLoginResult(-1001,
                            "未知错误", null);
                }
            }
        }, dto);
    }

    /**
     * QQ登录
     * @param loginType
     * 1-通过百度登录界面的QQ登录
     * 2-通过升级游客的QQ登录
     */
    public void loginQq(final int loginType) {
        if (loginType == 1) {
            // GA
            StatReporter.getInstance(activity).report(
                    new StatEvent().setAction(StatAction.QQ_LOGIN_CLICK));
        } else if (loginType == 2) {
            EventCounter.get(activity).onEvent("guest_up_qq_click");
        }

        if (!checkWeChatInstalled()) { // 检查微信是否安装，并提示是否下载安装
            return;
        }

        // QQ login passes SocialType.QQ_SSO straight to loadThirdPartyLogin, and its result is
        // handled the same way as WeChat's.
        PassportSDK.getInstance()
                .loadThirdPartyLogin(new WebAuthListener() {

                    @Override
                    public void beforeSuccess(SapiAccount sapiAccount) {
                        LogUtils.debug("ThirdPartyLoginFlow", "login beforeSuccess()");
                    }

                    @Override
                    public void onSuccess(SapiResult result) {
                        onLoginSuccess((WebAuthResult) result);
                    }

                    @Override
                    public void onFailure(SapiResult result) {
                        onLoginFailed((WebAuthResult) result);
                    }

                    public void onLoginSuccess(WebAuthResult webAuthResult) {
                        LogUtils.debug("ThirdPartyLoginFlow", "login onSuccess() ");
                        if (loginType == 1) {
                            // GA
                            StatReporter.getInstance(activity).report(
                                    new StatEvent().setAction(StatAction.QQ_LOGIN_SUCCESS));
                        } else if (loginType == 2) {
                            EventCounter.get(activity).onEvent("guest_up_qq_success");
                        }

                        callback.onLoginResult(0, "",
                                null);
                    }

                    // Mirrors the WeChat failure path: counts an event chosen by loginType, then
                    // reports -1001 with the SDK message or the fallback text.
                    public void onLoginFailed(WebAuthResult webAuthResult) {
                        LogUtils.debug("ThirdPartyLoginFlow", "login onFailed()");
                        String errorMsg = webAuthResult.getResultMsg();
                        if (loginType == 1) {
                            EventCounter.get(activity).onEvent("login_qq_fail");
                        } else if (loginType == 2) {
                            EventCounter.get(activity).onEvent("guest_up_qq_fail");
                        }

                        if (!TextUtils.isEmpty(errorMsg)) {
                            callback.onLoginResult(-1001, errorMsg, null);
                        } else {
                            callback.onLoginResult(-1001,
                                    "未知错误", null);
                        }
                    }
                }, SocialType.QQ_SSO);
    }
}
