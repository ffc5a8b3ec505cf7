/*
 * Drives BdPayResultActivity under Robolectric, starting it from the game's AppActivity with a
 * list of page addresses in the "urls" extra and a text in the "toast" extra. Helpers reach the
 * activity's WebView through shadows: its last loaded URL, its WebViewClient, and the JavaScript
 * interface object it registers, whose methods the tests call directly as a page script would.
 * Each bridge call is followed by idle() so any work it posted to the main looper runs before the
 * assertions. Started activities are read back from the application shadow's queue, and handle()
 * registers fake handlers so that scheme links can resolve.
 */
package com.baidu.platform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.platform.util.PreferenceStore;
import com.baidu.platformsdk.res.ResourceIds;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BdPayResultActivityTest {
    /**
     * Three distinct pages on the same local address. The tests only compare these strings with
     * what the WebView was asked to load.
     */
    private static final String A = "http://localhost:8765/notice?page=a";
    private static final String B = "http://localhost:8765/notice?page=b&id=7";
    private static final String C = "http://localhost:8765/notice?page=c";

    private AppActivity game;

    /**
     * A real game activity is set up first, and its context is used to build the intents that
     * start the activity under test.
     */
    @Before
    public void startGame() {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Passing a null array skips the urls extra entirely, so the activity can be tested both with
     * an empty list and with no list at all.
     */
    private BdPayResultActivity start(String... urls) {
        Intent intent = new Intent(game, BdPayResultActivity.class);
        if (urls != null) {
            intent.putExtra("urls", urls);
        }
        intent.putExtra("toast", "Order submitted");
        return Robolectric.buildActivity(BdPayResultActivity.class, intent).setup().get();
    }

    private static WebView webView(BdPayResultActivity activity) {
        return activity.findViewById(ResourceIds.getId(activity, "bd_multiple_web_view"));
    }

    private static String loaded(BdPayResultActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /**
     * Both the down and the up event are sent so the activity sees a complete back press,
     * whichever of the two it acts on.
     */
    private static void back(BdPayResultActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The cast succeeds only if the object registered under that name is the activity's JsBridge
     * type.
     */
    private static BdPayResultActivity.JsBridge bridge(BdPayResultActivity activity) {
        return (BdPayResultActivity.JsBridge) shadowOf(webView(activity))
                .getJavascriptInterface("BaiduMobileGameJsBridge");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null once no further started activity is queued, which the tests use to check that
     * nothing was launched.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Back steps forward through the urls in their given order, A then B then C, and only a back
     * press on the last page finishes the activity.
     */
    @Test
    public void backWalksThePagesThenFinishes() {
        BdPayResultActivity activity = start(A, B, C);
        assertEquals(A, loaded(activity));
        back(activity);
        assertEquals(B, loaded(activity));
        back(activity);
        assertEquals(C, loaded(activity));
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * The choice made through noLongerDisplay outlives the activity: a fresh activity with the
     * same urls skips B, going from A straight to C, until a second call with false restores B.
     */
    @Test
    public void noLongerDisplayKeepsThePageOutUntilTakenBack() {
        BdPayResultActivity activity = start(A, B, C);
        bridge(activity).noLongerDisplay(B, true);
        idle();
        BdPayResultActivity next = start(A, B, C);
        back(next);
        assertEquals(C, loaded(next));

        bridge(next).noLongerDisplay(B, false);
        idle();
        BdPayResultActivity again = start(A, B, C);
        back(again);
        assertEquals(B, loaded(again));
    }

    /**
     * An empty urls array and a missing urls extra both leave nothing to show, so the activity
     * finishes during setup.
     */
    @Test
    public void noPagesFinishesAtOnce() {
        assertTrue(start().isFinishing());
        assertTrue(start((String[]) null).isFinishing());
    }

    /**
     * A minimal request object carrying only a URL and a main-frame flag. This lets the
     * WebViewClient's error and link callbacks be called as if the WebView had made the request.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * Checks two failure paths, a main-frame load error and a page that never finishes within 8
     * seconds. In each case the net-error layout replaces the WebView, and retry reloads the page
     * that failed.
     */
    @Test
    public void failedPageShowsNetErrorAndRetryReloads() {
        BdPayResultActivity activity = start(A, B);
        WebView web = webView(activity);
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "connection refused";
            }
        };
        // a failed image leaves the loaded page alone
        shadowOf(web).getWebViewClient().onReceivedError(web, request(C + "&img=1", false), error);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The same error on a main-frame request for A hides the WebView and shows the error
        // layout.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(A, true), error);
        View netError = activity.findViewById(ResourceIds.getId(activity, "bd_layout_net_error"));
        assertEquals(View.VISIBLE, netError.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Loading a blank page first means the later check that A was loaded can only pass if
        // retry loaded A again.
        web.loadUrl("about:blank");
        activity.findViewById(ResourceIds.getId(activity, "bd_btn_retry")).performClick();
        assertEquals(View.GONE, netError.getVisibility());
        assertEquals(A, loaded(activity));

        // a page that never finishes times out after 8 s, and retry loads it again
        web.loadUrl(C);
        // onPageStarted is called with no matching onPageFinished, so the activity's timeout has
        // to trigger.
        shadowOf(web).getWebViewClient().onPageStarted(web, C, null);
        // Nine seconds of looper time passes the 8-second limit by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.VISIBLE, netError.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        web.loadUrl("about:blank");
        activity.findViewById(ResourceIds.getId(activity, "bd_btn_retry")).performClick();
        assertEquals(C, loaded(activity));
    }

    /**
     * Gray mode is read from the SDK's shared preferences when the call is made. A bridge obtained
     * before the preference was written still sees the new true value, and no access token is
     * available without a login.
     */
    @Test
    public void scriptQueriesAnswerFromTheSdk() {
        BdPayResultActivity.JsBridge bridge = bridge(start(A, B));
        assertFalse(bridge.isGrayMode());
        game.getSharedPreferences(PreferenceStore.NAME, 0).edit().putBoolean("bdp_gray_mode", true).commit();
        assertTrue(bridge.isGrayMode());
        assertNull(bridge.getAccessToken());
        assertTrue(bridge.isHorizontalScreen());
    }

    /**
     * closeWindow behaves like back: the first call moves from A to B, and the call on the last
     * page finishes the activity.
     */
    @Test
    public void closeWindowGoesBack() {
        BdPayResultActivity activity = start(A, B);
        bridge(activity).closeWindow();
        idle();
        assertEquals(B, loaded(activity));
        bridge(activity).closeWindow();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * openBDWebView starts BDContainerActivity, whose first content child is a WebView that loads
     * the given address.
     */
    @Test
    public void openBDWebViewShowsTheAddressInTheContainer() {
        BdPayResultActivity activity = start(A);
        bridge(activity).openBDWebView(C);
        idle();
        Intent intent = nextStarted();
        assertEquals(BDContainerActivity.class.getName(), intent.getComponent().getClassName());
        BDContainerActivity container = Robolectric.buildActivity(BDContainerActivity.class, intent).setup().get();
        WebView page = (WebView) ((ViewGroup) container.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(C, shadowOf(page).getLastLoadedUrl());
    }

    /**
     * showPayTopToast adds a bar as the last child of the content view, and the bar's second child
     * shows the toast extra. showToast with empty text shows nothing, while other text shows one
     * toast whose custom view carries it.
     */
    @Test
    public void toastsShowTheirText() {
        BdPayResultActivity activity = start(A);
        bridge(activity).showPayTopToast();
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup bar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Order submitted", ((TextView) bar.getChildAt(1)).getText().toString());

        bridge(activity).showToast("");
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        bridge(activity).showToast("Saved");
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        TextView text = ShadowToast.getLatestToast().getView()
                .findViewById(ResourceIds.getId(activity, "textView"));
        assertEquals("Saved", text.getText().toString());
    }

    @Test
    public void fullWebViewsOpenHttpAndOnlyAllowedSchemes() {
        BdPayResultActivity activity = start(A);
        // Both schemes get a handler here, so any difference in outcome comes from the activity's
        // own scheme check and not from resolution.
        handle("weixin://dl/pay");
        handle("evil://steal");
        bridge(activity).openFullWebView(C);
        idle();
        Intent full = nextStarted();
        assertEquals(FullWebViewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(C, full.getStringExtra("url"));
        bridge(activity).openFullPortraitWebView(B);
        idle();
        Intent portrait = nextStarted();
        FullWebViewActivity page = Robolectric.buildActivity(FullWebViewActivity.class, portrait).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals(B, shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        bridge(activity).openFullWebView("weixin://dl/pay");
        idle();
        assertEquals("weixin://dl/pay", nextStarted().getDataString());
        bridge(activity).openFullPortraitWebView("evil://steal");
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void tappedLinksLoadWebAddressesInPlaceAndOpenAllowedApps() {
        BdPayResultActivity activity = start(A);
        WebView web = webView(activity);
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(C, true)));
        handle("weixin://dl/pay");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("weixin://dl/pay", true)));
        assertEquals("weixin://dl/pay", nextStarted().getDataString());
    }

    /**
     * startH5Game starts an intent carrying the address as its data. startApp starts nothing for a
     * package with no launcher activity, and starts the launcher component once one is registered
     * for the package.
     */
    @Test
    public void startH5GameAndStartAppOpenWhatIsThere() {
        BdPayResultActivity activity = start(A);
        bridge(activity).startH5Game(C);
        idle();
        assertEquals(Uri.parse(C), nextStarted().getData());
        bridge(activity).startApp("com.example.absent");
        idle();
        assertNull(nextStarted());
        // The resolve info is keyed to a MAIN/LAUNCHER intent limited to the package, so startApp
        // can find com.example.game.Main.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.example.game");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.game";
        info.activityInfo.name = "com.example.game.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, info);
        bridge(activity).startApp("com.example.game");
        idle();
        assertEquals(new ComponentName("com.example.game", "com.example.game.Main"),
                nextStarted().getComponent());
    }

    /**
     * Registers a handler for a view intent on exactly this URL, so resolving that intent finds an
     * activity.
     */
    private void handle(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }
}
