/*
 * Resolves a banner id into a banner screen. The static starters put the id under the
 * "activity_id" extra, onCreate reads it back, and loadBannerById fetches the banner and hands it
 * to UiNavigation. The activity shows no content of its own and finishes in every path: at once
 * when the id is empty, after a failed request, or right after navigating.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.BannerAPi;
import com.bravero.ymctoc.net.http.response.BannerDetailResult;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * 解析跳转来源是banner的跳转链接
 */
public class BannerIntentActivity extends BaseActivity {




    private void navigateToBanner(Banner banner) {
        UiNavigation.startBannerTypeActivity(this, banner);
    }

    private void loadBannerById(String bannerId) {
        BannerAPi.getBannerById(bannerId, new ResponseCallbackImpl(BannerDetailResult.class) {
            @Override
            public Object getContextOrFragment() {
                return BannerIntentActivity.this;
            }

            @Override
            public void onFailed(Throwable error, int failType) {
                BannerIntentActivity.this.finish();
            }

            @Override
            public void onSuccess(Object result) {
                onBannerLoaded((BannerDetailResult) result);
            }

            public void onBannerLoaded(BannerDetailResult bannerResult) {
                if (bannerResult != null && bannerResult.isSucceeded() && bannerResult.getBanner() != null) {
                    navigateToBanner(bannerResult.getBanner());
                }
                // Finishing outside the check means an unsuccessful result or a missing banner
                // also closes the activity, with no screen opened.
                BannerIntentActivity.this.finish();
            }
        });
    }


    public static void startActivity(Context context, String bannerId) {
        // The intent is built on the application object rather than on the caller's context, so
        // any Context can start it.
        Intent intent = new Intent(YmApp.getInstance(), BannerIntentActivity.class);
        intent.putExtra("activity_id", bannerId);
        context.startActivity(intent);
    }


    public static void startActivityFromPush(Context context, String bannerId) {
        Intent intent = new Intent(YmApp.getInstance(), BannerIntentActivity.class);
        intent.putExtra("activity_id", bannerId);
        // Android requires FLAG_ACTIVITY_NEW_TASK when the starting context is not an Activity, as
        // with a push handler; this is the only difference from startActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        // Intent extras take the place of any saved state, so a recreated activity still reads the
        // id from the intent. The empty Bundle default only covers a null intent; non-null intent
        // without extras falls back to savedInstanceState.
        if (bundle != null) {
            savedInstanceState = bundle;
        }
        String bannerId = "";
        if (savedInstanceState != null) {
            String activityId = savedInstanceState.getString("activity_id");
            bannerId = activityId;
        }
        if (TextUtils.isEmpty(bannerId)) {
            finish();
        } else {
            loadBannerById(bannerId);
        }
    }


}
