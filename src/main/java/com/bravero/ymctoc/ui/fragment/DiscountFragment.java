/*
 * Shows one discount stage's products in a pull-to-refresh list whose header holds the stage
 * description and a countdown. Products handed in through getInstance are shown straight away when
 * the view is first built; otherwise they are requested from DiscountApis by the stage id, or "0"
 * when there is no stage. A response updates the stage, the adapter and the countdown. Stage
 * changes, an empty stage list and countdown expiry are handed back to the host
 * DiscountStageActivity through refreshPage. Pull down re-requests the same stage, and pull up
 * asks the activity to switch to the next stage.
 */
package com.bravero.ymctoc.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.eventbus.DiscountRemindEvent;
import com.bravero.ymctoc.liequnet.api.DiscountApis;
import com.bravero.ymctoc.net.http.response.DiscountProductsResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.DiscountStage;
import com.bravero.ymctoc.ui.activity.DiscountStageActivity;
import com.bravero.ymctoc.ui.adapter.DiscountStageAdapter;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.utility.DiscountCountDownTimer;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiscountFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2{

    /**
     * Preloaded list from getInstance, read only by loadContent when the view is built.
     */
    private List<BaseProduct> products;

    /**
     * Current stage; its id drives every request and next-stage switch, and updateStages swaps it
     * for the fresh copy with the same id.
     */
    private DiscountStage stage;

    private int stageCount;

    private boolean needReload;

    /**
     * At most one timer is kept here; it is cancelled before a new one replaces it and again in
     * onDestroy.
     */
    private DiscountCountDownTimer countDownTimer;

    private TextView countdownTipView;

    private TextView descView;

    private TextView hourView;

    private TextView minutesView;

    private TextView secondsView;

    /**
     * Kept across onCreateView calls so the list and its data survive while the fragment is off
     * screen.
     */
    private View rootView;

    private PullToRefreshListView refreshListView;

    private ListView listView;

    private View headerView;

    private NetErrorView networkErrorView;

    private DiscountStageAdapter stageAdapter;

    /**
     * Host activity, cast in onCreateView; network callbacks and listeners call back into it.
     */
    private DiscountStageActivity stageActivity;

    /**
     * Replaces the current stage with the matching entry from the server list, then asks the host
     * to rebuild the page if there is no stage or the host reports the stages changed. Example:
     * current id "5" and ids ["4","5","6"] gives stage = the fresh "5" entry, the loop stops at
     * index 1, and stageCount = 3.
     */
    private void updateStages(ArrayList<DiscountStage> stages) {
        stageCount = stages.size();
        for (int i = 0; i < stageCount; i++) {
            DiscountStage data = stages.get(i);
            if (stage != null && stage.getId().equals(data.getId())) {
                stage = data;//记录与当前优惠阶段id相等的优惠阶段数据
                break;
            }
        }
        // With no current stage nothing can be matched, so the whole page is reloaded instead.
        if (stage == null){
            stageActivity.refreshPage();
        }else{
            if(stages!=null && stageActivity.isStagedChanged(stages)){
                // 请求数据的时候发现本地的优惠信息的阶段信息变化了。
                stageActivity.refreshPage();
            }
        }
    }

    /**
     * Without a stage there is no header or countdown to fill, so the list is left as it is.
     */
    private void showProducts(List<BaseProduct> products) {
        if (stage == null){
            return;
        }
        refreshListView.setVisibility(View.VISIBLE);
        refreshListView.getRefreshableView().setDivider(null);
        networkErrorView.setVisibility(View.GONE);

        stageAdapter.setData(products);
        // A positive remaining time picks the end_of_distance label; zero or less picks
        // begin_of_distance.
        countdownTipView.setText(stage.getTimeRemain() > 0 ? R.string.end_of_distance : R.string.begin_of_distance);
        descView.setText(stage.getDesc());
        //倒计时
        if (countDownTimer != null){
            // Cancelling first stops an old timer from writing into the same hour, minute and
            // second views.
            countDownTimer.cancel();
        }
        // With zero remaining time no timer starts, so the time views keep whatever text they had.
        if (stage.getTimeRemain() != 0){
            countDownTimer = new DiscountCountDownTimer(stage.getTimeRemain());
            countDownTimer.setOnCountDownListener(new DiscountCountDownTimer.OnCountDownListener() {
                @Override
                public void onCountDown(String hours, String minutes, String seconds) {
                    hourView.setText(hours);
                    minutesView.setText(minutes);
                    secondsView.setText(seconds);
                }

                @Override
                public void onCountDownFinished() {
                    // Clearing the field means a later showProducts or onDestroy won't cancel a
                    // spent timer.
                    if(countDownTimer!=null){
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    //倒计时结束，则刷新阶段
                    stageActivity.refreshPage();
                }
            });
            countDownTimer.start();
        }
    }

    /**
     * The values go into fields, not the arguments bundle, so they are lost if Android recreates
     * the fragment through its no-argument constructor.
     */
    public static DiscountFragment getInstance(DiscountStage stage, int stageCount, List<BaseProduct> products){
        DiscountFragment discountFragment = new DiscountFragment();
        discountFragment.stage = stage;
        discountFragment.stageCount = stageCount;
        discountFragment.products = products;
        return discountFragment;
    }

    /**
     * A non-empty preloaded list is shown without a network call; null or empty triggers a
     * request.
     */
    private void loadContent() {
        if (products != null && !products.isEmpty()){
            showProducts(products);
        }else{
            requestProducts();
        }
    }

    private void requestProducts() {
       // Results whose isSucceeded is false are dropped with no error view; only onFailed shows
       // the network error view.
       DiscountApis.requestStageGoods(stage == null ? "0" : stage.getId(), new ResponseCallbackImpl(DiscountProductsResult.class) {
            @Override
            public Object getContextOrFragment() {
                return DiscountFragment.this;
            }

            public void onProductsLoaded(DiscountProductsResult discountProductsResult) {
                if(discountProductsResult!=null && discountProductsResult.isSucceeded()){
                    // An empty or null stage list means the stage data is no longer valid, so the
                    // host reloads the page.
                    if (discountProductsResult.getDiscountStages()!=null && !discountProductsResult.getDiscountStages().isEmpty()){
                        updateStages(discountProductsResult.getDiscountStages());
                        showProducts(discountProductsResult.getProducts());
                        if(stageActivity!=null){
                            stageActivity.showOrHiddenSellerEnroll(discountProductsResult.isEnrollFlag());
                        }
                    }else{
                        stageActivity.refreshPage();
                    }
                }
            }

            @Override
            public void onSuccess(Object object) {
                onProductsLoaded((DiscountProductsResult) object);
            }

            @Override
            public void onFailed(Throwable throwable, int code) {
                refreshListView.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.VISIBLE);
            }

           @Override
           public void onFinish() {
               super.onFinish();
               // Ends the pull indicator and the host's loading progress, with the work queued on
               // the app handler.
               YmApp.getHandler().post(new Runnable() {
                   @Override
                   public void run() {
                       refreshListView.onRefreshComplete();
                       if(stageActivity!=null){
                           stageActivity.hideLoadingProgress();
                       }
                   }
               });
           }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册事件总线
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        stageActivity = (DiscountStageActivity) getActivity();
        // The cached root is reused on later calls; it is only inflated again when missing or when
        // needReload is set, which is then cleared.
        if (rootView == null || needReload) {
            if (needReload){
                needReload = false;
            }
            rootView = inflater.inflate(R.layout.fragment_discount, null);
            initViews();

            loadContent();
        }
        return rootView;
    }

    private void initViews() {
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        listView.setSelection(0);
        stageAdapter = new DiscountStageAdapter(stageActivity);
        listView.setAdapter(stageAdapter);
        //头部
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_discount, null);
        countdownTipView = (TextView) headerView.findViewById(R.id.tv_countdown_tip);
        descView = (TextView) headerView.findViewById(R.id.tv_discount_desc);
        hourView = (TextView) headerView.findViewById(R.id.tv_hour);
        minutesView = (TextView) headerView.findViewById(R.id.tv_minutes);
        secondsView = (TextView) headerView.findViewById(R.id.tv_seconds);
        listView.addHeaderView(headerView);
        networkErrorView = (NetErrorView) rootView.findViewById(R.id.network_error_view);
        // Retrying after a network error shows the host's loading progress and repeats the same
        // stage request.
        networkErrorView.setOnNetWorkErrorRefreshListener(new NetErrorView.OnNetWorkErrorRefreshListener() {
            @Override
            public void onRefresh() {
                stageActivity.showLoadingProgress();
                requestProducts();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            // The kept rootView must be detached from its old container, because a view that still
            // has a parent can't be added to the new one on the next onCreateView.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestProducts();
    }

    /**
     * Pull up loads no more items; it asks the host to move past the current stage id.
     */
    @Override
    public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
        stageActivity.switchNextStage(stage == null ? "0" : stage.getId());
        // Posted so the refresh indicator resets after the refresh callback returns, not while it
        // is still being entered.
        refreshListView.post(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        });
    }

    @Subscribe
    public void onRemindEvent(DiscountRemindEvent event) {
        stageAdapter.setOrCancelRemind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume because the host's stage list may have changed while the
        // fragment was away.
        updateRefreshMode();
    }


    private void updateRefreshMode() {

        // Stages other than the last allow both pull directions, and all three footer labels read
        // as a switch-stage prompt; the last stage allows only pull down.
        if(!stageActivity.isLastState(stage == null ? "0" : stage.getId())){
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            refreshListView.getFooterLayout().setPullLabel(getString(R.string.pull_up_release_switch_stage));
            refreshListView.getFooterLayout().setRefreshingLabel(getString(R.string.pull_up_release_switch_stage));
            refreshListView.getFooterLayout().setReleaseLabel(getString(R.string.pull_up_release_switch_stage));
        }else {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
}
