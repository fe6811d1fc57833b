/*
 * Shows a product's ratings in a pull-to-refresh list, loaded page by page from OrderRateApis.
 * loadRateList asks for pageSize items starting at offset, and its callback appends them to the
 * evaluates list that RateAdapter reads directly, then calls notifyDataSetChanged. Pull-down, the
 * network error view's retry and the first processLogic call all reload from offset 0. Pull-up,
 * and a scroll listener that fires near the end of the list, request the next page. The loading
 * flag stops the scroll-triggered preload from sending a second request while one is pending.
 */
package com.bravero.ymctoc.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.OrderRateApis;
import com.bravero.ymctoc.net.http.response.EvaluatesResult;
import com.bravero.ymctoc.net.model.Evaluate;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.ui.widget.RateView;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;

public class RateListFragment extends Base2Fragment {
    private String productId;
    private NetErrorView networkErrorView;

    private PullToRefreshListView refreshListView;
    private RateAdapter adapter;
    private BaseActivity activity;
    /**
     * Start index of the next page. It is reset to 0 on refresh and advanced by pageSize after
     * each succeeded response, so pages are requested at 0, 20, 40 and so on.
     */
    private int offset = 0;
    private int pageSize = 20;

    /**
     * Set by onPreLoad before a scroll-triggered request, and cleared when a non-empty page
     * arrives or a request fails. While it is true, onPreLoad sends nothing.
     */
    private boolean loading = false;
    /**
     * How many unseen rows below the visible window trigger a preload; setListener sets it to 8.
     */
    private int preloadThreshold;
    /**
     * onScroll preloads only when firstVisibleItem is greater than this value.
     */
    private int lastScrollPosition = 0;

    private void setPreloadThreshold(int preloadThreshold) {
        this.preloadThreshold = preloadThreshold;
    }

    /**
     * Rows shown by RateAdapter. A refresh clears it only once a non-empty page has arrived, so a
     * failed or empty refresh leaves the old rows visible.
     */
    private ArrayList<Evaluate> evaluates = new ArrayList<Evaluate>();

    /**
     * With refresh true, this shows the activity's progress indicator and restarts at offset 0.
     * Otherwise it requests the page at the current offset and appends it.
     */
    private void loadRateList(final boolean refresh) {
        if (refresh) {
            activity.showLoadingProgress();
            offset = 0;
        }
        OrderRateApis.getRateListByProduct(offset, pageSize, productId, new ResponseCallbackImpl<EvaluatesResult>() {
            @Override
            public void onSuccess(EvaluatesResult data) {
                handleResult(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the progress indicator once the request ends.
                activity.hideLoadingProgress();
            }

            private void handleResult(EvaluatesResult data) {
                // Ends the pull-to-refresh animation whatever the response holds.
                refreshListView.onRefreshComplete();
                if (data != null && data.isSucceeded()) {
                    // The offset advances on any succeeded response, even one with no rows.
                    offset += pageSize;
                    if (data.getEvaluates() != null && data.getEvaluates().size() > 0) {
                        refreshListView.setVisibility(View.VISIBLE);
                        loading = false;
                        // Clearing only here, with a non-empty page in hand, keeps the old rows
                        // when a refresh returns nothing.
                        if (refresh) {
                            evaluates.clear();
                        }
                        evaluates.addAll(data.getEvaluates());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public Object getContextOrFragment() {
                return RateListFragment.this;
            }

            @Override
            public void onFailed(Throwable error, int tokenId) {
                // The error view replaces the list only when nothing has been loaded. With rows
                // already shown, a failure just stops the refresh animation and resets loading.
                if (evaluates.isEmpty()) {
                    networkErrorView.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                }
                loading = false;
                refreshListView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadNextPage() {
        loadRateList(false);
    }

    /**
     * Stores productId under "product_id" in the arguments, which processLogic reads back, so the
     * product survives the fragment being recreated from its arguments.
     */
    public static RateListFragment newInstance(String productId) {
        Bundle args = new Bundle();
        args.putString("product_id", productId);
        RateListFragment commodityCommentListFragment = new RateListFragment();
        commodityCommentListFragment.setArguments(args);
        return commodityCommentListFragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_rate_list);
        // The host must be a BaseActivity, because the loader calls its progress methods.
        activity = (BaseActivity) getActivity();
        refreshListView = getViewById(R.id.ptr_container);
        networkErrorView = getViewById(R.id.view_network_error);
    }

    @Override
    protected void onFirstUserVisible() {
    }

    /**
     * Scroll-triggered entry point. It sets loading before the request, so repeated onScroll calls
     * near the end send only one request.
     */
    public void onPreLoad() {
        if (!loading) {
            loading = true;
            loadRateList(false);
        }
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        productId = getArguments().getString("product_id");
        adapter = new RateAdapter();
        refreshListView.setAdapter(adapter);
        // Loads the first page only when no rows are held yet.
        if (evaluates.isEmpty()) {
            loadRateList(true);
        }
    }

    @Override
    protected void setListener() {
        networkErrorView.setOnNetWorkErrorRefreshListener(new NetErrorView.OnNetWorkErrorRefreshListener() {
            @Override
            public void onRefresh() {
                loadRateList(true);
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRateList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });

        setPreloadThreshold(8);
        refreshListView.setShowIndicator(false);
        refreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (lastScrollPosition < firstVisibleItem) {
                    // Counts the rows below the visible window. With 40 rows, the first visible at
                    // 25 and 10 visible, left is 5, which is within the threshold of 8, so the
                    // next page is preloaded. Left 0 means the end is already on screen, and
                    // pull-up handles that case.
                    int left = totalItemCount - (firstVisibleItem + visibleItemCount);
                    if (left > 0 && left <= preloadThreshold) {
                        onPreLoad();
                    }
                }
            }
        });
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        WebImageView userLogo;
        TextView userName;
        TextView levelText;
        TextView timeText;
        TextView skuText;
        RateView firstRateView;
        RateView secondRateView;
        View lineTop;
        View marginView;
    }

    private class RateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return evaluates.size();
        }

        @Override
        public Object getItem(int position) {
            return getEvaluate(position);
        }

        public Evaluate getEvaluate(int position) {
            return evaluates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.rate_list_item, viewGroup, false);
                holder.lineTop = view.findViewById(R.id.viewLineTop);
                holder.userLogo = (WebImageView) view.findViewById(R.id.rate_user_logo);
                holder.userName = (TextView) view.findViewById(R.id.rate_user_name);
                holder.levelText = (TextView) view.findViewById(R.id.tv_rate_level);
                holder.timeText = (TextView) view.findViewById(R.id.tv_rate_time);
                holder.skuText = (TextView) view.findViewById(R.id.tv_rate_sku);
                holder.firstRateView = (RateView) view.findViewById(R.id.view_rate_first);
                holder.secondRateView = (RateView) view.findViewById(R.id.view_rate_second);
                holder.marginView = view.findViewById(R.id.viewMargin);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Recycled rows may carry another position's settings, so every call sets both the top
            // line (hidden on the first row) and the bottom margin (hidden on the last row).
            if (i == 0) {
                holder.lineTop.setVisibility(View.GONE);
            } else {
                holder.lineTop.setVisibility(View.VISIBLE);
            }

            if (i == getCount() - 1) {
                holder.marginView.setVisibility(View.GONE);
            } else {
                holder.marginView.setVisibility(View.VISIBLE);
            }

            bindView(holder, i);
            return view;
        }

        private void bindView(ViewHolder holder, int i) {
            Evaluate evaluate = getEvaluate(i);
            if (evaluate != null) {
                // 设置头像
                holder.userLogo.setImageUrl(evaluate.rateUser.avatar.getImageUrl(), R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
                // 设置姓名
                if (!TextUtils.isEmpty(evaluate.rateUser.getNickname())) {
                    holder.userName.setText(evaluate.rateUser.getNickname());
                } else {
                    holder.userName.setText("");
                }

                // 设置评论等级
                int rateTypeTextColorId = R.color.red;
                // Defaults to the good label in red. rateType 2 switches to the normal label with
                // color c_ff9402, and 3 to the bad label with c_99; any other value keeps the
                // default.
                String rateTypeText = getString(R.string.rate_already, getString(R.string.rate_good));
                switch (evaluate.rateType) {
                    case 1:
                        rateTypeText = getString(R.string.rate_already, getString(R.string.rate_good));
                        break;
                    case 2:
                        rateTypeText = getString(R.string.rate_already, getString(R.string.rate_normal));
                        rateTypeTextColorId = R.color.c_ff9402;
                        break;
                    case 3:
                        rateTypeText = getString(R.string.rate_already, getString(R.string.rate_bad));
                        rateTypeTextColorId = R.color.c_99;
                        break;
                }
                holder.levelText.setText(rateTypeText);
                holder.levelText.setTextColor(getResources().getColor(rateTypeTextColorId));

                // 设置时间
                holder.timeText.setText(evaluate.createTime);
                // When the item has a non-empty spec string, the time field shows the time, a
                // space, then that spec.
                if (evaluate.shoppingCartItem != null && !TextUtils.isEmpty(evaluate.shoppingCartItem.getProduct().getSpecStr())) {
                    //添加sku内容
                    holder.timeText.setText(evaluate.createTime + " " + evaluate.shoppingCartItem.getProduct().getSpecStr());
                }

                updateSecondRateVisibility(holder, evaluate);
                holder.firstRateView.setDataFirst(evaluate, productId, false);
                holder.secondRateView.setDataSecond(evaluate, productId, false);
            }
        }

        private void updateSecondRateVisibility(ViewHolder holder, Evaluate evaluate) {
            // The second rating view appears only once the status is at or beyond BUYER_REPLIED in
            // EvaluateStatus position order.
            if (evaluate.getStatus().getPosition() >= Evaluate.EvaluateStatus.BUYER_REPLIED.getPosition()) {
                holder.secondRateView.setVisibility(View.VISIBLE);
            } else {
                holder.secondRateView.setVisibility(View.GONE);
            }
        }

    }
}
