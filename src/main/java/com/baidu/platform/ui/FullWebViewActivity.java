/*
 * Shows a web address in a full-screen WebView. It runs either as its own activity, started by
 * show, or inside another activity through showPage, which BDContainerActivity uses for
 * FUNCTION_WEB. The address and a portrait flag travel as Intent extras.
 */
package com.baidu.platform.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A full-screen web page on the address it is given.
 */
public class FullWebViewActivity extends Activity {
    public static void show(Context context, String url) {
        // Defaults to not forcing portrait, so the activity keeps its normal orientation.
        show(context, url, false);
    }

    public static void show(Context context, String url, boolean portrait) {
        Intent intent = new Intent(context, FullWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("portrait", portrait);
        // Needed when the caller is not an Activity, as with an application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Fills the activity with a WebView on the address.
     */
    static void showPage(Activity activity, String url) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        activity.setContentView(webView);
        // A null address leaves the WebView blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("portrait", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        showPage(this, getIntent().getStringExtra("url"));
    }
}
