/*
 * Shows the app name with its version, opens the service agreement in a web view, and runs an
 * update check when the version row is tapped. The check is static, so any activity can start it.
 * It asks the version API for an update type and then shows nothing, a toast, an optional update
 * dialog or a forced update dialog. Both dialogs hand off to goToMarket, which tries a market
 * details link, then one fixed store app, then the server-supplied URL in a browser.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.VersionApis;
import com.bravero.ymctoc.net.http.response.VersionResult;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmToastUtils;

/**
 * 关于我们
 */
public class AboutBraveroActivity extends BaseActivity {

    private YmTitleBar titleBar;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_bravero);
        versionText = (TextView) findViewById(R.id.about_version_text);
        // App name and version are joined with no separator, so any spacing must come from the
        // string resource or the version constant.
        versionText.setText(getString(R.string.app_name)+ SysConstant.VERSION_NAME);
        initTitleBar();

        findViewById(R.id.liequ_policy).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
            WebViewActivity.startActivity(AboutBraveroActivity.this,
                    getString(R.string.liequ_lic), getString(R.string.url_service_agreement));
            }
        });

        findViewById(R.id.about_version_update).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Passes this activity, so an up-to-date result also produces a toast here,
                // because of the instanceof check in checkUpdate.
                checkUpdate(AboutBraveroActivity.this);
            }
        });
    }

    private void initTitleBar() {
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        showRightMore(titleBar);
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setRightVisible(View.VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });
    }

    /**
     * Results arrive asynchronously through the callback, which captures activity, and every toast
     * or dialog is shown against it. A failed request is ignored, as is a result that is not
     * marked succeeded or has an update type other than 0, 1 or 2.
     */
    public static void checkUpdate(final Activity activity) {
        // A finishing activity sends no request, so this call shows nothing for it.
        if (activity.isFinishing())
            return;
        VersionApis.checkVersion(new ResponseCallbackImpl(VersionResult.class) {
            @Override
            public void onFailed(Throwable e, int errorCode) {
            }

            @Override
            public void onSuccess(Object obj) {
                handleVersionResult((VersionResult) obj);
            }

            // update type: 0 = up to date, 1 = optional update, 2 = forced update
            public void handleVersionResult(final VersionResult checkVersionResult) {
                if (checkVersionResult.isSucceeded()) {
                    if (checkVersionResult.getUpdateType() == 0) {
                        // Only the About screen reports that the app is up to date; any other
                        // caller stays silent in this case.
                        if (activity instanceof AboutBraveroActivity)
                            YmToastUtils.showToast(activity, "当前已是最新版本");
                    } else if (checkVersionResult.getUpdateType() == 1) {
                        // Both a download URL and a server message are required; if either is
                        // empty, no dialog is shown even though an update is available.
                        if (!TextUtils.isEmpty(checkVersionResult.url) && !TextUtils.isEmpty(checkVersionResult.serverMsg)) {
                            DialogUtils.showDialogGravity(activity, activity.getString(R.string.update_hint),
                                    checkVersionResult.getServerMsg(),
                                    activity.getString(R.string.update_reject),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, activity.getString(R.string.update_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String url = checkVersionResult.url;
                                            goToMarket(activity, url);
                                        }
                                    });
                        }
                    } else if (checkVersionResult.getUpdateType() == 2) {
                        if (!TextUtils.isEmpty(checkVersionResult.url) && !TextUtils.isEmpty(checkVersionResult.serverMsg)) {
                            // Forced update has a single confirm button, and the returned dialog
                            // is made non-cancelable so back presses or outside touches cannot
                            // close it.
                            DialogUtils.showDialog(activity, activity.getString(R.string.update_hint), checkVersionResult.getServerMsg(),
                                    activity.getString(R.string.force_update_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String url = checkVersionResult.url;
                                            goToMarket(activity, url);
                                            // The process ends right after the launch attempt,
                                            // even when nothing opened, for example when url is
                                            // null and no store app is present.
                                            System.exit(0);
                                        }
                                    }).setCancelable(false);
                        }
                    }
                }
            }

            @Override
            public Object getContextOrFragment() {
                return activity;
            }
        });
    }

    /**
     * Opens the detail screen of one specific store app by explicit package and class name. If
     * that app is not installed, startActivity throws ActivityNotFoundException, which goToMarket
     * catches so it can move on to its last fallback.
     */
    public static void goToLeTVStoreDetail(Context context, String packageName) {
        Intent mIntent = new Intent();
        mIntent.setClassName("com.letv.app.appstore",
                "com.letv.app.appstore.appmodule.details.DetailsActivity");
        mIntent.setAction("com.letv.app.appstore.appdetailactivity");
        mIntent.putExtra("packageName", packageName);
        context.startActivity(mIntent);
    }

    /**
     * Tries three targets in order: a market details URI for this app's hard-coded package, the
     * fixed store app above, then a browser on url. The url argument is used only by the last
     * step, so a null url means nothing opens when the first two fail.
     */
    public static void goToMarket(Context context, String url) {
        Uri uri = Uri.parse("market://details?id="
                + "com.bravero.ymctoc");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

            // if there is no Google Play Store available in the device
            // try乐视
            try {
                goToLeTVStoreDetail(context, "com.bravero.ymctoc");
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                if (url != null) {
                    if ((!url.startsWith("http://") && !url.startsWith("https://"))) {
                        // if there is no protocol prefix then we need to
                        // supply one
                        url = "http://" + url;
                    }
                    Intent pageIntend = new Intent(Intent.ACTION_VIEW);
                    pageIntend
                            .setData(Uri.parse(url));
                    // FLAG_ACTIVITY_NEW_TASK is necessary for Intent to start
                    // outside of Activity
                    pageIntend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Started from the application object rather than the passed context, which is
                    // why the new-task flag above is needed.
                    YmApp.getInstance().startActivity(pageIntend);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
