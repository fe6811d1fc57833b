/*
 * Shows a payment page in a WebView and turns a callback URL into an activity result. Callers use
 * startActivityForResult to pass the Payment and start URL. onCreate reads them, injects views,
 * and setupPayView configures the title bar and WebView before loading that URL. When navigation
 * reaches the client callback URL, its code parameter is put on the launching intent as pay_result
 * and the activity finishes with RESULT_OK.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Payment;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.URLUtil;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.HashMap;

public class AliWapPayActivity  extends BaseActivity {

    private String payUrl;
    private Payment payment;

    @From(R.id.title_bar)
    private YmTitleBar titleBar;
    @From(R.id.webview)
    private WebView webView;

    /**
     * The "payment" and "url" extra keys must match what onCreate reads; requestCode comes back to
     * the caller's onActivityResult.
     */
    public static void startActivityForResult(Activity context, Payment payment, String url, int requestCode) {
        Intent intent = new Intent(context, AliWapPayActivity.class);
        intent.putExtra("payment", payment);
        intent.putExtra("url", url);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_wap_pay);
        payment = (Payment) this.getIntent().getSerializableExtra("payment");
        payUrl = this.getIntent().getStringExtra("url");
        Injector.inject(this);
        setupPayView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupPayView() {

        titleBar.setBackgroundResource(R.color.black);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        initWebSettings();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoadingProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress indicator is shown only for URLs containing the given host string
                // but is hidden after every page finish.
                if (url.contains("shop.example")) {
                    showLoadingProgress();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("client://ali_wap_pay?code=")) {
                    HashMap<String, Object> paramsMap = URLUtil.parse(url);
                    Intent intent = getIntent();
                    Object code = paramsMap.get("code");
                    if (code != null && code instanceof String[]) {
                        String[] valueArray = (String[]) code;
                        if (valueArray != null && valueArray.length > 0)
                            intent.putExtra("pay_result", valueArray[0]);
                    } else {
                        intent.putExtra("pay_result", (String) paramsMap.get("code"));
                    }
                    // The result reuses the launching intent, so the caller gets back its own
                    // extras plus pay_result.
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                }
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(payUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        // Looks the WebView up again, then turns on JavaScript, DOM storage, plugins, wide
        // viewport with overview mode, zoom controls and the app cache for the payment page.
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAppCacheEnabled(true);
    }
}
