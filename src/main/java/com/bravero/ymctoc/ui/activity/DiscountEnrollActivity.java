/*
 * Hosts an enrollment screen for a product reached either from a discount activity or from a
 * banner, and shows a browse-only or an editable fragment depending on the product's state. Both
 * startActivity variants launch with request code 8888. onCreate reads the extras, returns early
 * if readIntentExtras finished the activity, then sets up the title bar and the fragment. The
 * public fields and getters expose the launch data to other code, and a date picked in
 * DiscountDateSelectedActivity comes back through onActivityResult into the edit fragment.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.DiscountActivity;
import com.bravero.ymctoc.net.model.ExerciseProduct;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.fragment.BaseFragment;
import com.bravero.ymctoc.ui.fragment.DiscountEnrollBrowserFragment;
import com.bravero.ymctoc.ui.fragment.DiscountEnrollEditFragment;
import com.bravero.ymctoc.ui.widget.YmTitleBar;

public class DiscountEnrollActivity extends BaseActivity {

    private YmTitleBar titleBar;
    public DiscountActivity mDiscountActivity;
    public Banner mBanner;
    public ExerciseProduct mProduct;

    private BaseFragment contentFragment;

    private void readIntentExtras() {

        mDiscountActivity = (DiscountActivity) getIntent().getSerializableExtra("activity_id");
        mProduct = (ExerciseProduct) getIntent().getSerializableExtra("product_obj");
        mBanner = (Banner) getIntent().getSerializableExtra("banner");

        // The screen stays open whenever a product is present, or when both a discount activity
        // and a banner are present. E.g. a banner with a null product finishes the screen, while a
        // product with neither source carries on.
        if ((mDiscountActivity == null || mBanner == null) && mProduct == null) {
            finish();
            showToast("商品或活动不存在");
        }
    }

    private void initViews() {
        initTitleBar();
        initReserved();
    }

    private void initReserved() {
    }

    private void initTitleBar() {
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        titleBar.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mDiscountActivity != null && !TextUtils.isEmpty(mDiscountActivity.getRuleUrl())) {
                    WebViewActivity.startActivity(DiscountEnrollActivity.this, "", mDiscountActivity.getRuleUrl());
                }
            }
        });
    }

    private void showContentFragment() {
        if (mBanner != null) {
            // Banner launches get the enroll title here; setTitleText changes the title only for
            // discount-activity launches.
            titleBar.setTitle(R.string.common_enroll);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ExerciseProduct.ExerciseProductState state = mProduct.getState();
        // REFUSED_BY_PRICE, ENROLL and SUCESS_EXERCISE get the browse fragment; any other state,
        // including null, gets the edit fragment.
        if (state == ExerciseProduct.ExerciseProductState.REFUSED_BY_PRICE
                || state == ExerciseProduct.ExerciseProductState.ENROLL
                || state == ExerciseProduct.ExerciseProductState.SUCESS_EXERCISE) {
            contentFragment = new DiscountEnrollBrowserFragment();
        } else {
            contentFragment = new DiscountEnrollEditFragment();
        }
        ft.replace(R.id.fl_container, contentFragment);
        ft.commit();
    }

    public static void startActivity(BaseActivity activity, Banner banner, ExerciseProduct product) {
        Intent intent = new Intent(activity, DiscountEnrollActivity.class);
        intent.putExtra("banner", banner);
        intent.putExtra("product_obj", product);
        activity.startActivityForResult(intent, 8888);
    }

    public static void startActivity(BaseActivity activity, DiscountActivity discountActivity, ExerciseProduct product) {
        Intent intent = new Intent(activity, DiscountEnrollActivity.class);
        intent.putExtra("activity_id", discountActivity);
        intent.putExtra("product_obj", product);
        activity.startActivityForResult(intent, 8888);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discount_enroll);

        readIntentExtras();
        // isFinishing is true once readIntentExtras has called finish, so the views and fragment
        // are skipped when data is missing.
        if (isFinishing()) {
            return;
        }
        initViews();
        showContentFragment();
    }

    public void setTitleText(int id) {
        if (mDiscountActivity != null) {
            titleBar.setTitle(id);
        }
    }

    public boolean isFromBanner() {
        return mBanner != null;
    }

    /**
     * A banner's discount takes precedence over the activity's; returns 0 when neither is present.
     */
    public int getPercentDiscount() {
        if (mBanner != null) {
            return mBanner.getPercentDiscount();
        } else if (mDiscountActivity != null){
            return mDiscountActivity.getPercentDiscount();
        } else return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancel, are ignored.
        if (resultCode != RESULT_OK)
            return;
        // 20009 is the code DiscountDateSelectedActivity.startActivity uses. Its "date_str"
        // reaches the fragment only when it is non-empty and the current fragment is the edit one.
        if (requestCode == 20009) {
            String dateStr = data.getStringExtra("date_str");
            if (!com.bravero.ymsdk.net.utils.TextUtils.isEmpty(dateStr) && contentFragment != null && contentFragment instanceof DiscountEnrollEditFragment) {
                ((DiscountEnrollEditFragment) contentFragment).setTextDate(dateStr);
            }
        }
    }
}
