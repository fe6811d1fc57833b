/*
 * Shows a paged list of evaluations, loaded through OrderRateApis in pages of pageSize starting at
 * pageOffset. A pull down reloads from offset 0. A pull up, or scrolling near the end, appends the
 * next page. A failed load adds a screen-high footer whose button reloads from the start. Tapping
 * reply on a row records its position in replyPosition and opens RateSellerReplyActivity, and the
 * evaluate that comes back in onActivityResult replaces the entry at that position in the
 * evaluates list the adapter reads.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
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
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.RateView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;

public class RateListActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Row views are looked up once per inflated row and kept on the row's tag.
     */
    class RateViewHolder {
        View lineTop;

        WebImageView avatarView;

        TextView nameView;

        TextView levelView;

        TextView timeView;

        TextView skuView;

        RateView firstRateView;
        RateView secondRateView;
        View marginView;
    }

    private class RateAdapter extends BaseAdapter {

        /**
         * Rebinds a possibly recycled row from the evaluate at position. Name, level, time and
         * visibility are set on every bind, so values from the row's previous item do not carry
         * over.
         */
        private void bindItem(RateViewHolder holder, final int position) {
            int textColor = R.color.red;
            final Evaluate evaluate = getEvaluate(position);
            if (evaluate != null) {
                holder.avatarView.setImageUrl(evaluate.rateUser.avatar.getImageUrl(), R.drawable.default_avatar_70px,
                        ImageProcesserFactory.ProcessType.CIRCLE);
                // An empty nickname clears the view's text, since a recycled row still holds the
                // name bound before.
                if (!TextUtils.isEmpty(evaluate.rateUser.getNickname())) {
                    holder.nameView.setText(evaluate.rateUser.getNickname());
                } else {
                    holder.nameView.setText("");
                }

                // Defaults to the good label with red text. rateType 2 and 3 switch both the label
                // and the colour, and any other value keeps the default.
                String levelStr = getString(R.string.rate_already, getString(R.string.rate_good));
                switch (evaluate.rateType) {
                case 1:
                    levelStr = getString(R.string.rate_already, getString(R.string.rate_good));
                    break;

                case 2:
                    levelStr = getString(R.string.rate_already, getString(R.string.rate_normal));
                    textColor = R.color.c_ff9402;
                    break;
                case 3:
                    levelStr = getString(R.string.rate_already, getString(R.string.rate_bad));
                    textColor = R.color.c_99;
                    break;
                }

                holder.levelView.setText(levelStr);
                holder.levelView.setTextColor(getResources().getColor(textColor));

                // Sets the time first. It is then replaced by the time plus the product's spec
                // string when that is non-empty, e.g. createTime, a space, then the spec.
                holder.timeView.setText(evaluate.createTime);

                if (!TextUtils.isEmpty(evaluate.shoppingCartItem.getProduct().getSpecStr())) {
                    holder.timeView.setText(evaluate.createTime + " " + evaluate.shoppingCartItem.getProduct()
                            .getSpecStr());
                }

                holder.firstRateView.setDataFirst(evaluate, userId, evaluable);

                // The listener closes over this row's position. Tapping reply stores it in
                // replyPosition so onActivityResult knows which entry to replace.
                holder.firstRateView.setOnReplyListener(new RateView.OnReplyListener() {

                    @Override
                    public void onReply() {
                        YmAnalysisUtils.customEventWithLable(RateListActivity.this,
                                "86", "评价列表页-回复按钮");
                        RateSellerReplyActivity.startActivity(RateListActivity.this, requestCodeForReply, evaluate);
                        replyPosition = position;
                    }
                });

                // The second RateView is shown, bound and given a reply listener only when
                // showSecondRate allows it.
                boolean showSecondRate = showSecondRate(holder, evaluate);

                if (showSecondRate) {
                    holder.secondRateView.setDataSecond(evaluate, userId, evaluable);

                    holder.secondRateView.setOnReplyListener(new RateView.OnReplyListener() {

                        @Override
                        public void onReply() {
                            YmAnalysisUtils.customEventWithLable(RateListActivity.this,
                                    "86", "评价列表页-回复按钮");
                            RateSellerReplyActivity.startActivity(RateListActivity.this, requestCodeForReply, evaluate);
                            replyPosition = position;
                        }
                    });
                }

            }
        }

        /**
         * Compares enum positions, so every status ordered at or after BUYER_REPLIED shows the
         * second view. It sets the visibility itself and returns whether to bind data.
         */
        private boolean showSecondRate(RateViewHolder holder, final Evaluate evaluate) {
            boolean result = false;
            if (evaluate.getStatus().getPosition() >= Evaluate.EvaluateStatus.BUYER_REPLIED.getPosition()) {
                // 已经 回复过
                holder.secondRateView.setVisibility(View.VISIBLE);
                result = true;
            } else {
                holder.secondRateView.setVisibility(View.GONE);
            }

            return result;
        }

        @Override
        public int getCount() {
            return evaluates.size();
        }

        /**
         * Indexes evaluates directly, so index must be below getCount.
         */
        public Evaluate getEvaluate(int index) {
            return evaluates.get(index);
        }

        @Override
        public Object getItem(int position) {
            return getEvaluate(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates against the parent without attaching, so the row keeps the layout params from
         * its XML.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RateViewHolder holder = null;
            if (convertView == null) {
                holder = new RateViewHolder();
                convertView = LayoutInflater.from(RateListActivity.this).inflate(R.layout.rate_list_item, parent,
                        false);
                holder.lineTop = convertView.findViewById(R.id.viewLineTop);
                holder.avatarView = (WebImageView) convertView.findViewById(R.id.rate_user_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.rate_user_name);
                holder.levelView = (TextView) convertView.findViewById(R.id.tv_rate_level);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_rate_time);
                holder.skuView = (TextView) convertView.findViewById(R.id.tv_rate_sku);
                holder.firstRateView = (RateView) convertView.findViewById(R.id.view_rate_first);
                holder.secondRateView = (RateView) convertView.findViewById(R.id.view_rate_second);

                holder.marginView = convertView.findViewById(R.id.viewMargin);

                convertView.setTag(holder);
            } else {
                holder = (RateViewHolder) convertView.getTag();
            }

            // The separators depend on position and are reset on every bind: the first row hides
            // its top line and the last row hides its bottom margin. With 3 rows, row 0 has no top
            // line and row 2 has no margin.
            if (position == 0) {
                holder.lineTop.setVisibility(View.GONE);
            } else {
                holder.lineTop.setVisibility(View.VISIBLE);
            }

            if (position == getCount() - 1) {
                holder.marginView.setVisibility(View.GONE);
            } else {
                holder.marginView.setVisibility(View.VISIBLE);
            }

            bindItem(holder, position);

            return convertView;
        }

    }

    private PullToRefreshListView rateListView;

    private RateAdapter rateAdapter;

    private YmTitleBar titleBar;

    private String userId;

    private boolean evaluable;

    private int pageOffset = 0;

    private int pageSize = 20;

    private ArrayList<Evaluate> evaluates = new ArrayList<Evaluate>();

    /**
     * Request code passed to RateSellerReplyActivity and matched in onActivityResult.
     */
    private final int requestCodeForReply = 20006;

    /**
     * Index of the row whose reply button was last tapped. replaceEvaluate writes the returned
     * evaluate there.
     */
    private int replyPosition;

    private View emptyView;

    /**
     * onScroll only preloads while the first visible row index is greater than this value.
     */
    private int lastFirstVisible = 0;

    private void setPreloadThreshold(int threshold) {
        this.preloadThreshold = threshold;
    }

    /**
     * Guards onPreLoad against starting a second page load. It is set there, and cleared when a
     * page with items arrives or a load fails.
     */
    private boolean loading = false;

    /**
     * Preloading starts once this many rows or fewer remain below the visible ones. onCreate sets
     * it to 8.
     */
    private int preloadThreshold = 0;

    private View footerView;

    /**
     * Swaps in the updated evaluate at replyPosition without changing list order. With an empty
     * list it does nothing.
     */
    private void replaceEvaluate(Evaluate evaluate) {
        if (evaluates == null || evaluates.isEmpty()) {
            return;
        }
        evaluates.remove(replyPosition);
        evaluates.add(replyPosition, evaluate);
        rateAdapter.notifyDataSetChanged();
    }

    /**
     * With refresh true, it restarts from offset 0 and shows the progress indicator. With false,
     * it fetches the page at the current offset. The list is only cleared when a refreshed page
     * with items returns, so old rows stay visible while reloading.
     */
    private void loadRates(final boolean refresh) {
        if (refresh) {
            showLoadingProgress();
            pageOffset = 0;
        }
        String targetUserId;

        // When evaluable, an empty user id is sent in place of userId.
        if (evaluable) {
            targetUserId = "";
        } else {
            targetUserId = userId;
        }

        OrderRateApis.getRateList(pageOffset, pageSize, targetUserId, new ResponseCallbackImpl(EvaluatesResult.class) {

            public void onRatesResult(EvaluatesResult result) {
                hideLoadingProgress();
                rateListView.onRefreshComplete();
                if (result != null && result.isSucceeded()) {
                    // The offset advances on every successful reply, even an empty one. For
                    // example, after the first page of 20 it is 20, so the next pull up asks for
                    // rows from 20 onwards.
                    pageOffset += pageSize;
                    // Removes the retry footer added by onFailed. The threshold of 2 matches the
                    // check there, so the footer is added at most once and removed on the next
                    // success.
                    if (((ListView) rateListView.getRefreshableView()).getFooterViewsCount() >= 2
                            && footerView != null) {
                        ((ListView) rateListView.getRefreshableView()).removeFooterView(footerView);
                    }
                    if (result.getEvaluates() != null && result.getEvaluates().size() > 0) {
                        rateListView.setVisibility(View.VISIBLE);
                        loading = false;
                        if (refresh) {
                            evaluates.clear();
                        }
                        evaluates.addAll(result.getEvaluates());
                        rateAdapter.notifyDataSetChanged();
                    } else {
                        // An empty first page hides the list and shows emptyView. An empty later
                        // page leaves the list as it is.
                        if (refresh) {
                            emptyView.setVisibility(View.VISIBLE);
                            rateListView.setVisibility(View.GONE);
                        }
                    }

                }
            }

            @Override
            public Object getContextOrFragment() {
                return RateListActivity.this;
            }

            // Clears loading so scrolling can try again, and adds the retry footer unless the list
            // already has two footers.
            @Override
            public void onFailed(Throwable error, int statusCode) {
                hideLoadingProgress();
                loading = false;
                rateListView.onRefreshComplete();
                rateAdapter.notifyDataSetChanged();
                if (((ListView) rateListView.getRefreshableView()).getFooterViewsCount() < 2) {
                    if (footerView == null) {
                        // The footer is built once and reused. Its height is the screen height
                        // minus header_footer_height, and its button reloads from offset 0.
                        footerView = LayoutInflater.from(RateListActivity.this)
                                .inflate(R.layout.empty_refresh_layout, null);
                        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                DeviceInfoUtils.getScreenHeight(RateListActivity.this)
                                        - getResources().getDimensionPixelSize(R.dimen.header_footer_height));
                        footerView.setLayoutParams(param);
                        TextView refreshBtn = (TextView) footerView.findViewById(R.id.search_reload_button);
                        refreshBtn.setOnClickListener(new NoDoubleClickListener() {

                            @Override
                            public void onNoDoubleClick(View v) {
                                loadRates(true);
                            }
                        });
                    }
                    ((ListView) rateListView.getRefreshableView()).addFooterView(footerView);
                }
            }

            @Override
            public void onSuccess(Object response) {
                onRatesResult((EvaluatesResult) response);
            }
        });
    }

    /**
     * Launch entry point. onCreate reads both extras back.
     */
    public static void start(Context context, String userId, boolean evaluable) {
        Intent intent = new Intent(context, RateListActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("evaluable", evaluable);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply result is handled. The updated evaluate comes back in the extra
        // "evaluate" and replaces the row whose reply was tapped.
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == requestCodeForReply) {
            Evaluate evaluate = (Evaluate) data.getSerializableExtra("evaluate");
            if (evaluate != null) {
                replaceEvaluate(evaluate);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate_list);

        userId = getIntent().getStringExtra("userId");
        // Defaults to false when the extra is missing.
        evaluable = getIntent().getBooleanExtra("evaluable", false);

        titleBar = (YmTitleBar) findViewById(R.id.titlebar);
        rateListView = (PullToRefreshListView) findViewById(R.id.rate_listview);
        emptyView = findViewById(R.id.rlEmptyContent);

        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setRightVisible(View.VISIBLE);
        showRightMore(titleBar);
        rateAdapter = new RateAdapter();
        // The adapter reads evaluates, which starts empty, so it can be attached before the first
        // load returns.
        rateListView.setAdapter(rateAdapter);
        loadRates(true);
        titleBar.setTitle(R.string.appraisal);
        rateListView.setShowIndicator(false);
        rateListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        rateListView.setOnScrollListener(this);
        // Preload fires once 8 or fewer rows remain below the visible ones.
        setPreloadThreshold(8);
        // Pull down reloads from the start. Pull up appends the next page.
        rateListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRates(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRates(false);
            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Dismisses the title bar's popup window when the activity is destroyed.
        titleBar.dismissPopWindow();
    }

    /**
     * Starts an append load unless one started here is still pending.
     */
    public void onPreLoad() {
        if (!loading) {
            loading = true;
            loadRates(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows when the activity returns to the foreground, for example after
        // RateSellerReplyActivity closes.
        if (rateAdapter != null) {
            rateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (lastFirstVisible < firstVisibleItem) {
            int skipToEnd = totalItemCount - (firstVisibleItem + visibleItemCount);
            if (skipToEnd > 0 && skipToEnd <= preloadThreshold) {
                onPreLoad();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
