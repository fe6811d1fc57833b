/*
 * Shows the discount stages as ViewPager pages, one DiscountFragment per stage, with a tab strip
 * when there is more than one stage. onCreate binds the views, reads an optional product from the
 * intent and calls requestStages. A successful result is passed to onProductsLoaded, which removes
 * the old fragments, rebuilds stageItems and installs a fresh StagePagerAdapter. That adapter
 * records each fragment it creates in fragments, so the next load can remove them. The remind and
 * enroll buttons need at least one loaded stage and a logged-in user; a login started by either
 * button repeats the click in onActivityResult.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.eventbus.DiscountRemindEvent;
import com.bravero.ymctoc.liequnet.api.DiscountApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.DiscountProductsResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.DiscountStage;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.fragment.DiscountFragment;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.ui.widget.slidingtab.OnTabSelectListener;
import com.bravero.ymctoc.ui.widget.slidingtab.SlidingTabLayout;
import com.bravero.ymsdk.net.HttpManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 抢购活动页
 */
public class DiscountStageActivity extends BaseActivity implements OnTabSelectListener {
    
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    private NetErrorView netErrorView;
    /**
     * Each load outcome shows exactly one of contentView, netErrorView and emptyView and hides the
     * other two.
     */
    private View emptyView;
    private View contentView;
    private ImageView remindView;
    private TextView sellerEnrollView;
    private PopupWindow remindPopup;

    /**
     * 不限制尺寸的测量方式
     */
    int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    /**
     * Every fragment the adapter creates is appended here, so clearFragments can remove them from
     * the FragmentManager before the pager is rebuilt.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Holds one entry per stage from the last successful load. The adapter's count and titles and
     * the header button guards all read this list.
     */
    private List<StageItem> stageItems = new ArrayList<StageItem>();
    private StagePagerAdapter stagePagerAdapter;
    /**
     * Static, so the 1000 ms throttle in refreshPage is shared by every instance of this activity.
     */
    private static long lastRefreshTime = 0L;
    private BaseProduct selectedProduct;
    /**
     * Filled from the first stage's activity id only when the remind button is clicked.
     */
    String activityId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        initViews();
        loadProductFromIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored. This includes a login that was abandoned, so
        // the button click is not repeated.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 20008) {
            EventBus.getDefault().post(new DiscountRemindEvent());
        } else if (requestCode == 20010){
            remindView.performClick();
        } else if (requestCode == 20011) {
            sellerEnrollView.performClick();
        }
    }

    private void loadProductFromIntent() {
        Intent intent = getIntent();
        // Null when the activity was started by startActivity(Context) or startActivityFromPush,
        // because neither puts a product into the intent.
        selectedProduct = (BaseProduct) intent.getSerializableExtra("product_obj");
        requestStages();
    }

    private void requestStages() {
        // Cancels any request still pending for this activity before starting a new one, so
        // repeated refreshes do not stack.
        HttpManager.cancelRequests(this, true);
        showLoadingProgress();
        DiscountApis.requestStageGoods(new ResponseCallbackImpl(DiscountProductsResult.class) {

            @Override
            public Object getContextOrFragment() {
                // Returns the same object that is passed to cancelRequests above.
                return DiscountStageActivity.this;
            }

            @Override
            public void onSuccess(Object object) {
                onProductsResult((DiscountProductsResult) object);
            }

            @Override
            public void onFailed(Throwable throwable, int code) {
                // The error view's refresh listener, set in initViews, calls requestStages again.
                contentView.setVisibility(View.GONE);
                netErrorView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the progress shown at the start of requestStages.
                hideLoadingProgress();
            }

            public void onProductsResult(DiscountProductsResult result) {
                // A null or unsuccessful result gets the same error view as a network failure.
                if (null == result || !result.isSucceeded()) {
                    contentView.setVisibility(View.GONE);
                    netErrorView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    onProductsLoaded(result);
                }
            }

        });
    }

    private void onProductsLoaded(DiscountProductsResult result) {
        // Removes the fragments of the previous load. When any fragments exist, this also empties
        // stageItems.
        clearFragments();

        showOrHiddenSellerEnroll(result.isEnrollFlag());

        // Sets the old adapter's count to zero before the new adapter replaces it.
        if (stagePagerAdapter != null) {
            stageItems.clear();
            stagePagerAdapter.notifyDataSetChanged();
        }
        if (null != result.getDiscountStages() && !result.getDiscountStages().isEmpty()) {
            contentView.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            stageItems.clear();
            for (int i = 0; i < result.getDiscountStages().size(); i++) {
                // The result carries a single product list, and only the first stage receives it.
                // Every later stage gets null products.
                ArrayList<BaseProduct> products = result.getProducts();
                DiscountStage stage = result.getDiscountStages().get(i);
                StageItem item = new StageItem(stage);
                if (i == 0) {
                    // Matching relies on BaseProduct.equals, and selectedProduct is replaced by
                    // the equal instance from the list. Example: in [S1, S2, A, B] where S marks
                    // SUPER_STAR and B is selected, B is removed to leave [S1, S2, A]. The loop
                    // stops at j=2 (A) and inserts B there, giving [S1, S2, B, A].
                    if (selectedProduct != null && products.contains(selectedProduct)) {
                        selectedProduct = products.get(products.indexOf(selectedProduct));
                        products.remove(selectedProduct);
                        // 将选中的商品放在第一个非 SUPER_STAR 商品之前
                        for (int j = 0; j < products.size(); j++) {
                            ProductDiscountInfo.DiscountProductType type = products.get(j).getProductDiscountInfo().getDiscountProductType();
                            if (type != ProductDiscountInfo.DiscountProductType.SUPER_STAR) {
                                products.add(j, selectedProduct);
                                break;
                            }
                        }
                    }
                    item.setProducts(products);
                } else {
                    item.setProducts(null);
                }
                stageItems.add(item);
            }
            // A new adapter is built on every load. Its item ids come from the new StageItem
            // objects, so the pages get new fragments.
            stagePagerAdapter = new StagePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(stagePagerAdapter);

            // A single stage is shown without the tab strip.
            if (stageItems.size() > 1) {
                slidingTabLayout.setVisibility(View.VISIBLE);
                slidingTabLayout.setViewPager(viewPager);
                slidingTabLayout.setCurrentTab(0);
                slidingTabLayout.notifyDataSetChanged();
            } else {
                slidingTabLayout.setVisibility(View.GONE);
            }
        } else {
            contentView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Must run after setContentView in onCreate, because every lookup here reads the inflated
     * layout.
     */
    private void initViews() {
        initActionViews();
        contentView = findViewById(R.id.ll_content);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab_layout);
        slidingTabLayout.setOnTabSelectListener(this);

        netErrorView = (NetErrorView) findViewById(R.id.network_error_view);
        netErrorView.setOnNetWorkErrorRefreshListener(new NetErrorView.OnNetWorkErrorRefreshListener() {
            @Override
            public void onRefresh() {
                requestStages();
            }
        });
        emptyView = findViewById(R.id.rl_empty);
    }

    private void initActionViews() {
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        remindView = (ImageView) findViewById(R.id.iv_remind);
        sellerEnrollView = (TextView) findViewById(R.id.tv_seller_enroll);

        backView.setOnClickListener(clickListener);
        remindView.setOnClickListener(clickListener);
        sellerEnrollView.setOnClickListener(clickListener);
    }

    /**
     * Set up as a field initializer, so it already exists when initActionViews attaches it during
     * onCreate.
     */
    NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_remind:
                    // Remind and enroll share the same guards: a toast when no stage has loaded,
                    // and a login screen when the user is not logged in. The login result is
                    // routed back through onActivityResult.
                    if (stageItems == null || stageItems.isEmpty()){
                        showToast("当前没有活动");
                        break;
                    }
                    if (!LoginUserManager.getInstance().isLogin()){
                        LogonActivity.startActivityForResult(DiscountStageActivity.this, 20010, -1);
                        break;
                    }
                    if (!stageItems.isEmpty()){
                        // The activity id always comes from the first stage, whichever tab is
                        // showing.
                        activityId = stageItems.get(0).getStage().getActivityId();
                    }
                    MyDiscountRemindActivity.startActivity(DiscountStageActivity.this, activityId);
                    break;
                case R.id.tv_seller_enroll:
                    if (stageItems == null || stageItems.isEmpty()){
                        showToast("当前没有活动");
                        break;
                    }
                    if (!LoginUserManager.getInstance().isLogin()){
                        LogonActivity.startActivityForResult(DiscountStageActivity.this, 20011, -1);
                        break;
                    }
                    // As with remind, enroll uses the first stage's activity id.
                    EnrollActivity.startActivity(DiscountStageActivity.this, stageItems.get(0).getStage().getActivityId());
                    break;
            }
        }
    };

    /**
     * Reselecting a tab needs no action in this activity.
     */
    @Override
    public void onTabReselect(int position) {
        
    }

    /**
     * Selecting a tab needs no action in this activity.
     */
    @Override
    public void onTabSelect(int position) {
        
    }

    /**
     * Pairs one stage with its product list, which is non-null only for the first stage.
     */
    class StageItem {

        private List<BaseProduct> products;

        private final DiscountStage stage;

        StageItem(DiscountStage stage) {
            this.stage = stage;
        }

        Fragment createFragment() {
            // stageItems.size() is read when the adapter asks for the page, so the fragment gets
            // the stage count as it stands then.
            return DiscountFragment.getInstance(stage, stageItems.size(), products);
        }

        public void setProducts(List<BaseProduct> products) {
            this.products = products;
        }

        DiscountStage getStage() {
            return stage;
        }
    }
    
    /**
     * Supplies pages and tab texts straight from stageItems.
     */
    private class StagePagerAdapter extends FragmentPagerAdapter
            implements SlidingTabLayout.TextTabProvider {

        public StagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Returns null when there are no stages. Otherwise it records the new fragment for
            // clearFragments.
            if (stageItems.size() != 0) {
                fragment = stageItems.get(position).createFragment();
                fragments.add(fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return stageItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getStage(position).getName();
        }


        @Override
        public long getItemId(int position) {
            // StageItem does not override hashCode, so each object has its own identity-based id.
            // The items created by a reload therefore do not reuse the ids of the previous items.
            return stageItems.get(position).hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public String getTimeText(int position) {
            // A positive timeRemain shows the discount_on text. Zero or a negative value shows
            // discount_will_begin.
            return (getStage(position).getTimeRemain() > 0)
                    ? getString(R.string.discount_on)
                    : getString(R.string.discount_will_begin);
        }

        @Override
        public String getStatusText(int position) {
            // The status text is the same stage name used for the page title.
            return getStage(position).getName();
        }

        private DiscountStage getStage(int position) {
            return stageItems.get(position).getStage();
        }
    }

    /**
     * Concatenates each stage's id and status, using "" for a null status. Example: ids "1" and
     * "2" with statuses "A" and null give "1A2". An empty list gives "".
     */
    private String currentStageKey() {
        String key = "";
        if (null != stageItems && !stageItems.isEmpty()) {
            StringBuilder sb = new StringBuilder("");
            for (StageItem stageItem : stageItems) {
                DiscountStage stage = stageItem.getStage();
                sb.append(stage.getId()).append(stage.getStatus() == null ? "" : stage.getStatus());
            }
            key = sb.toString();
        }
        return key;
    }

    /**
     * Builds the same kind of key as currentStageKey, from a given list, so the two can be
     * compared in isStagedChanged.
     */
    private String buildStageKey(List<DiscountStage> stages) {
        String key = "";
        if (null != stages && !stages.isEmpty()) {
            StringBuilder sb = new StringBuilder("");
            for (DiscountStage stage : stages) {
                sb.append(stage.getId()).append(stage.getStatus() == null ? "" : stage.getStatus());
            }
            key = sb.toString();
        }
        return key;
    }

    public static void startActivity(Context context) {
        startActivity(context, null);
    }

    /**
     * A null product is allowed and leads to no reordering in onProductsLoaded.
     */
    public static void startActivity(Context context, BaseProduct product) {
        Intent intent = new Intent(context, DiscountStageActivity.class);
        intent.putExtra("product_obj", product);
        context.startActivity(intent);
    }

    public static void startActivityFromPush(Context context) {
        Intent intent = new Intent(context, DiscountStageActivity.class);
        // NEW_TASK is required when an Activity is started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean isStagedChanged(List<DiscountStage> stages) {
        // A null or empty list builds "", so it counts as unchanged when no stages are loaded.
        return !currentStageKey().equals(buildStageKey(stages));
    }
    
    public void clearFragments() {
        // Does nothing until the adapter has created at least one fragment.
        if (!fragments.isEmpty() && null != getSupportFragmentManager()) {
            FragmentTransaction mCurTransaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                if (null != mCurTransaction && null != fragment) {
                    mCurTransaction.remove(fragment);
                }
            }
            // Removes all recorded fragments in one transaction. commitAllowingStateLoss avoids
            // the exception a plain commit throws after the state has been saved.
            mCurTransaction.commitAllowingStateLoss();

            // Applies the removal immediately, before the new adapter adds fragments for the new
            // stages.
            getSupportFragmentManager().executePendingTransactions();
            fragments.clear();
            stageItems.clear();
        }
    }

    public void refreshPage() {
        long currentTime = System.currentTimeMillis();
        // The timestamp is updated on every call, including skipped ones. Example: calls at 1500,
        // 2000 and 2600 ms run, skip and skip, because each gap to the previous call is at most
        // 1000 ms.
        if (currentTime - lastRefreshTime > 1000) {
            requestStages();
        }
        lastRefreshTime = currentTime;
    }

    /**
     * Returns true only when the id matches the last stage. Example: with 3 stages, the third id
     * gives index 2 == len-1, so the result is true. An unknown id gives -1, which equals len-1
     * only when the list is empty.
     */
    public synchronized boolean isLastState(String currentStageId) {
        boolean isLast = false;
        int len = stageItems.size();
        int index = -1;

        for (int i = 0; i < len; i++) {
            if (currentStageId.equals(stageItems.get(i).getStage().getId())) {
                index = i;
                break;
            }
        }
        if (index == len - 1) {
            isLast = true;
        }
        return isLast;
    }

    public void switchNextStage(String currentStageId) {
        if (!isLastState(currentStageId)) {
            // Moves one page forward from the pager's current item, whichever page that is.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    public void showOrHiddenSellerEnroll(boolean isShow) {
        sellerEnrollView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Dismisses the tip only if it is still on screen.
            if (remindPopup != null && remindPopup.isShowing()) {
                remindPopup.dismiss();
            }
        }
    };

    public void showRemindSuccessTip() {
        ImageView popView = new ImageView(this);
        // Chooses between two tip images depending on whether the enroll button is shown.
        if (sellerEnrollView.getVisibility() == View.VISIBLE) {
            popView.setImageResource(R.drawable.remind_success_tip);
        } else {
            popView.setImageResource(R.drawable.remind_success_tip_2);
        }
        popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measuring with UNSPECIFIED gives the image's natural size, which the popup then uses as
        // its width and height.
        popView.measure(unspecifiedSpec, unspecifiedSpec);
        int width = popView.getMeasuredWidth();
        int height = popView.getMeasuredHeight();

        remindPopup = new PopupWindow(popView, width, height);
        remindPopup.setFocusable(true);
        remindPopup.setOutsideTouchable(true);
        // Setting a background drawable lets the outside-touch setting dismiss the popup.
        remindPopup.setBackgroundDrawable(new BitmapDrawable());
        if (sellerEnrollView.getVisibility() == View.VISIBLE) {
            // Centres the popup under remindView. Example: a 200 px tip over a 60 px icon gives
            // xoff 70, so the tip starts 70 px left of the icon's left edge. The negative vertical
            // offset lifts the tip by px25.
            int xoff = (popView.getMeasuredWidth() / 2) - (remindView.getWidth() / 2);
            remindPopup.showAsDropDown(remindView, -xoff, -getResources().getDimensionPixelSize(R.dimen.px25));
        } else {
            remindPopup.showAsDropDown(remindView, 0, -getResources().getDimensionPixelSize(R.dimen.px25));
        }
        remindPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 3000 毫秒后自动消失, 隐藏后移除消息
                YmApp.getHandler().removeCallbacks(dismissRunnable);
            }

        });
        // Schedules the automatic dismissal on the handler returned by YmApp.getHandler().
        YmApp.getHandler().postDelayed(dismissRunnable, 3000);
    }

}
