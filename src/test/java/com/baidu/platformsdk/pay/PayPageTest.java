/*
 * Robolectric tests that drive the payment page end to end: each test starts the game activity,
 * calls BDGameSDK.pay through the pay helper, and builds the BDContainerActivity from the intent
 * the SDK started. Because the page fills its views asynchronously, the tests poll with
 * Await.until before they assert. Shared state is the codes list, which collects callback codes,
 * plus static server and login state that reset clears after each test. The prefs helper writes
 * settings into the SDK's preference file before pay is called, so the page reads them when it
 * opens.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platform.ui.BdPayResultActivity;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platform.util.PreferenceStore;
import com.baidu.platformsdk.Await;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.login.LoginAccount;
import com.baidu.platformsdk.login.LoginType;
import com.baidu.platformsdk.pay.ui.MarqueeTextView;
import com.baidu.platformsdk.pay.ui.config.ActivityConfig;
import com.baidu.platformsdk.res.ResourceIds;
import com.baidu.platformsdk.session.LoginPro;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayPageTest {
    /**
     * Rebuilt before each test; used both as the caller of pay and as the Context for preferences
     * and login.
     */
    private AppActivity game;
    /**
     * Holds every code the pay callback receives, in arrival order; JUnit creates a new test
     * object per method, so the list starts empty in each test.
     */
    private final List<Integer> codes = new ArrayList<Integer>();

    @Before
    public void startGame() {
        // setup() runs create, start and resume, so the activity is fully started before the SDK
        // uses it.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void reset() {
        // PayServer's down flag is static and outlives a test, so
        // failedChannelQueryShowsTheErrorTip would otherwise break the tests after it; clearing
        // the account likewise keeps later tests logged out.
        PayServer.setDown(false);
        LoginPro.getInstance().setCurrentAccount(game, null);
    }

    /**
     * Needs BDGameSDK.pay to start the page activity before it returns; if it starts none,
     * getNextStartedActivity gives null and the build fails.
     */
    private BDContainerActivity pay(long cents) {
        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial("order-1");
        order.setTotalPriceCent(cents);
        BDGameSDK.pay(game, order, null, new IResponse<PayOrderInfo>() {
            @Override
            public void onResponse(int code, String desc, PayOrderInfo info) {
                codes.add(code);
            }
        });
        // Reading the next started activity removes it from the shadow's queue, so each pay call
        // consumes exactly one intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(BDContainerActivity.class, intent).setup().get();
    }

    /**
     * Gives null until the page has inflated its channel list, which the tests use as the signal
     * that the page is ready.
     */
    private static ListView channelList(Activity page) {
        return page.findViewById(ResourceIds.getId(page, "bdp_lv_paychannel"));
    }

    private static String rowName(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh row, so this works without a
        // layout pass and reflects the adapter's current state.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(ResourceIds.getId(list.getContext(),
                "bdp_paycenter_tv_payment_text"))).getText().toString();
    }

    /**
     * Writes into the same file the SDK reads through PreferenceStore.NAME; only Boolean and
     * String values are handled, and any other type fails the String cast with a
     * ClassCastException.
     */
    private static void prefs(Context context, String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                context.getSharedPreferences(PreferenceStore.NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the value is stored before the page reads it.
        editor.commit();
    }

    @Test
    public void loggedOutListsOnlyChannelsWithoutLoginThatTakeTheAmount() throws Exception {
        final BDContainerActivity page = pay(600);
        Await.until(() -> channelList(page) != null);
        ListView list = channelList(page);
        // With nobody logged in and a price of 600 cents, exactly these two rows are expected, in
        // this order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alipay", rowName(list, 0));
        assertEquals("WeChat Pay", rowName(list, 1));
    }

    @Test
    public void autoPayPaysThePreferredChannelWithoutTheList() throws Exception {
        // A logged-in account is set up for auto pay; reset clears it again after the test.
        LoginPro.getInstance().setCurrentAccount(game, new LoginAccount("1", "player", "t", LoginType.BAIDU));
        prefs(game, "bdp_auto_pay", true);
        final BDContainerActivity page = pay(600);
        // Waits for the callback rather than for the list, because with auto pay the list is
        // expected never to appear.
        Await.until(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(PayServer.CODE_UNPAID), codes.get(0));
        assertTrue(page.isFinishing());
        // A null result shows that the channel list was never inflated.
        assertNull(channelList(page));
    }

    @Test
    public void tappedChannelIsCheckedPaidUnpaidAndReachesThePayResultPage() throws Exception {
        Intent intent = new Intent(game, BdPayResultActivity.class)
                .putExtra("urls", new String[] {"http://localhost:8765/result"});
        // Opens the result page so that the payment can start from its web view, the way page
        // script would start it.
        BdPayResultActivity result = Robolectric.buildActivity(BdPayResultActivity.class, intent).setup().get();
        android.webkit.WebView web = result.findViewById(ResourceIds.getId(result, "bd_multiple_web_view"));
        ((BdPayResultActivity.JsBridge) shadowOf(web).getJavascriptInterface("BaiduMobileGameJsBridge"))
                .pay("order-2", "Gems", "600", "", false);
        final BDContainerActivity page = Robolectric.buildActivity(BDContainerActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        Await.until(() -> channelList(page) != null);
        ListView list = channelList(page);
        // Taps the second row, at position 1.
        shadowOf(list).performItemClick(1);
        // A row built again after the click must show the selection, which proves that the adapter
        // itself keeps the checked position.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(((CheckBox) row.findViewById(ResourceIds.getId(page, "bdp_checkbox_paychannel"))).isChecked());
        // 0xffdbf1ff is the opaque ARGB colour expected for the selected row.
        assertEquals(0xffdbf1ff, ((ColorDrawable) row.getBackground()).getColor());
        Await.until(page::isFinishing);
        // The test checks only the fixed prefix at the start of the latest toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败"));
        // The outcome reaches the result page as a javascript: URL loaded into its web view,
        // carrying the unpaid code from PayServer.
        assertEquals("javascript:androidPayCallback(" + PayServer.CODE_UNPAID + ")",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void failedChannelQueryShowsTheErrorTip() throws Exception {
        // With the server marked down, the channel query fails.
        PayServer.setDown(true);
        final BDContainerActivity page = pay(600);
        final String tip = page.getString(ResourceIds.getStringId(page, "bdp_paycenter_tips_paychannel_get_fail"));
        // The page body is the first child of the content root, and the error tip is expected as
        // the body's first child.
        final ViewGroup body = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        Await.until(() -> tip.equals(((TextView) body.getChildAt(0)).getText().toString()));
        assertEquals(View.VISIBLE, body.getChildAt(0).getVisibility());
        page.onBackPressed();
        // The test asserts -30 as the first code the callback received after backing out of the
        // error page.
        assertEquals(Integer.valueOf(-30), codes.get(0));
    }

    @Test
    public void storedNoticesScrollAndTheClickableOneOpensItsAddress() throws Exception {
        // Stores two notices: the first has a url and the second has only text.
        prefs(game, "bdp_activity_config", "{\"notices\":[{\"text\":\"Double gems today\","
                + "\"url\":\"http://localhost:8765/event\"},{\"text\":\"Maintenance at 2:00\"}]}");
        final BDContainerActivity page = pay(600);
        final ViewGroup body = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The marquee and the list arrive separately, so the test waits for both.
        Await.until(() -> body.getChildAt(0) instanceof MarqueeTextView && channelList(page) != null);
        MarqueeTextView marquee = (MarqueeTextView) body.getChildAt(0);
        // Reflection reads the private texts field, so renaming that field breaks this test.
        Field texts = MarqueeTextView.class.getDeclaredField("texts");
        texts.setAccessible(true);
        assertArrayEquals(new String[] {"Double gems today", "Maintenance at 2:00"}, (String[]) texts.get(marquee));
        long now = SystemClock.uptimeMillis();
        // The event is a lone ACTION_UP at (1, 5) with meta state 0; the test expects it to open
        // the first notice's url.
        marquee.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 5, 0));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(FullWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://localhost:8765/event", opened.getStringExtra("url"));
    }

    /**
     * Builds a config through the same parse path as the stored JSON; the notices carry text only,
     * with no url.
     */
    private static ActivityConfig notices(String... texts) throws Exception {
        JSONArray list = new JSONArray();
        for (String text : texts) {
            list.put(new JSONObject().put("text", text));
        }
        ActivityConfig config = new ActivityConfig();
        config.parse(new JSONObject().put("notices", list));
        return config;
    }

    @Test
    public void marqueeWithoutNoticesTakesLayoutAndTapsAndMeasuresOnlyItsLatestNotices() throws Exception {
        // new char[400] is filled with '\0', so the replace gives 400 'x' characters.
        String longText = new String(new char[400]).replace('\0', 'x');
        MarqueeTextView marquee = new MarqueeTextView(game);
        // Measuring and tapping an empty marquee has no assertion, so this part passes as long as
        // nothing throws.
        marquee.measure(0, 0);
        long now = SystemClock.uptimeMillis();
        marquee.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 5, 0));

        marquee.setAdapter(notices(longText, longText));
        // forceLayout makes the next measure recompute even though the measure spec is unchanged.
        marquee.forceLayout();
        marquee.measure(0, 0);
        marquee.setAdapter(notices(longText));
        marquee.forceLayout();
        marquee.measure(0, 0);
        // A marquee that only ever had one notice gives the reference width; equal widths show
        // that the earlier two notices no longer count.
        MarqueeTextView fresh = new MarqueeTextView(game);
        fresh.setAdapter(notices(longText));
        fresh.measure(0, 0);
        assertEquals(fresh.getMeasuredWidth(), marquee.getMeasuredWidth());
    }

    @Test
    public void noStoredNoticesShowNoMarquee() throws Exception {
        final BDContainerActivity page = pay(600);
        Await.until(() -> channelList(page) != null);
        ViewGroup body = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Checks every child of the body, not just the first.
        for (int i = 0; i < body.getChildCount(); i++) {
            assertFalse(body.getChildAt(i) instanceof MarqueeTextView);
        }
    }
}
