/*
 * Exercises the login flow the game starts with BDGameSDK.login, under Robolectric. Each login()
 * call queues a BDContainerActivity, which is then built from the started intent, and the
 * callback's result codes collect in codes: 0 for a login and -1002 on the cancel paths.
 * Remembered accounts are set through LoginPro, either with a token issued by the in-process
 * AccountServer or with an arbitrary string. reset() clears that account and the static
 * native-login flag after each test, since both are shared across tests. Other pages are reached
 * through the activity's ControllerManager by reflection and a controller built with a mode
 * string, background work is awaited with Await.until, and delayed auto-login is driven by
 * advancing the main looper's clock.
 */
package com.baidu.platformsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.Await;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.cache.CachedAccount;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.res.ResourceIds;
import com.baidu.platformsdk.session.LoginPro;
import com.baidu.platformsdk.widget.ConfirmDialog;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;

/**
 * The login start, the choice screen, auto-login and the account-login page, as the game calls
 * BDGameSDK.login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    AppActivity game;
    /**
     * Filled by the login callback in call order. A test that calls login twice sees both results,
     * as in the [0, 0] check below.
     */
    final List<Integer> codes = new ArrayList<Integer>();

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Runs after every test so that a remembered account or a disabled native login does not leak
     * into the next test.
     */
    @After
    public void reset() {
        LoginPro.getInstance().setCurrentAccount(game, null);
        BaiduLoginController.nativeLoginEnabled = true;
    }

    /**
     * BDGameSDK.login only queues the container activity, so it has to be built here from the
     * queued intent before its views exist.
     */
    BDContainerActivity login() {
        BDGameSDK.login(game, (code, desc, nothing) -> codes.add(code));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(BDContainerActivity.class, intent).setup().get();
    }

    static <T extends View> T view(Activity page, String id) {
        return page.findViewById(ResourceIds.getId(page, id));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a package with the given version code, so that checks for an installed app and its
     * version find it.
     */
    static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The activity's own page stack, where a page's navigateTo shows the next page.
     */
    static ControllerManager manager(BDContainerActivity page) throws Exception {
        // The field is private, so reflection is the only way to reach the page stack and navigate
        // to a chosen controller.
        Field field = BDContainerActivity.class.getDeclaredField("controllerManager");
        field.setAccessible(true);
        return (ControllerManager) field.get(page);
    }

    /**
     * Signs in on the web login page that was just started.
     */
    static void signInOnWebLogin(String phone) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SapiWebActivityNew.class.getName(), intent.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(SapiWebActivityNew.class, intent).setup().get();
        // The web login's form is the first content child. Its child 0 takes the phone number, the
        // first child of child 1 takes the code, and child 2 submits.
        ViewGroup form = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText(phone);
        ((TextView) ((ViewGroup) form.getChildAt(1)).getChildAt(0)).setText("1234");
        form.getChildAt(2).performClick();
        assertTrue(web.isFinishing());
    }

    /**
     * Logs the name in on AccountServer so that the remembered account carries a token the server
     * actually issued, and returns that token.
     */
    String remember(String name) throws Exception {
        JSONObject account = new JSONObject(AccountServer.login(name, "bduss", name));
        LoginPro.getInstance().setCurrentAccount(game, new LoginAccount(account.getString("uid"),
                name, account.getString("token"), LoginType.BAIDU));
        return account.getString("token");
    }

    /**
     * Remembers an account with any token, such as "stale" or "never-issued", to test a token the
     * server never issued.
     */
    void remember(String name, String token) {
        LoginPro.getInstance().setCurrentAccount(game, new LoginAccount("u1", name, token, LoginType.BAIDU));
    }

    /**
     * With no remembered account, the choice screen's bottom button cancels with -1002 and closes
     * the page. A back press on a fresh choice screen does the same.
     */
    @Test
    public void withNobodyRememberedTheChoiceScreenShowsAndItsBottomButtonCancels() {
        BDContainerActivity page = login();
        assertNotNull(view(page, "btnLogin"));
        TextView bottom = view(page, "btnGuestLoginTxt");
        assertEquals("取消", bottom.getText().toString());
        view(page, "btnGuestLogin").performClick();
        assertEquals(List.of(-1002), codes);
        assertTrue(page.isFinishing());

        page = login();
        page.onBackPressed();
        assertEquals(List.of(-1002, -1002), codes);
        assertTrue(page.isFinishing());
    }

    /**
     * In mode "1" the same btnGuestLogin button logs in as a guest instead of cancelling, and the
     * cached account is marked as a guest.
     */
    @Test
    public void guestButtonOutsideModeZeroLogsInAsGuest() throws Exception {
        BDContainerActivity page = login();
        ControllerManager manager = manager(page);
        manager.navigateTo(new SelectAccountLoginController(manager, "1"), null);
        view(page, "btnGuestLogin").performClick();
        Await.until(() -> !codes.isEmpty());
        assertEquals(List.of(0), codes);
        assertNotNull(BDGameSDK.getLoginUid());
        assertTrue(CachedAccount.load(game).isGuest());
    }

    /**
     * btnLogin starts the web login activity, and the phone number signed in there becomes the
     * cached user name.
     */
    @Test
    public void accountButtonOpensTheWebLoginWhoseResultLogsIn() throws Exception {
        BDContainerActivity page = login();
        view(page, "btnLogin").performClick();
        idle();
        signInOnWebLogin("13800000000");
        Await.until(() -> !codes.isEmpty());
        assertEquals(List.of(0), codes);
        assertEquals("13800000000", CachedAccount.load(game).getUserName());
    }

    @Test
    public void weChatAndQqStartTheThirdPartyFlow() throws Exception {
        BDContainerActivity page = login();
        view(page, "btnOtherLoginWx").performClick();
        idle();
        // With neither app installed, the wx button only shows a ConfirmDialog and reports no
        // result.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With both packages installed at these version codes, the qq button completes a login.
        install("com.tencent.mm", 2000);
        install("com.tencent.mobileqq", 1);
        view(page, "btnOtherLoginQQ").performClick();
        Await.until(() -> !codes.isEmpty());
        assertEquals(List.of(0), codes);
        assertEquals("QQ_SSO user", CachedAccount.load(game).getUserName());
    }

    /**
     * The remembered name shows at once and the progress dots start, but no result arrives before
     * the delay. After 3 seconds of looper time the login succeeds with a token different from the
     * remembered one.
     */
    @Test
    public void rememberedAccountShowsItsNameAndDotsThenLogsInWithItsToken() throws Exception {
        String token = remember("player");
        final BDContainerActivity page = login();
        assertEquals("player", ((TextView) view(page, "txt_account")).getText().toString());
        Await.until(() -> ((TextView) view(page, "txt_now_logining_point")).length() > 0);
        assertTrue(codes.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Await.until(() -> !codes.isEmpty());
        assertEquals(List.of(0), codes);
        assertNotEquals(token, BDGameSDK.getLoginAccessToken());
    }

    /**
     * The server refuses the token "stale". Its message is toasted, and the account page opens
     * instead of a result being reported.
     */
    @Test
    public void refusedTokenToastsItsMessageAndRunsTheCheck() throws Exception {
        remember("player", "stale");
        BDContainerActivity page = login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("login expired, please log in again", ShadowToast.getTextOfLatestToast());
        // the check ran and opened the account page in the login entry's mode
        idle();
        assertTrue(codes.isEmpty());
        assertNotNull(view(page, "sms_login_view"));
    }

    /**
     * For a banned account, auto-login shows a ConfirmDialog instead of reporting a result. The
     * dialog's button row is the second child of its layout, and pressing the first button in the
     * row closes the dialog and opens the account page.
     */
    @Test
    public void bannedAccountShowsTheForbiddenDialog() throws Exception {
        remember("cheater");
        AccountServer.setBanned("cheater", true);
        BDContainerActivity page = login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(codes.isEmpty());
        // The path is content root, first child, second child, which is the row holding the
        // dialog's buttons.
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("切换帐号", ((TextView) row.getChildAt(0)).getText().toString());
        row.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(view(page, "sms_login_view"));
    }

    /**
     * Pressing change-account before the delay opens the account page. Advancing past the delay,
     * with a short real wait for background threads, shows that no auto-login happened.
     */
    @Test
    public void changeAccountStopsTheTimerAndOpensTheAccountPage() throws Exception {
        remember("player");
        BDContainerActivity page = login();
        view(page, "btn_change_account").performClick();
        assertNotNull(view(page, "sms_login_view"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(200);
        idle();
        assertTrue(codes.isEmpty());
    }

    /**
     * Backing out and destroying the page before the 3-second delay reports -1002 and stops the
     * pending auto-login. The remembered token stays the current one because no new login replaced
     * it.
     */
    @Test
    public void closingTheAutoLoginPageBeforeItsDelayLogsNobodyIn() throws Exception {
        String token = remember("player");
        BDGameSDK.login(game, (code, desc, nothing) -> codes.add(code));
        ActivityController<BDContainerActivity> page = Robolectric.buildActivity(BDContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        page.get().onBackPressed();
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(200);
        idle();
        assertEquals(List.of(-1002), codes);
        assertEquals(token, BDGameSDK.getLoginAccessToken());
    }

    /**
     * In WEAK_LINE mode the change-account button is hidden. After the delay the remembered
     * account logs in with its own token, even one the server never issued.
     */
    @Test
    public void weakLineLogsInTheRememberedAccountWithoutTheServiceOrChangeButton() throws Exception {
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setMode(BDGameSDKSetting.SDKMode.WEAK_LINE);
        BDGameSDK.init(game, setting);
        remember("player", "never-issued");
        BDContainerActivity page = login();
        assertEquals(View.GONE, view(page, "btn_change_account").getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(0), codes);
        assertEquals("never-issued", BDGameSDK.getLoginAccessToken());
    }

    /**
     * The account-login page that the change-account button opens, in mode "0".
     */
    BDContainerActivity accountPage() throws Exception {
        remember("player");
        BDContainerActivity page = login();
        view(page, "btn_change_account").performClick();
        return page;
    }

    /**
     * The sms view's third child is taken as its submit button. The code is always "1234", so only
     * the phone number varies between tests.
     */
    static void smsLogin(Activity page, String phone) {
        ViewGroup sms = view(page, "sms_login_view");
        ((EditText) view(page, "phone")).setText(phone);
        ((EditText) view(page, "check_code")).setText("1234");
        sms.getChildAt(2).performClick();
    }

    /**
     * In mode "0" the guest entry is hidden and close is shown, and close reports a cancel.
     */
    @Test
    public void accountPageInModeZeroHasCloseWhichCancels() throws Exception {
        BDContainerActivity page = accountPage();
        assertEquals(View.GONE, view(page, "sapi_third_guest").getVisibility());
        assertEquals(View.VISIBLE, view(page, "close").getVisibility());
        view(page, "close").performClick();
        assertEquals(List.of(-1002), codes);
    }

    /**
     * A mode "1" account page hides close and shows the guest entry, which logs in as a guest.
     */
    @Test
    public void accountPageInOtherModesHasTheGuestButtonWhichLogsIn() throws Exception {
        BDContainerActivity page = login();
        ControllerManager manager = manager(page);
        manager.navigateTo(BaiduLoginController.create(manager, "1"), null);
        assertEquals(View.GONE, view(page, "close").getVisibility());
        view(page, "sapi_third_guest").performClick();
        Await.until(() -> !codes.isEmpty());
        assertEquals(List.of(0), codes);
        assertTrue(CachedAccount.load(game).isGuest());
    }

    /**
     * The controller is subclassed to record hideKeyboard calls. Ten digits leave the keyboard
     * alone, and the eleventh digit triggers exactly one call with the phone field.
     */
    @Test
    public void elevenDigitPhoneNumberClosesTheKeyboard() throws Exception {
        // Robolectric's input method manager is never active, so the page records the call
        final List<EditText> hidden = new ArrayList<EditText>();
        BDContainerActivity page = login();
        ControllerManager manager = manager(page);
        manager.navigateTo(new BaiduLoginController(manager, "0") {
            @Override
            public void hideKeyboard(EditText editText) {
                hidden.add(editText);
            }
        }, null);
        EditText phone = view(page, "phone");
        phone.setText("1380000000");
        assertTrue(hidden.isEmpty());
        phone.append("0");
        assertEquals(List.of(phone), hidden);
    }

    /**
     * The code field is removed from the layout before binding. The page must still build and show
     * the phone field.
     */
    @Test
    public void smsViewWithoutACodeFieldStillBinds() throws Exception {
        BDContainerActivity page = login();
        ControllerManager manager = manager(page);
        manager.navigateTo(new BaiduLoginController(manager, "0") {
            @Override
            protected View createView(Activity activity) {
                View layout = super.createView(activity);
                View code = layout.findViewById(ResourceIds.getId(activity, "check_code"));
                ((ViewGroup) code.getParent()).removeView(code);
                return layout;
            }
        }, null);
        assertNotNull(view(page, "phone"));
    }

    @Test
    public void smsLoginWithPhoneAndCodeLogsIn() throws Exception {
        BDContainerActivity page = accountPage();
        smsLogin(page, "13900000000");
        Await.until(() -> !codes.isEmpty());
        assertEquals(List.of(0), codes);
        assertEquals("13900000000", CachedAccount.load(game).getUserName());
    }

    /**
     * A three-digit phone number is rejected with a toast and reported as -1002 without a login
     * attempt.
     */
    @Test
    public void smsLoginWithShortPhoneToastsAndCancels() throws Exception {
        BDContainerActivity page = accountPage();
        smsLogin(page, "139");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(-1002), codes);
    }

    @Test
    public void accountPageWebLoginResultLogsIn() throws Exception {
        BDContainerActivity page = accountPage();
        view(page, "sapi_login_normal").performClick();
        idle();
        signInOnWebLogin("13700000000");
        Await.until(() -> !codes.isEmpty());
        assertEquals(List.of(0), codes);
    }

    @Test
    public void weChatMissingOffersTheInstallWhoseButtonDownloadsThePackage() throws Exception {
        byte[] apk = "wechat package".getBytes("UTF-8");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("src/test/resources/download-server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v1/app/app-release-3.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        try {
            // Package installs are allowed so that the page can go on to start the install intent
            // after downloading.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            BDContainerActivity page = accountPage();
            view(page, "sapi_third_wechat").performClick();
            idle();
            ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
            ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            // The second child of the dialog's button row is the install button whose text is
            // checked.
            ViewGroup row = (ViewGroup) layout.getChildAt(1);
            assertEquals("安装微信", ((TextView) row.getChildAt(1)).getText().toString());
            row.getChildAt(1).performClick();
            assertFalse(dialog.isShowing());
            final android.app.Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            Await.until(() -> !loading.isShowing());
            File file = new File(page.getCacheDir(), "app-release-3.apk");
            assertEquals("wechat package", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Both packages are installed, so the wechat button logs in directly. A second login through a
     * fresh mode "0" page and the qq button adds a second 0, with the cached user name reflecting
     * the last login.
     */
    @Test
    public void installedWeChatAndQqLoginsEndInALogin() throws Exception {
        install("com.tencent.mm", 2000);
        install("com.tencent.mobileqq", 1);
        BDContainerActivity page = accountPage();
        view(page, "sapi_third_wechat").performClick();
        Await.until(() -> !codes.isEmpty());
        assertEquals("WEIXIN user", CachedAccount.load(game).getUserName());

        page = login();
        ControllerManager manager = manager(page);
        manager.navigateTo(BaiduLoginController.create(manager, "0"), null);
        view(page, "sapi_third_qq").performClick();
        Await.until(() -> codes.size() == 2);
        assertEquals(List.of(0, 0), codes);
        assertEquals("QQ_SSO user", CachedAccount.load(game).getUserName());
    }

    /**
     * With native login disabled, the change-account button goes straight to the web login
     * activity and no result is reported until the sign-in there completes.
     */
    @Test
    public void withNativeLoginOffTheFallbackPageLogsInOnTheWeb() throws Exception {
        BaiduLoginController.nativeLoginEnabled = false;
        BDContainerActivity page = accountPage();
        assertTrue(codes.isEmpty());
        signInOnWebLogin("13600000000");
        Await.until(() -> !codes.isEmpty());
        assertEquals(List.of(0), codes);
    }
}
