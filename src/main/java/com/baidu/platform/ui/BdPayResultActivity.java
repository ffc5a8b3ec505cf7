/*
 * Shows a queue of web pages, passed in the "urls" intent extra, one at a time in a single
 * WebView, and skips any page the user chose to hide for the rest of the day. onCreate sets the
 * orientation and fullscreen flags, loads the stored map of hidden ids, builds urlStack and then
 * loads the first page. Each back key press or page-triggered closeWindow loads the next queued
 * page, and the activity finishes once the queue is empty. Pages call into the activity through
 * JsBridge, which posts UI work to the main thread and reaches the activity only through a weak
 * reference. PayWebViewClient switches the loading and network-error views and sends non-http
 * links to launchExternalUrl, which opens only schemes on the configured allow list.
 */
package com.baidu.platform.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.util.OrientationConfig;
import com.baidu.platformsdk.res.ResourceIds;
import com.baidu.platform.util.PreferenceStore;
import com.baidu.platform.util.ThreadUtils;
import com.baidu.platformsdk.ConfigManager;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.manager.GrayModeManager;
import com.baidu.platformsdk.pay.error.PayErrorUtils;
import com.baidu.platformsdk.utils.CompatUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.widget.BdTopToast;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.EmptyStackException;
import java.util.LinkedHashMap;
import java.util.Stack;

/************************************************
 *
 * Filename        : BdPayResultActivity.java
 * Discription     : 支付结果界面Activity
 *
 ************************************************/
public class BdPayResultActivity extends Activity {
    /**
     * Pages still to show, with the first intent URL on top. Each load pops the top entry; when
     * one entry is left it is peeked and the stack is cleared, so an empty stack means the last
     * page is on screen.
     */
    private Stack<String> urlStack = new Stack<String>();
    private LayoutInflater inflater;
    /**
     * Maps the id after "&id=" to "setTime_remainTime" in milliseconds, as written by
     * noLongerDisplay. It is persisted under "no_display_urls" and replaced by the stored map in
     * onCreate.
     */
    private LinkedHashMap<String, String> noDisplayUrls = new LinkedHashMap<String, String>();
    private TextView loadingView;
    private WebView webView;
    private TextView customToastText;
    private View netErrorLayout;
    private Button retryButton;
    /**
     * Set by showNetError to the URL that failed, and reloaded by the retry button.
     */
    private String currentUrl;
    private View customToastView;
    /**
     * Created lazily by JsBridge.showToast and reused for later messages.
     */
    private Toast customToast;
    private View webLoadingView;

    /**
     * Static, so it is shared by all instances and holds the "toast" extra of the most recently
     * initialised activity.
     */
    private static String toastMessage;

    /**
     * 判断当前URL是否需要显示 如果已设置不再显示，判断是否过了“法定日”，如果是，显示URL，并删除相应记录
     */
    private boolean isUrlDisplayable(String url) {
        String urls[] = url.split("&id=");
        String id;
        if (null != urls && urls.length == 2) {
            id = urls[1];
        } else {
            return true;
        }
        // Only ids recorded by noLongerDisplay can be hidden; every other id falls through to
        // true.
        if (this.noDisplayUrls.containsKey(id)) {
            String value = this.noDisplayUrls.get(id);
            if (TextUtils.isEmpty(value)) {
                return true;
            }
            // An entry that is empty, malformed or has a zero part counts as not hidden.
            String values[] = value.split("_");
            if (values == null || values.length != 2) {
                return true;
            }
            long setTime = 0;
            if (TextUtils.isEmpty(values[0])) {
                setTime = 0;
            } else {
                setTime = Long.valueOf(values[0]);
            }

            long remainTime = 0;
            if (TextUtils.isEmpty(values[1])) {
                remainTime = 0;
            } else {
                remainTime = Long.valueOf(values[1]);
            }
            if (setTime == 0 || remainTime == 0) {
                return true;
            }

            // Example: the entry was set at 22:00 with 7,200,000 ms left until midnight. At 23:30
            // the elapsed time is 5,400,000, which is within the limit, so the page is hidden.
            // After midnight the elapsed time exceeds it, so the page shows again.
            boolean result = (System.currentTimeMillis() - setTime) <= remainTime ? true : false;
            if (result) {
                return false;
            } else {
                // An expired entry is removed and saved at once, so stale ids do not build up in
                // storage.
                this.noDisplayUrls.remove(id);
                this.saveNoDisplayUrls();
            }
        }
        return true;
    }

    /**
     * 通过URLS初始化 URL堆栈 如果不需要显示，不放进堆栈
     */
    private void initUrlStack() {
        // Iterates from last to first so that after pushing, the first URL is on top. Example: [A,
        // B, C] with B hidden pushes C and then A, so A shows first and C next.
        String[] urls = getIntent().getStringArrayExtra("urls");
        int start = urls == null ? -1 : urls.length - 1;
        for (int i = start; i >= 0; i--) {
            if (isUrlDisplayable(urls[i])) {
                urlStack.push(urls[i]);
            }
        }
        // finish() does not end onCreate, so initViews still runs. Its pop on the empty stack
        // throws EmptyStackException, which the catch there absorbs.
        if (urlStack.empty() || urlStack.size() == 0) {
            finish();
        }
    }

    /**
     * Looks up views by resource name, configures the WebView and starts loading the top page. It
     * must run after initUrlStack.
     */
    private void initViews() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        webView = (WebView) findViewById(ResourceIds.getId(this, "bd_multiple_web_view"));
        netErrorLayout = (LinearLayout) findViewById(ResourceIds.getId(this, "bd_layout_net_error"));
        loadingView = (TextView) findViewById(ResourceIds.getId(this, "bd_multiple_web_view_loading"));
        retryButton = (Button) findViewById(ResourceIds.getId(this, "bd_btn_retry"));
        // Inflated without a parent because it becomes the view of customToast in showToast.
        customToastView = inflater.inflate(ResourceIds.getLayoutId(this, "bd_floatview_custom_toast"), null);
        customToastText = (TextView) customToastView.findViewById(ResourceIds.getId(this, "textView"));
        webLoadingView = findViewById(ResourceIds.getId(this, "bd_web_loading"));
        // Hides the error layout and reloads the URL saved by showNetError. onPageStarted makes
        // the WebView visible again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorLayout.setVisibility(View.GONE);
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Pages rely on JavaScript and DOM storage to reach the bridge object registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setTextZoom(100);
        // Pages call JsBridge methods through this global object name. Its methods run on the
        // WebView's JavaScript thread, not the main thread.
        webView.addJavascriptInterface(new JsBridge(this), "BaiduMobileGameJsBridge");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // A transparent background lets the window behind show through until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webView.setWebViewClient(new PayWebViewClient(this));
        // Same logic as goBack. Example: stack [A] loads A and clears; stack [A, C] pops and loads
        // A and leaves C.
        if (urlStack.size() == 1) {
            webView.loadUrl(urlStack.peek());
            // 显示最后一条后清空堆栈
            urlStack.clear();
        } else {
            try {
                String url = urlStack.pop();
                webView.loadUrl(url);
            } catch (EmptyStackException e) {
                e.printStackTrace();
            }
        }

        // Read here for later use by JsBridge.showPayTopToast.
        toastMessage = getIntent().getStringExtra("toast");
    }

    /**
     * With nothing queued, it returns RESULT_CANCELED and finishes. Otherwise it loads the next
     * page into the same WebView and keeps the activity open. It is reached from the back key and
     * from the page's closeWindow call.
     */
    private void goBack() {
        if (urlStack == null || urlStack.empty()) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            if (urlStack.size() == 1) {
                webView.loadUrl(urlStack.peek());
                // 显示最后一条后清空堆栈
                urlStack.clear();
            } else {
                try {
                    String url = urlStack.pop();
                    webView.loadUrl(url);
                } catch (EmptyStackException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void saveNoDisplayUrls() {
        // An empty map removes the key instead of storing an empty map.
        if (noDisplayUrls.isEmpty()) {
            PreferenceStore.getInstance(this).remove("no_display_urls");
        } else {
            PreferenceStore.getInstance(this).putMap("no_display_urls", noDisplayUrls);
        }
    }

    /*
     * 返回距离今天结束还剩余的毫秒数
     */
    public static long getTodayRemainMillisecond() {
        // Adds one day and then zeroes the time fields to get the next local midnight;
        // Calendar.add handles month and year rollover. Example: at 22:30:00.000 the result is
        // 5,400,000 ms.
        long time = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long remainTime = c.getTimeInMillis() - time;
        return remainTime;
    }

    /**
     * Called from JsBridge on the UI thread. It shows the next queued page if one remains and
     * finishes only when the queue is empty.
     */
    public void closeWindow() {
        goBack();
    }

    @Override
    public void finish() {
        // Suppresses the exit animation, matching the entry transition removed in onCreate.
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 提供给网页JS调用的接口，界面操作切换到主线程执行
     */
    public static class JsBridge {
        /**
         * A weak reference, so the bridge held by the WebView does not keep the activity
         * reachable.
         */
        private WeakReference<BdPayResultActivity> activityRef;

        JsBridge(BdPayResultActivity activity) {
            activityRef = new WeakReference<BdPayResultActivity>(activity);
        }

        @JavascriptInterface
        public void onNetError(String currentUrl) {

        }

        @JavascriptInterface
        public void closeWindow() {
            // Posted to the main thread because goBack touches the WebView and the activity
            // lifecycle.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityRef.get().closeWindow();
                }
            });
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            // Returns synchronously on the JavaScript thread.
            return GrayModeManager.getInstance().isGrayMode();
        }

        @JavascriptInterface
        public String getAccessToken() {
            return BDGameSDK.getLoginAccessToken();
        }

        @JavascriptInterface
        public boolean isHorizontalScreen() {
            // Uses the same landscape test as onCreate.
            return PlatformManager.getInstance().isInitialized()
                    && OrientationConfig.screenOrientation == 1;
        }

        @JavascriptInterface
        public String getSDKVersion() {
            return "1.9.0.1";
        }

        @JavascriptInterface
        public void onTag(String tag) {

        }

        @JavascriptInterface
        public void openBDWebView(final String url) {
            // Starts BDContainerActivity in web mode through the page router. The URL extra is
            // omitted when the URL is empty.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 打开百度页面
                    Intent intent = new Intent(activityRef.get(), BDContainerActivity.class);
                    intent.putExtra("function_code", BDContainerActivity.FUNCTION_WEB);
                    if (!TextUtils.isEmpty(url)) {
                        intent.putExtra("bdp_operate_url", url);
                    }
                    PlatformManager.getInstance().getPageRouter().startPage(activityRef.get(), intent, null);
                }
            });
        }

        @JavascriptInterface
        public synchronized void pay(final String orderId, final String desc, final String price,
                final String customData, boolean isGoodProByBD) {
            try {
                final PayOrderInfo payOrderInfo = new PayOrderInfo();
                payOrderInfo.setCooperatorOrderSerial(orderId);
                payOrderInfo.setProductName(desc);
                payOrderInfo.setTotalPriceCent(Long.parseLong(price));
                payOrderInfo.setRatio(1);
                payOrderInfo.setExtInfo(customData);
                payOrderInfo.setCpUid(BDGameSDK.getLoginUid());
                if (isGoodProByBD) {
                    // The flag is set only when the page asks; otherwise it is left at its
                    // default.
                    payOrderInfo.isPurchaseBaiduGoods = "true";
                }
                BDGameSDK.pay(activityRef.get(), payOrderInfo, null, new IResponse() {

                    /**
                     * 支付完成后回调，不论成功失败都会调用该方法 通过 statusCode 判断具体是支付成功还是失败
                     */
                    public void onPayResult(final int statusCode, String msg, PayOrderInfo info) {
                        // Used for any status code other than the three handled below.
                        String hint = "订单已经提交，支付结果未知";
                        // 支付成功
                        if (statusCode == 0) {
                            hint = "支付成功:" + msg;

                        } else if (statusCode == -31) { // 支付失败
                            hint = "支付失败：" + msg;

                            // 支付取消
                        } else if (statusCode == PayErrorUtils.CODE_CANCEL) {
                            hint = "取消支付";
                        }
                        // Example: success shows "支付成功:" plus the message, then calls
                        // androidPayCallback(0). The page must define that global function to
                        // receive the status.
                        Toast.makeText(activityRef.get(), hint, Toast.LENGTH_LONG).show();
                        activityRef.get().webView.loadUrl("javascript:androidPayCallback("
                                + statusCode + ")");
                    }

                    @Override
                    public void onResponse(int statusCode, String msg, Object data) {
                        // This is the IResponse entry point. A non-null data object is cast to
                        // PayOrderInfo, and null passes through to onPayResult.
                        PayOrderInfo info = null;
                        if (data != null) {
                            info = (PayOrderInfo) data;
                        }
                        onPayResult(statusCode, msg, info);
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showPayTopToast() {
            // Shows the "toast" extra as a top toast with an icon, over the activity's content
            // view. Nothing is shown when the extra was absent or empty.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(toastMessage)) {
                        showTopToast(activityRef.get(), toastMessage, true);
                    }
                }
            });
        }

        @JavascriptInterface
        public void showToast(final String msg) {
            // A single Toast is reused. Its view is attached on first use, and later calls only
            // replace the text before showing it centered for a short duration.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(msg)) {
                        return;
                    }
                    if (null == activityRef.get().customToast) {
                        activityRef.get().customToast = new Toast(activityRef.get());
                        activityRef.get().customToastText.setText(msg);
                        activityRef.get().customToast.setView(activityRef.get().customToastView);
                    } else {
                        activityRef.get().customToastText.setText(msg);
                    }
                    activityRef.get().customToast.setDuration(Toast.LENGTH_SHORT);
                    activityRef.get().customToast.setGravity(Gravity.CENTER, 0, 0);
                    activityRef.get().customToast.show();
                }
            });
        }

        @JavascriptInterface
        public void openFullWebView(final String url) {
            // http and https URLs open in FullWebViewActivity. Any other scheme goes to
            // launchExternalUrl and its allow list.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        FullWebViewActivity.show(activityRef.get(), url);
                    } else {
                        activityRef.get().launchExternalUrl(url);
                    }
                }
            });
        }

        @JavascriptInterface
        public synchronized void startH5Game(final String url) {
            // A non-empty URL is handed to ACTION_VIEW; an empty one is ignored.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(url)) {
                        Uri content_url = Uri.parse(url);
                        Intent mIntent = new Intent("android.intent.action.VIEW", content_url);
                        activityRef.get().startActivity(mIntent);
                    }
                }
            });
        }

        @JavascriptInterface
        public void noLongerDisplay(final String url, final boolean isToday) {
            // Posted to the main thread, so the map is changed on the same thread that reads it.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityRef.get().noLongerDisplay(url, isToday);
                }
            });
        }

        @JavascriptInterface
        public void openFullPortraitWebView(final String url) {
            // Same routing as openFullWebView, except it passes true as the extra argument to
            // show.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        FullWebViewActivity.show(activityRef.get(), url, true);
                    } else {
                        activityRef.get().launchExternalUrl(url);
                    }
                }
            });
        }

        @JavascriptInterface
        public void startApp(final String packageName) {
            // getLaunchIntentForPackage returns null when the package is missing or has no launch
            // entry. In that case nothing happens.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PackageManager packageManager = activityRef.get().getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                    if (null != intent) {
                        activityRef.get().startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * With isToday set, it records the id with the current time and the milliseconds left until
     * midnight, so isUrlDisplayable hides it until then. Without isToday, it removes any record.
     * URLs lacking exactly one "&id=" part change nothing and save nothing. The already-built
     * urlStack is unaffected; the change applies on the next launch.
     */
    public void noLongerDisplay(String url, boolean isToday) {
        String urls[] = url.split("&id=");
        String id;
        if (urls != null && urls.length == 2) {
            id = urls[1];
            if (isToday) {
                // 获取当前系统时间
                long time = System.currentTimeMillis();
                // 获取当天剩下的时间
                long remainTime = getTodayRemainMillisecond();
                this.noDisplayUrls.put(id, time + "_" + remainTime);
            } else {
                // 如果包含这个ID，则删除
                if (this.noDisplayUrls.containsKey(id)) {
                    this.noDisplayUrls.remove(id);
                }
            }
            this.saveNoDisplayUrls();
        }
    }

    public static class PayWebViewClient extends WebViewClient {
        /**
         * Shared by the page callbacks and the timeout runnable: it is false from page start until
         * page finish.
         */
        boolean pageLoaded = false;
        private WeakReference<BdPayResultActivity> activityRef;

        PayWebViewClient(BdPayResultActivity activity) {
            activityRef = new WeakReference<BdPayResultActivity>(activity);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.debug("MultipleWebViewClient", "onPageFinished url " + url);
            // Setting the flag before the timeout fires stops that timeout from reporting an
            // error.
            pageLoaded = true;
            if (activityRef.get().loadingView != null
                    && activityRef.get().loadingView.getVisibility() != View.GONE) {
                activityRef.get().loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
            LogUtils.debug("MultipleWebViewClient", "onPageStarted url " + url);
            // Makes the WebView visible again in case showNetError hid it for an earlier load.
            view.setVisibility(View.VISIBLE);
            pageLoaded = false;
            if (activityRef.get().loadingView != null
                    && activityRef.get().loadingView.getVisibility() != View.VISIBLE) {
                activityRef.get().loadingView.setVisibility(View.VISIBLE);
            }
            if (activityRef.get().netErrorLayout != null
                    && activityRef.get().netErrorLayout.getVisibility() != View.GONE) {
                activityRef.get().netErrorLayout.setVisibility(View.GONE);
            }
            // 超时未加载完成时按请求超时处理
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!pageLoaded) {
                        onReceivedError(view, 540, "请求超时", url);
                    }
                }
            }, 8000);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.debug("MultipleWebViewClient", "onReceivedError error: " + description);
            // This older callback shows the error layout for every reported error.
            showNetError(view, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                WebResourceError error) {
            // WebResourceError.getDescription exists from API 23 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LogUtils.debug("MultipleWebViewClient", "onReceivedError error: " + error.getDescription());
            }
            // Failures of sub-resources such as images or scripts are only logged; only a
            // main-document failure shows the error layout.
            if (request.isForMainFrame()) {
                showNetError(view, view.getUrl());
            }
        }

        private void showNetError(WebView view, String url) {
            activityRef.get().currentUrl = url;
            if (activityRef.get().webView != null) {
                // Passing true also clears disk-cached files, so a retry fetches the page again.
                activityRef.get().webView.clearCache(true);
            }
            view.setVisibility(View.GONE);
            if (activityRef.get().netErrorLayout != null
                    && activityRef.get().netErrorLayout.getVisibility() != View.VISIBLE) {
                activityRef.get().netErrorLayout.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Non-http schemes go to launchExternalUrl, and its return value tells the WebView
            // whether the navigation was handled. http and https links load in place.
            String url = request.getUrl().toString();
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return activityRef.get().launchExternalUrl(url);
            }
            return false;
        }
    }


    /**
     * Returns true when it handled the URL: either no app resolves it and a toast is shown, or the
     * URL matched an allowed scheme and was started. It returns false when the allow list is
     * empty, nothing matches or an exception occurs, so the WebView then attempts the load itself.
     */
    private boolean launchExternalUrl(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) == null) {
                Toast.makeText(this, "应用未安装", Toast.LENGTH_SHORT).show();
                return true;
            }
            // 只打开以允许的scheme开头的链接，多个scheme以#分隔
            String scheme = ConfigManager.getInstance().getAllowedSchemes(this);
            if (!TextUtils.isEmpty(scheme)) {
                String availableScheme[] = scheme.split("#");
                if (availableScheme.length > 0) {
                    for (int i = 0; i < availableScheme.length; i++) {
                        if (TextUtils.isEmpty(availableScheme[i])) {
                            continue;
                        }
                        if (!url.startsWith(availableScheme[i])) {
                            continue;
                        }
                        // The intent is started as a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static void showTopToast(Context context, String content, boolean icon) {
        // Only an Activity has a content view to attach to; other contexts are ignored.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            ViewGroup contentView =
                    (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            new BdTopToast(activity).setIcon(icon).setContent(content).show(contentView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: orientation and window flags are set before setContentView, and the
        // stored map is loaded before initUrlStack reads it through isUrlDisplayable.
        super.onCreate(savedInstanceState);
        String brand = Build.BRAND;
        // Orientation is left unchanged on devices whose Build.BRAND starts with the prefix
        // checked here.
        if(brand == null || !brand.startsWith("motorola")){
            // 游戏要求横屏的时候，切换横屏
            if (PlatformManager.getInstance().isInitialized()
                    && OrientationConfig.screenOrientation == 1) {
                // On Android 8.0, a translucent or floating activity that requests a fixed
                // orientation throws IllegalStateException, so that combination is skipped.
                if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !CompatUtils.isTranslucentOrFloating(this)){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !CompatUtils.isTranslucentOrFloating(this)){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, this sets an immersive sticky mode that hides both the status
                // bar and the navigation bar. Jelly Bean through KitKat only hide the status bar.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏虚拟按键
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        setContentView(ResourceIds.getLayoutId(this, "bd_multiple_view_h5"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //9.0
            // 适配刘海屏 防止出现黑边
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lets content extend into the display cutout on the short edges. The
            // setSystemUiVisibility call below replaces the flags set above, so on these versions
            // only the two layout flags remain.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);

            //刘海屏沉浸式体验
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // 去除Activity缺省的切换效果
        overridePendingTransition(0, 0);

        // Must run before initUrlStack, which filters pages using this map.
        noDisplayUrls = PreferenceStore.getInstance(this).getMap("no_display_urls");
        initUrlStack();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted only while pages are queued. Once the last page is shown,
        // the stack is empty and the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && !urlStack.empty()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
