/*
 * Loads the entry URL from the starting intent into a WebView with JavaScript on and a bridge
 * object named FinanceSDK. The bridge's one callable method returns the business JSON held in
 * FinanceInitor. The web view client shows the progress bar while a page loads and switches to the
 * error view when a load fails; tapping that view hides it and reloads. The chrome client feeds
 * progress and the page title into the header. The title's back button and the back key both step
 * back through web history before leaving the activity.
 */
package com.minofen.finance.business;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minofen.finance.R;
import com.minofen.finance.base.BaseActivity2;
import com.minofen.finance.common.ChannelEnterModel;
import com.minofen.finance.common.FinanceInitor;
import com.minofen.finance.common.Logger2;

/**
 * The finance pages (installment pay, bills, repayment, user centre): a web view on the entry URL
 * that ChannelEnterModel picks for the "business" extra. The page reads the host's business data
 * (FinanceInitor.setBusinessInfo) through the "FinanceSDK" script interface.
 */
public class FinanceWebMainActivity extends BaseActivity2 {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    /**
     * Shown when a load fails, and used as the retry button.
     */
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finance_activity_web);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        titleView = (TextView) findViewById(R.id.title);
        errorView = findViewById(R.id.pc_net_work_error);

        findViewById(R.id.left_title_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back in page history first; only on the first page does it close the
                // activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before reloading; it shows again only if the reload fails too.
                errorView.setVisibility(View.GONE);
                webView.reload();
            }
        });

        WebSettings settings = webView.getSettings();
        // The pages need script for the bridge and DOM storage for their own data.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The page reaches this object as window.FinanceSDK, and only methods marked
        // @JavascriptInterface are visible to it.
        webView.addJavascriptInterface(new BusinessBridge(), "FinanceSDK");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger2.logError("load failed " + failingUrl + ": " + description);
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });

        String url = ChannelEnterModel.getUrl(getIntent());
        Logger2.logInfo("open " + url);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the key only when there is history; otherwise the default handling closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the web view before the activity goes; it must not be used after this call.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Called by the page's script.
     */
    private class BusinessBridge {
        @JavascriptInterface
        public String getBusinessInfo() {
            // Runs on the web view's script thread, not the main thread, and returns null until
            // the host has called setBusinessInfo.
            return FinanceInitor.getBusinessInfo();
        }
    }
}
