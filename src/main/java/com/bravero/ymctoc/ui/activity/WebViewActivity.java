/*
 * Shows a web page in a WebView and connects it to the app's login. The page comes either from a
 * Banner or from a plain url and title pair. onCreate reads the extras, finishes at once if no url
 * results, sets up the title bar and the enroll and consult buttons, then initWebView POSTs login
 * data to the url. Pages call back through LqBannerShareInterface, registered under two JavaScript
 * names. After each page load and after a login, injectUserInfo passes the user's id, token and
 * version into the page. Actions that need a login start LogonActivity with a request code, and
 * onActivityResult resumes the matching action when the result is OK.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.ShareInfo;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.UiNavigation;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    private String url;
    private String title;

    private WebView webView;
    private ImageView closeButton;
    private YmTitleBar titleBar40;
    private TextView enrollButton;
    private TextView consoleButton;


    private Bundle extras;
    /**
     * Defaults to 0. Only the value 1 changes behaviour: the title then follows the page title,
     * and the right button listener is cleared on every progress update.
     */
    private int fromWhere = 0;

    private Banner banner;

    private BaseUser consultUser;
    private boolean hasConsult;

    private boolean isEnroll;//是否显示报名按钮

    private ShareInfo shareInfo;

    private void initCloseButton() {
        closeButton = (ImageView) findViewById(R.id.btn_close);
        // Closes the activity whatever the WebView's history holds. The back arrow steps back
        // through pages instead.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // A cached copy is used even when it is stale; the network is used only when nothing is
        // cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Injection is posted to the app handler instead of run inline, so it happens
                // after the current page-finished callback returns.
                YmApp.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        injectUserInfo();
                    }
                });

                // The close button appears only when there is history to go back through. On the
                // first page the back arrow already closes the activity.
                if (webView.canGoBack()) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(WebViewActivity.class.getSimpleName(), "shouldOverrideUrlLoading: " + view.getTitle());
                boolean override = false;
                // Any URL whose scheme starts with none of the listed prefixes is handed to
                // another app, for example a "tel:" link. If no app can handle it, the exception
                // is dropped and override stays false, so the WebView tries to load it itself.
                if (url != null && (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("liequ"))) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        override = true;
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    // http, https and liequ URLs keep the default WebView handling.
                    override = super.shouldOverrideUrlLoading(view, url);
                }
                return override;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                String viewTitle = view.getTitle();
                // Normally a title passed in wins, and the page title is used only when none was
                // passed. With fromWhere 1 an empty page title leaves the current title unchanged.
                if (fromWhere != 1) {
                    if (!TextUtils.isEmpty(title)) {
                        titleBar40.setTitle(title);
                    } else {
                        titleBar40.setTitle(viewTitle);
                    }
                } else {
                    if (!TextUtils.isEmpty(viewTitle)) {
                        titleBar40.setTitle(viewTitle);
                    }
                    titleBar40.setRightBtnListener(null);
                }
            }
        });

        // One instance is registered under both names, so pages calling either lqShare or liequ
        // reach the same methods.
        LqBannerShareInterface lbsi = new LqBannerShareInterface();
        webView.addJavascriptInterface(lbsi, "lqShare");
        webView.addJavascriptInterface(lbsi, "liequ");

        // The login fields go in the request body as form-style bytes, not in the URL.
        webView.postUrl(url, buildPostData().getBytes());
    }

    /**
     * Hands every download link to another app through ACTION_VIEW instead of downloading inside
     * the WebView.
     */
    class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // 交给外部程序打开下载链接
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * A logged-in user gives "userId=<id>&token=<token>&version=<version>"; otherwise only
     * "version=<version>" is sent.
     */
    private String buildPostData() {
        StringBuilder sb = new StringBuilder();
        if (LoginUserManager.getInstance().isLogin()) {
            sb.append("userId=").append(LoginUserManager.getInstance().getCurrentUserId());
            sb.append("&token=").append(LoginUserManager.getInstance().getUserToken());
            sb.append("&version=").append(SysConstant.VERSION_NAME);
        } else {
            sb.append("version=").append(SysConstant.VERSION_NAME);
        }
        return sb.toString();
    }

    public class LqBannerShareInterface {
        @JavascriptInterface
        public void getUserInfoOrLogin() {
            // When the user is not logged in this opens login with request code 20007, and
            // onActivityResult then runs injectUserInfo. When the user is logged in, injection is
            // posted to the app handler at once.
            if (!LoginUserManager.getInstance().isLogin()) {
                openLogin();
            }else {
                YmApp.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        injectUserInfo();
                    }
                });
            }
        }

        @JavascriptInterface
        public void clickShare(String linkJsonStr) {
        }

        @JavascriptInterface
        public void openNative(String dataJson) {
            // The JSON is turned into an app URI by buildUrl and passed to UiNavigation. Malformed
            // JSON, or a missing "schema" or "params" key, raises JSONException, which is only
            // printed here.
            if (!TextUtils.isEmpty(dataJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(dataJson);
                    if (jsonObject != null) {
                        String uri = buildUrl(jsonObject);
                        if (!TextUtils.isEmpty(uri)) {
                            UiNavigation.handlUri(WebViewActivity.this, uri);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void showHints(String hints) {
            // Shows text supplied by the page as a long toast centred on the screen.
            Toast toast = Toast.makeText(getApplicationContext(), hints, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void injectUserInfo() {
        // Falls back to the starting url when the WebView has no current URL yet.
        String currentUrl = webView.getUrl() != null ? webView.getUrl() : url;
        // User data is injected only while the page is on the same host as the starting url and a
        // user is logged in. After a navigation to another host, nothing is sent.
        if (TextUtils.equals(Uri.parse(currentUrl).getHost(), Uri.parse(url).getHost())
                && LoginUserManager.getInstance().isLogin()) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:");
            // The result is a javascript: URL that calls the page's MM.setUser with a JSON object
            // holding userId, token and version.
            sb.append("MM.setUser(");
            JSONObject userInfo = new JSONObject();
            // If a put fails, the exception is ignored and the object is still sent with the
            // fields added so far.
            try {
                userInfo.put("userId", LoginUserManager.getInstance().getCurrentUserId());
                userInfo.put("token", LoginUserManager.getInstance().getUserToken());
                userInfo.put("version", SysConstant.VERSION_NAME);
            } catch (Exception e) {

            }
            sb.append(userInfo.toString());
            sb.append(")");
            webView.loadUrl(sb.toString());
        }
    }

    /**
     * Example: {"schema":"s","params":{"k":"v","e":""}} gives "s?&k=v". Each pair is written with
     * a leading "&", and keys with empty values are left out. An empty schema gives an empty
     * string, which openNative ignores.
     */
    private String buildUrl(JSONObject jsonObject) throws JSONException {
        StringBuilder sb = new StringBuilder("");
        String schema = jsonObject.getString("schema");
        if (!TextUtils.isEmpty(schema)) {
            sb.append(schema);
            JSONObject params = jsonObject.getJSONObject("params");
            if (params != null) {
                sb.append("?");
                Iterator<String> keys = params.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = params.getString(key);
                        if (!TextUtils.isEmpty(value)) {
                            sb.append("&" + key + "=" + value);
                        }
                    }
                }
            }
        }

        return sb.toString();
    }

    private void openLogin() {
        Intent intent = new Intent(this, LogonActivity.class);
        // Request code 20007 is matched in onActivityResult, which then injects the user info into
        // the page.
        startActivityForResult(intent, 20007);
    }

    /**
     * The banner supplies the url, title and button flags. fromWhere is stored next to it in the
     * same bundle.
     */
    public static void startActivity(Context context, Banner banner, int fromWhere) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("banner", banner);
        bundle.putInt("fromWhere", fromWhere);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Plain entry point: no banner, so fromWhere stays 0, and the enroll, consult and share
     * buttons stay off.
     */
    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * 推送跳转
     *
     * @param context
     * @param title
     * @param url
     */
    public static void startActivityFromPush(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // NEW_TASK lets a context that is not an Activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code resumes the action that needed a login: 20007 injection, 8889
        // enrolment, 20003 the consult chat, and 10010 opens MessageActivity. Canceled results do
        // nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 20007) {
                injectUserInfo();
            } else if (requestCode == 8889) {
                EnrollActivity.startActivity(this, banner);
            } else if (requestCode == 20003) {
                PrivateMsgTalkingActivity.startActivity(this, consultUser);
            } else if (requestCode == 10010) {
                MessageActivity.startActivity(this, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        // An activity with no intent finishes before any view is looked up.
        if (intent == null) {
            finish();
            return;
        }

        if (intent != null) {
            extras = intent.getExtras();
        }

        /** 没有 intent extras 时使用 savedInstanceState */
        if (extras == null) {
            extras = savedInstanceState;
        }
        if (extras != null) {
            // A banner in the extras takes priority over the plain url and title keys.
            banner = (Banner) extras.getSerializable("banner");

            /** 通过banner来做处理 */
            if (banner != null) {
                url = banner.getH5Url();
                title = banner.getBannerName();
                consultUser = banner.consultUser;
                hasConsult = banner.hasConsult;
                fromWhere = extras.getInt("fromWhere", 0);
                isEnroll = banner.isEnroll;
                shareInfo = banner.shareInfo;
            } else {
                // Without a banner, hasConsult and isEnroll keep their false defaults.
                url = extras.getString("url");
                title = extras.getString("title");
                fromWhere = extras.getInt("fromWhere", 0);
                shareInfo = (ShareInfo) extras.getSerializable("shareInfo");
            }
        }

        // The WebView and buttons are only set up once a non-empty url exists.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        webView = (WebView) findViewById(R.id.webView);
        titleBar40 = (YmTitleBar) findViewById(R.id.title_bar_webView);
        titleBar40.getRightButton().setVisibility(View.VISIBLE);

        enrollButton = (TextView) findViewById(R.id.tvEnroll);
        consoleButton = (TextView) findViewById(R.id.tvConsole);

        initCloseButton();
        titleBar40.setLeftVisiable(View.VISIBLE);
        // With a consult user and no enrollment, the consult button is shown in red. With both,
        // only the background changes to black, and visibility stays as the layout set it.
        if (hasConsult) {
            if (!isEnroll) {
                consoleButton.setVisibility(View.VISIBLE);
                consoleButton.setBackgroundResource(R.color.red_ff1122);
            } else {
                consoleButton.setBackgroundResource(R.color.black);
            }
        } else {
            consoleButton.setVisibility(View.GONE);
        }
        webView.setDownloadListener(new DownloadStartListener());

        if (isEnroll) {
            enrollButton.setVisibility(View.VISIBLE);
        } else {
            enrollButton.setVisibility(View.GONE);
        }

        enrollButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A user who is not logged in goes to login with code 8889. Enrolment then starts
                // from onActivityResult.
                if (!LoginUserManager.getInstance().isLogin()) {
                    LogonActivity.startActivityForResult(WebViewActivity.this, 8889, 0);
                } else {
                    EnrollActivity.startActivity(WebViewActivity.this, banner);
                }
            }
        });

        consoleButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A user who is not logged in goes to login with code 20003. The chat with
                // consultUser then opens from onActivityResult.
                if (LoginUserManager.getInstance().isLogin()) {
                    PrivateMsgTalkingActivity.startActivity(WebViewActivity.this, consultUser);
                } else {
                    LogonActivity.startActivityForResult(WebViewActivity.this, 20003, 0);
                }
            }
        });

        titleBar40.setBackgroundColor(getResources().getColor(R.color.white));
        titleBar40.setLeftDrawable(R.drawable.back_icon);
        titleBar40.setLeftBtnListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // The back arrow steps back through page history first and closes the activity
                // only on the first page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // The share icon is added only when share data came from the banner or the extras.
        if(shareInfo != null){
            titleBar40.setRightSecondImage(R.drawable.activity_share);
            titleBar40.setRightSecondBtnListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    ShareActivity.startActivity(WebViewActivity.this, shareInfo);
                }
            });
        }
        showRightMore(titleBar40);

        // Runs last because it needs the url, the title bar and the close button set above.
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
