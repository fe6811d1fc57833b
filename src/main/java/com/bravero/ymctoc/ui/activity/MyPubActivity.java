/*
 * Shows the user's own published products in a pull-to-refresh list split into three tabs
 * (selling, awaiting verification, finished), fetched page by page through MyApis.requestMyPub
 * using the offset in start and the tab in type. A request made by requestList lands in
 * listCallback, which clears the adapter when a fresh first page arrives. It then calls
 * renderResult to update the tab counts, append rows, advance start, set hasMore and choose
 * between the list and an empty state. Scrolling down near the end calls onPreLoad, which is
 * guarded by loading and hasMore, to fetch the next page. Each row can refresh its ranking through
 * MyApis.productRefresh, open details, edit or delete, and a delete reloads from offset zero.
 * After a non-empty page on the selling tab, a guide dialog highlighting the first row's refresh
 * button appears at most once per app version.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.MyApis;
import com.bravero.ymctoc.liequnet.api.ProductApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.MypubResult;
import com.bravero.ymctoc.net.http.response.ProductRefreshResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.bravero.ymsdk.utility.Utils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPubActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener{
    /**
     * Offset sent with each page request. It is reset to 0 on refresh and set to
     * adapter.getCount() after every non-empty page, so it equals the number of rows loaded so
     * far.
     */
    private int start = 0;
    /**
     * Rows asked for per request. The last-page checks in handleListResult and renderResult
     * compare against 10, not against this value.
     */
    private int pageSize = 20;
    /**
     * Selected tab, also sent as the request's type: 0 selling, 1 awaiting verification, 2
     * finished, matching the cases in selectTab, renderResult and decrementCurrentCount.
     */
    private int type = 0;
    private PullToRefreshListView listView;
    private View footerView;
    private LinearLayout footerLayout;
    private TextView footerTip;
    private TextView newProductView;
    private TextView sellingTab;
    private TextView finishedTab;
    private TextView verifyTab;
    private ProductAdapter adapter;
    private LinearLayout tabLayout;
    private RelativeLayout emptyLayout;
    private TextView emptyTip;
    private TextView emptyTextView;
    /**
     * Backing list for ProductAdapter, which reads and writes it through MyPubActivity.this. It is
     * created by resetProducts in initList and must exist before the adapter is attached.
     */
    private ArrayList<BaseProduct> products;
    /**
     * Last successful list response; renderResult and decrementCurrentCount read the per-tab
     * counts from it.
     */
    private MypubResult result;
    /**
     * Snapshot of the first row's refresh button, drawn inside the ranking guide dialog.
     */
    private Bitmap guideBitmap;
    private View goBackView;
    /**
     * Once this many rows or fewer remain below the visible ones while scrolling down, the next
     * page is requested.
     */
    private int preloadThreshold = 8;
    /**
     * First visible position seen by the previous onScroll call; comparing against it limits
     * preloading to downward scrolls.
     */
    private int lastFirstVisibleItem = 0;
    /**
     * Screen position of the captured refresh button, used as the guide overlay's left and top
     * margins.
     */
    private float guideX;
    private float guideY;
    /**
     * Refresh button of the row most recently bound at position 0, captured for the guide.
     */
    private TextView firstRefreshView;
    private Dialog guideDialog;
    private Dialog productRuleDialog;
    /**
     * Replaced by a new instance on every getView call, so it refers to the manager made by the
     * latest row binding.
     */
    private TipSwitcherManager tipManager;

    public FilterOptions options;

    public String key = "";
    public String index = "";
    public String time = "";

    /**
     * Set by onPreLoad and cleared only when a successful list response is handled, so scroll
     * events cannot stack duplicate page requests.
     */
    private boolean loading = false;
    /**
     * Becomes false when a page returns no rows or fewer than 10; onPreLoad then stops requesting
     * and the footer is shown.
     */
    private boolean hasMore = true; // if has more to load
    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because Bitmap.createBitmap throws for a width or height of zero.
     */
    private Bitmap captureView(View view){
        Bitmap newBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        view.draw(canvas);
        canvas.save();
        return newBitmap;
    }
    /**
     * Swaps the list for the empty layout with the given message; the tab bar's visibility is left
     * to the caller.
     */
    private void showEmptyState(@StringRes int resId){
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTip.setText(resId);
    }

    /**
     * Two-button dialog shown when a ranking refresh returns errorCode 1001: the first button only
     * dismisses, the second opens AuthVerifiedActivity.
     */
    private void showVerifyDialog(String msg) {
        DialogUtils.showDialog((Context)this, "", msg, "知道啦", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "去认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(MyPubActivity.this, AuthVerifiedActivity.class));
            }
        });
    }
    /**
     * Back arrow finishes the activity; NoDoubleClickListener wraps the click so rapid double taps
     * are filtered.
     */
    private void initTitleBar() {
        YmTitleBar titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setBackgroundResource(R.color.white);
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
       this.showRightMore(titleBar);
    }

    // 选择
    private void selectTab(int tabIndex) {
        // type is stored before any request so the following requestList queries this tab. This
        // method only recolours the tabs, giving the selected one c_f0, and loads nothing itself.
        this.type = tabIndex;
        // A value outside 0 to 2 still becomes type but leaves the tab colours unchanged.
        switch (tabIndex) {
            case 0:
                sellingTab.setTextColor(getResources().getColor(R.color.c_f0));
                finishedTab.setTextColor(getResources().getColor(R.color.c_19));
                verifyTab.setTextColor(getResources().getColor(R.color.c_19));
                break;
            case 1:
                sellingTab.setTextColor(getResources().getColor(R.color.c_19));
                verifyTab.setTextColor(getResources().getColor(R.color.c_f0));
                finishedTab.setTextColor(getResources().getColor(R.color.c_19));
                break;
            case 2:
                sellingTab.setTextColor(getResources().getColor(R.color.c_19));
                verifyTab.setTextColor(getResources().getColor(R.color.c_19));
                finishedTab.setTextColor(getResources().getColor(R.color.c_f0));
                break;
        }
    }

    // 请求数据
    private void requestList(boolean isRefresh) {
        // A refresh restarts from offset 0 and shows the progress view; a non-refresh call keeps
        // start so the next page is fetched.
        if (isRefresh) {
            this.start = 0;
            this.showLoadingProgress();
        }
        // Every page, whether from refresh, pull-up or preload, goes through the same
        // listCallback.
        MyApis.requestMyPub(this.start, this.type, this.pageSize, this.listCallback);
    }

    /**
     * Handles every list page. onFailed and onFinish both stop the progress view and the pull
     * indicator, so neither stays stuck after a request ends.
     */
    private ResponseCallbackImpl<MypubResult> listCallback = new ResponseCallbackImpl<MypubResult>() {

        @Override
        public void onFailed(Throwable error, int HttpCode) {
            hideLoadingProgress();
            listView.onRefreshComplete();
        }

        @Override
        public void onFinish() {
            hideLoadingProgress();
            listView.onRefreshComplete();
        }

        @Override
        public void onSuccess(MypubResult obj) {
            handleListResult(obj);
        }
        // Only a non-null, succeeded response updates result and clears loading; any other
        // response leaves the adapter, result and loading as they were.
        public void handleListResult(MypubResult obj) {
            hideLoadingProgress();
            listView.onRefreshComplete();
            if (null != obj) {
                if (obj.isSucceeded()) {
                    result = obj;
                    loading = false;
                    // On a first page that has rows, the old rows are cleared here before
                    // renderResult appends, so a refresh replaces the list rather than extending
                    // it. Mode BOTH re-enables pull-up. An empty first page skips this clearing.
                    if (start == 0 && null != result.mypubList && !result.mypubList.isEmpty()) {
                        adapter.clearProducts();
                        adapter.notifyDataSetChanged();
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Fewer than 10 rows marks the last page, so pull-up is turned off. For
                    // example, 7 rows gives PULL_FROM_START, while a full page of 20 leaves the
                    // mode as set above.
                    if (null == result.mypubList || result.mypubList.isEmpty() || result.mypubList.size() < 10){
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    renderResult();
                }
            }
        }
        @Override
        public Object getContextOrFragment() {
            return MyPubActivity.this;
        }
    };

    /**
     * Looks up the screen's views. The footer is inflated without a parent and attached to the
     * list later in initList; the empty-state views reuse the my_friend ids from the layout.
     */
    private void findViews() {
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        goBackView = findViewById(R.id.mypub_goBack);
        sellingTab = (TextView) findViewById(R.id.my_pub_selling);
        verifyTab = (TextView) findViewById(R.id.my_pub_veryfy);
        finishedTab = (TextView) findViewById(R.id.my_pub_finished);
        listView = (PullToRefreshListView) findViewById(R.id.pub_list);
        // init list footer view
        footerView = LayoutInflater.from(this).inflate(R.layout.my_pub_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer);
        footerTip = (TextView) footerView.findViewById(R.id.tv_tip);
        newProductView = (TextView) footerView.findViewById(R.id.tv_pub_new_product);
        emptyLayout = (RelativeLayout) findViewById(R.id.my_friend_empty_layout);
        emptyTip = (TextView) findViewById(R.id.my_friend_empty_tip);
        emptyTextView = (TextView) findViewById(R.id.my_friend_empty_textview);
    }

    /**
     * Pull-down reloads from offset 0, while pull-up requests the page at the current start.
     * Scroll events drive the preload and the back-to-top button.
     */
    private void bindListeners() {
        sellingTab.setOnClickListener(this);
        goBackView.setOnClickListener(this);
        finishedTab.setOnClickListener(this);
        emptyTextView.setOnClickListener(this);
        verifyTab.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestList(false);
            }
        });
        listView.setOnScrollListener(this);
        newProductView.setOnClickListener(this);
    }

    // 显示清单
    private void showList() {
        // Counterpart of showEmptyState: the list is shown again and the empty layout hidden.
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    // 展示发布列表
    private void renderResult() {
        // A publish count of 0 hides the tabs and shows the general empty message, skipping the
        // row, footer and guide handling below.
        if (this.result.getpublishCount() == 0) {
            tabLayout.setVisibility(View.GONE);
            this.showEmptyState(R.string.none_product);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            sellingTab.setText(getString(R.string.selling_count, result.getSellingCount()));
            finishedTab.setText(getString(R.string.finished_count, result.getFinishedCount()));
            verifyTab.setText(getString(R.string.veryfy_count, result.getVeryfyCount()));
            if (null != result.mypubList && !result.mypubList.isEmpty()) {
                // Rows are appended, and start becomes the new row count. For example, a first
                // page of 20 sets start to 20, a next page of 12 sets it to 32 with hasMore true
                // since 12 is not below 10, and a page of 6 sets hasMore false.
                adapter.appendProducts(result.mypubList);
                adapter.notifyDataSetChanged();
                // Only the first page jumps the list back to the top.
                if (start == 0) {
                    listView.getRefreshableView().setSelection(0);
                    listView.getRefreshableView().smoothScrollToPosition(0);
                }
                start = adapter.getCount();
                hasMore = !(result.mypubList.size() < 10);
            } else {
                hasMore = false;
            }
            if (!hasMore) {
                // With no more pages the footer appears, but its tip line is hidden while fewer
                // than 5 rows are loaded. For example, 3 rows show the footer without the tip.
                if (adapter.getCount() < 5) {
                    footerTip.setVisibility(View.GONE);
                } else {
                    footerTip.setVisibility(View.VISIBLE);
                }
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                footerLayout.setVisibility(View.GONE);
            }
            // The empty state for the current tab is chosen from that tab's server count, not from
            // the number of rows appended.
            switch (type) {
                case 0:
                    if (result.getSellingCount() == 0)
                        this.showEmptyState(R.string.none_product_on_sell);
                    else
                        // show the list
                        this.showList();
                    break;
                case 1:
                    if (result.getVeryfyCount() == 0)
                        this.showEmptyState(R.string.none_product_wait_verify);
                    else
                        // show the list
                        this.showList();
                    break;
                case 2:
                    if (result.getFinishedCount() == 0)
                        this.showEmptyState(R.string.none_product_has_ended);
                    else
                        // show the list
                        this.showList();
                    break;
            }
            // Scheduled for every non-empty page on the selling tab; showRankingGuide decides
            // whether to actually show. The 300 ms delay runs after notifyDataSetChanged, and
            // captureView needs the first row's button to have a laid-out size.
            if (null != result.mypubList && !result.mypubList.isEmpty() && this.type ==0) {
                YmApp.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (firstRefreshView != null) {
                            guideBitmap = captureView(firstRefreshView);
                            int[] position = new int[2];
                            firstRefreshView.getLocationOnScreen(position);
                            guideX = position[0];
                            // The status bar height is subtracted because the dialog window is
                            // sized to the screen minus the status bar, which turns the screen y
                            // into a position inside that window.
                            guideY = position[1] - Utils.getStatusBarHeight(MyPubActivity.this);
                            showRankingGuide();
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * The products list is created and the footer added before setAdapter, so getCount has a list
     * to read and the footer is part of the wrapped adapter. type comes from the "type" extra,
     * defaulting to 0.
     */
    private void initList() {
        adapter = new ProductAdapter();
        adapter.resetProducts();
        listView.getRefreshableView().addFooterView(footerView);
        listView.setAdapter(adapter);
        this.type = getIntent().getIntExtra("type", 0);
        this.selectTab(this.type);
    }

    // 列表适配器
    private class ProductAdapter extends BaseAdapter {
        public void resetProducts() {
            MyPubActivity.this.products = new ArrayList<>();
        }

        public void appendProducts(ArrayList<BaseProduct> arrayList) {
            MyPubActivity.this.products.addAll(arrayList);
        }

        public void clearProducts() {
            MyPubActivity.this.products.clear();
        }

        @Override
        public int getCount() {
            return MyPubActivity.this.products.size();
        }

        @Override
        public Object getItem(int position) {
            return MyPubActivity.this.products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever rows are cleared or reloaded.
            return position;
        }

        @SuppressLint({"ResourceAsColor", "InflateParams", "HandlerLeak"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            tipManager = new TipSwitcherManager();
            final ProductViewHolder holder;
            if (convertView == null) {
                holder = new ProductViewHolder();
                convertView = LayoutInflater.from(MyPubActivity.this).inflate(R.layout.my_pub_item, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.my_pub_linearlayout);
                holder.productImage = (WebImageView) convertView.findViewById(R.id.product_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.product_title);
                holder.stateView = (TextView) convertView.findViewById(R.id.product_state);
                holder.priceView = (TextView) convertView.findViewById(R.id.product_price);
                holder.commentCountView = (TextView) convertView.findViewById(R.id.product_commd_num);
                holder.collectCountView = (TextView) convertView.findViewById(R.id.product_collect_num);
                holder.browseCountView = (TextView) convertView.findViewById(R.id.product_brow_num);
                holder.tipSwitcher = (TextSwitcher) convertView.findViewById(R.id.cancelText);
                holder.timeIcon = (ImageView) convertView.findViewById(R.id.productTimeIcon);
                holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.proIntLayout);
                holder.refreshView = (TextView) convertView.findViewById(R.id.refresh);
                holder.detailView = (TextView) convertView.findViewById(R.id.detail);
                // The factory creates the two TextViews the switcher alternates between.
                // Animations start as null so plain binding swaps text instantly; a successful
                // refresh later installs push-up animations that stay on the reused switcher.
                holder.tipSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                    @Override
                    public View makeView() { // 创建一个要切换的View对象
                        TextView textView = new TextView(MyPubActivity.this);
                        textView.setTextColor(getResources().getColor(R.color.color_a)); // 设置字体颜色
                        textView.setGravity(Gravity.CENTER_VERTICAL); // 设置对齐
                        return textView;
                    }
                });
                holder.tipSwitcher.setInAnimation(null);
                holder.tipSwitcher.setOutAnimation(null);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }
            final BaseProduct product = MyPubActivity.this.products.get(position);
            holder.productImage.setImageUrl(product.mainImage.getImageUrl(), 0, ImageProcesserFactory.ProcessType.NONE);
            holder.titleView.setText(product.title);
            // Only WAIT_MODIFY and WAIT_CHECK set the state colour; other states keep whatever
            // colour the reused view already had.
            if (product.productState == BaseProduct.ProductState.WAIT_MODIFY) {
                holder.stateView.setTextColor(getResources().getColor(R.color.c_f0));
            } else if (product.productState == BaseProduct.ProductState.WAIT_CHECK) {
                holder.stateView.setTextColor(getResources().getColor(R.color.c_92));
            }
            // The time area is shown only when the product has an out time. While a tip timer is
            // active for this product id and refreshMessage is non-empty, the switcher shows that
            // message and hides the clock icon; otherwise it shows the out time with the icon.
            if (!TextUtils.isEmpty(product.getOutProductTime())) {
                holder.timeLayout.setVisibility(View.VISIBLE);
                if (tipManager.hasTip(product.id)) {
                    if(!TextUtils.isEmpty(refreshMessage)){
                        ((TextView) holder.tipSwitcher.getNextView()).setTextColor(getResources().getColor(R.color.color_a));
                        Log.i("message",refreshMessage);
                        holder.tipSwitcher.setText(refreshMessage);
                        holder.timeIcon.setVisibility(View.INVISIBLE);
                    }

                } else {
                    ((TextView) holder.tipSwitcher.getNextView()).setTextColor(getResources().getColor(R.color.color_a));
                    holder.tipSwitcher.setText(product.getOutProductTime());
                    holder.timeIcon.setVisibility(View.VISIBLE);
                }
            } else {
                holder.timeLayout.setVisibility(View.INVISIBLE);
            }
            holder.stateView.setText(product.status);
            holder.commentCountView.setText(String.valueOf(product.commentNum));
            holder.collectCountView.setText(String.valueOf(product.getFavNum()));
            holder.browseCountView.setText(String.valueOf(product.getBrowNum()));
            // The formatted price is shown with a leading yuan sign.
            holder.priceView.setText(String.format("¥%s", product.getFormatPrice()));
            // The refresh button appears for ON_SELL and ON_RECOMMEND, and for ENROLL only on tab
            // 0. isRefresh true means a refresh is still available ("刷排名", red); false shows the
            // used state ("排名已刷", grey).
            if (product.productState == BaseProduct.ProductState.ON_SELL || product.productState == BaseProduct.ProductState.ON_RECOMMEND
                    || (product.productState == BaseProduct.ProductState.ENROLL && MyPubActivity.this.type == 0)) {
                holder.refreshView.setVisibility(View.VISIBLE);
                if(product.isRefresh()) {
                    holder.refreshView.setText("刷排名");
                    holder.refreshView.setBackgroundResource(R.drawable.user_gray_frame);
                    holder.refreshView.setTextColor(getResources().getColor(R.color.red));
                }else{
                    holder.refreshView.setText("排名已刷");
                    holder.refreshView.setBackgroundResource(R.drawable.no_refresh);
                    holder.refreshView.setTextColor(getResources().getColor(R.color.c_92));
                }
            } else {
                holder.refreshView.setVisibility(View.GONE);
            }
            // The button bound at position 0 is the one captured for the ranking guide.
            if (position == 0) {
                firstRefreshView = holder.refreshView;
            }

            // Tapping the time area opens a dialog showing the product's introduction text, with a
            // single close button.
            holder.timeLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    productRuleDialog = DialogUtils.showDialog(MyPubActivity.this, "商品展示规则说明", product.getProductIntroduction(), "关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            productRuleDialog.dismiss();
                        }
                    });
                }
            });
            // 查看详情 编辑 删除
            if (product.productState == BaseProduct.ProductState.ON_RECOMMEND || product.productState == BaseProduct.ProductState.ENROLL) {
                // ON_RECOMMEND and ENROLL show a small details label that opens the product
                // directly. Other states show a larger ellipsis that opens an action menu. Only
                // this branch sets the view visible.
                holder.detailView.setVisibility(View.VISIBLE);
                holder.detailView.setTextSize(12);
                holder.detailView.setText("查看详情");
            } else {
                holder.detailView.setText("• • •");
                holder.detailView.setTextSize(20);
            }
            holder.detailView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    if (product.productState == BaseProduct.ProductState.ON_RECOMMEND || product.productState == BaseProduct.ProductState.ENROLL) {
                        // 去详情
                        ProductDetailActivity.startActivity(MyPubActivity.this, product.id,
                                product.tracing, product.tracking);
                    } else {
                        // Off-shelf or non-editable products get two entries, details and delete;
                        // all others get three, details, edit and delete. This is why position 1
                        // means delete in the two-entry case. For example, an OFF_THE_SHELF
                        // product tapping position 1 calls deleteProduct.
                        String[] itemsContent = (product.productState == BaseProduct.ProductState.OFF_THE_SHELF
                                || !product.isEditable()) ? new String[]{"查看详情", "删除"} : new String[]{"查看详情", "编辑", "删除"};
                        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (position == 0) { // 查看详情
                                    ProductDetailActivity.startActivity(MyPubActivity.this, product.id,
                                            product.tracing, product.tracking);
                                } else if (position == 1) { // 编辑 or 删除
                                    if (product.productState == BaseProduct.ProductState.OFF_THE_SHELF
                                            || product.productState == BaseProduct.ProductState.ENROLL
                                            || !product.isEditable()) {
                                        deleteProduct(product.id);
                                    } else {
                                        // Editing opens the publish screen for this product id
                                        // with request code 1002.
                                        PublicProductActivity.startActivityForResult(MyPubActivity.this, product.id,
                                                product.tracing, product.tracking, 1002, PublicProductActivity.FromWhere.my_public);
                                    }
                                } else { // 删除
                                    deleteProduct(product.id);
                                }
                            }
                        };
                        DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing.
                            }
                        };

                        DialogUtils.showListDialog(MyPubActivity.this, "", itemsContent, null, null, -1,
                                onItemClickListener, "取消", negativeButtonListener, "", null);
                    }
                }
            });
            // Created during getView on the UI thread, so handleMessage runs there. Message 1 puts
            // the out time and clock icon back after a refresh message has been shown.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        ((TextView) holder.tipSwitcher.getNextView()).setTextColor(getResources().getColor(R.color.color_a));
                        holder.tipSwitcher.setText(product.getOutProductTime());
                        holder.timeIcon.setVisibility(View.VISIBLE);
                    }
                }
            };
            //刷排名
            holder.refreshView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    YmAnalysisUtils.customEventWithLable(MyPubActivity.this,"69","上首页");
                    // Refresh errors stay silent: onFailed is empty and isShowErrorToast returns
                    // false.
                    MyApis.productRefresh(product.id, new ResponseCallbackImpl<ProductRefreshResult>() {
                        @Override
                        public void onFailed(Throwable error, int HttpCode) {
                        }

                        @Override
                        public void onSuccess(ProductRefreshResult obj) {
                            handleRefreshResult(obj);
                        }

                        // errorCode 0 is success. The message is stored in the activity-wide
                        // refreshMessage, the out time and refresh flag are copied from the
                        // returned product, and the message slides in red. A revert is posted 2000
                        // ms later, and a 3-second tip is registered. errorCode 1001 opens the
                        // verification dialog, 1 shows the server message as a toast, and other
                        // codes are ignored.
                        public void handleRefreshResult(ProductRefreshResult obj) {
                            if (obj != null) {
                                if (obj.errorCode == 0) {
                                    refreshMessage = obj.successMessage;
                                    product.setOutProductTime(obj.getProduct().getOutProductTime());
                                    Animation push_up_in = AnimationUtils.loadAnimation(MyPubActivity.this, R.anim.push_up_in);
                                    Animation push_up_out = AnimationUtils.loadAnimation(MyPubActivity.this, R.anim.push_up_out);
                                    ((TextView) holder.tipSwitcher.getNextView()).setTextColor(getResources().getColor(R.color.red_ff1122));
                                    product.setRefresh(obj.getProduct().isRefresh());
                                    holder.tipSwitcher.setOutAnimation(push_up_out);
                                    holder.tipSwitcher.setInAnimation(push_up_in);
                                    // Message 1 is handled by the handler above, which restores
                                    // the out time two seconds after the message appears.
                                    Message message = handler.obtainMessage(1);
                                    handler.sendMessageDelayed(message, 2000);
                                    holder.tipSwitcher.setText(refreshMessage);
                                    holder.timeIcon.setVisibility(View.INVISIBLE);
                                    tipManager.showTip(product.id, refreshMessage);
                                    // If refreshing is still allowed, only the styling is reset;
                                    // otherwise the label switches to the used state.
                                    if(product.isRefresh()){
                                        holder.refreshView.setBackgroundResource(R.drawable.user_gray_frame);
                                        holder.refreshView.setTextColor(getResources().getColor(R.color.red));
                                    }else{
                                        holder.refreshView.setText("排名已刷");
                                        holder.refreshView.setBackgroundResource(R.drawable.no_refresh);
                                        holder.refreshView.setTextColor(getResources().getColor(R.color.c_92));
                                    }
                                }else if(obj.errorCode == 1001){
                                    showVerifyDialog(obj.serverMsg);
                                }else if(obj.errorCode == 1){
                                    showToast(obj.serverMsg);
                                }
                            }
                        }

                        @Override
                        public boolean isShowErrorToast() {
                            return false;
                        }

                        @Override
                        public Object getContextOrFragment() {
                            return MyPubActivity.this;
                        }
                    });
                }
            });
            // Tapping anywhere else on the row opens the product's detail page.
            holder.itemLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    ProductDetailActivity.startActivity(MyPubActivity.this, product.id,
                            product.tracing, product.tracking);
                }
            });
            return convertView;
        }
    }

    // 列表项
    class ProductViewHolder {
        LinearLayout itemLayout;
        WebImageView productImage;
        TextView titleView;
        TextView stateView;
        TextView priceView;
        TextView commentCountView;
        TextView collectCountView;
        TextView browseCountView;
        TextSwitcher tipSwitcher;
        ImageView timeIcon;
        LinearLayout timeLayout;
        TextView refreshView;
        TextView detailView;

    }
    /**
     * Message from the most recent successful refresh, shared by every row and read in getView for
     * rows with an active tip.
     */
    String refreshMessage;
    /**
     * Tracks short-lived tips per product id: hasTip is true while a CountdownTip is stored under
     * that id, which is for 3 seconds after showTip.
     */
    private class TipSwitcherManager {
        private List<TextSwitcher> switchers = new ArrayList();
        private Map<String, CountdownTip> timers = new HashMap();

        /**
         * Returns the last switcher in switchers that passes the tag test, or null when the list
         * is empty or none passes.
         */
        private TextSwitcher findSwitcher(String key){
            TextSwitcher result = null;
            for (int index = 0; index < this.switchers.size(); index++) {
                String tag = (String)this.switchers.get(index).getTag();
                result = TextUtils.isEmpty(tag) && tag.equals(key) ? (TextSwitcher)this.switchers.get(index) : result;
            }
            return result;
        }

        /**
         * Stores a new 3-second timer under the key, removing any earlier map entry first, and
         * starts it.
         */
        void showTip(String key, String text){
            CountdownTip timer=new CountdownTip(key, text);
            if(timers.get(key) != null){
                timers.remove(key);
            }
            timers.put(key, timer);
            timer.start();
        }

        boolean hasTip(String imId){
            return timers.get(imId) != null;
        }
        /**
         * Countdown of 3000 ms with 1000 ms ticks that do nothing. On finish it writes the text
         * into the matching switcher, if one is found, then removes the key so hasTip turns false.
         */
        private class CountdownTip extends CountDownTimer {
            private String key;
            private String text;

            CountdownTip(String key, String text){
                super(3000,1000);
                this.key=key;
                this.text=text;
            }
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                TextSwitcher switcher=findSwitcher(key);
                if(switcher != null){
                    switcher.setText(text);
                }
                timers.remove(key);
            }
        }
    }


    //删除
    public void deleteProduct(final String productId) {
        DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        DialogUtils.showDialog(this, "", "确定要删除此商品？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProductApis.deleteProduct(productId, deleteCallback);
            }
        }, "取消", negativeButtonListener);
    }

    /**
     * Handles the delete response. A failure shows a network-error toast via runOnUiThread, and a
     * non-null succeeded response updates the UI on the UI thread.
     */
    final ResponseCallbackImpl<BaseResponse> deleteCallback = new ResponseCallbackImpl<BaseResponse>() {
        @Override
        public void onFailed(Throwable error, int HttpCode) {
            final String msg = getString(R.string.network_error);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
        }

        @Override
        public void onSuccess(BaseResponse obj) {
            handleDeleteResult(obj);
        }

        public void handleDeleteResult(BaseResponse obj) {
            if (null != obj) {
                if (obj.isSucceeded()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("删除成功！");
                            // The cached tab count is lowered at once for the current tab. The
                            // list is then cleared and reloaded from offset 0, and a successful
                            // reload rewrites every tab label with server counts.
                            decrementCurrentCount();
                            start = 0;
                            adapter.clearProducts();
                            adapter.notifyDataSetChanged();
                            requestList(true);
                        }
                    });
                }
            }
        }

        @Override
        public Object getContextOrFragment() {
            return MyPubActivity.this;
        }
    };

    /**
     * Shows the cached count minus one on the current tab only, for example 5 selling becomes 4.
     * result is non-null here because rows, and so deletes, exist only after a successful list
     * response.
     */
    private void decrementCurrentCount() {
        switch (this.type) {
            case 0:
                sellingTab.setText(getString(R.string.selling_count, result.getSellingCount() - 1));
                break;
            case 1:
                verifyTab.setText(getString(R.string.veryfy_count, result.getVeryfyCount() - 1));
                break;
            case 2:
                finishedTab.setText(getString(R.string.finished_count, result.getFinishedCount() - 1));
                break;
        }
    }
    private void showRankingGuide() {
        // The guide shows only while the stored version differs from SysConstant.VERSION_NAME. The
        // version is saved after showing, so it appears at most once per app version.
        String guideVersion = ConfigUtils.getString("guide_raise_rankings_version");
        if (TextUtils.isEmpty(guideVersion) || !guideVersion.equals(SysConstant.VERSION_NAME)) {

            guideDialog = new Dialog(MyPubActivity.this, R.style.myDialogTheme);
            Window dialogWindow = guideDialog.getWindow();
            // requestFeature has to happen before content is added, so it comes before show and
            // setContentView.
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            guideDialog.show();
            int statusBarHeight = Utils.getStatusBarHeight(this);
            guideDialog.setContentView(R.layout.dialog_raise_rankings);
            dialogWindow.setGravity(Gravity.START | Gravity.TOP);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Fills the screen width and the height below the status bar, anchored top-left, so
            // the margins below line up with the captured button's screen position.
            lp.width = SysConstant.SCREENWIDTH;
            lp.height = SysConstant.SCREENHEIGHT - statusBarHeight;
            dialogWindow.setAttributes(lp);
            final ImageView rankingsImage= (ImageView) guideDialog.findViewById(R.id.iv_rankings);
            // The captured bitmap sits where the real button is, and tapping it or the dark
            // background dismisses the dialog.
            rankingsImage.setImageBitmap(guideBitmap);
            rankingsImage.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    guideDialog.dismiss();
                }
            });
            LinearLayout linearLayout = (LinearLayout) guideDialog.findViewById(R.id.ll_guide);
            LinearLayout.MarginLayoutParams marginLayout = (LinearLayout.MarginLayoutParams) linearLayout.getLayoutParams();
            marginLayout.leftMargin = (int) guideX;
            marginLayout.topMargin =  (int) guideY;
            RelativeLayout relativeLayout = (RelativeLayout) guideDialog.findViewById(R.id.rl_main);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rankingsImage.performClick();
                }
            });
            ConfigUtils.putString("guide_raise_rankings_version",SysConstant.VERSION_NAME);
        }
    }
    /**
     * Launch helper; the type extra is read in initList.
     */
    public static void startActivity(Context context, int type) {
        Intent i = new Intent(context, MyPubActivity.class);
        i.putExtra("type", type);
        context.startActivity(i);
    }
    /**
     * Only request code 1001, used when publishing from the footer or empty view, reloads the list
     * from the top, and only on RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:// 发布商品
                    start = 0;
                    adapter.clearProducts();
                    adapter.notifyDataSetChanged();
                    requestList(true);
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Each tab click selects the tab and reloads its first page. The empty-state text and the
        // footer link both open the publish screen with request code 1001, and the back-to-top
        // button scrolls to position 0.
        switch (v.getId()) {
            case R.id.my_pub_selling: // 在售
                this.selectTab(0);
                this.requestList(true);
                break;
            case R.id.my_pub_veryfy:// 待认证
                this.selectTab(1);
                this.requestList(true);
                break;
            case R.id.my_pub_finished:// 已结束
                this.selectTab(2);
                this.requestList(true);
                break;
            case R.id.my_friend_empty_textview:
            case R.id.tv_pub_new_product:// 发布商品
                PublicProductActivity.startActivityForResult(this, "", "",
                        "", 1001, PublicProductActivity.FromWhere.my_public);
                break;
            case R.id.mypub_goBack:
                YmAnalysisUtils.customEventWithLable(this, "67", "回顶部");
                listView.getRefreshableView().smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: views are found before listeners and the list use them, and the adapter
     * exists before the first request's callback touches it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_pub);
        this.initTitleBar();
        this.findViews();
        this.bindListeners();
        this.initList();
        // Goes through onClick, selecting tab 0 and loading its first page, which replaces the
        // type read from the intent in initList.
        sellingTab.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onPreLoad() {
        // loading is set before the request so later scroll events skip duplicate page requests
        // until a successful response clears it.
        if (!loading && hasMore) {
            loading = true;
            requestList(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The back-to-top button appears once the last visible position reaches 10, for example
        // first 4 plus 6 visible.
        if (firstVisibleItem + visibleItemCount >= 10) {
            this.goBackView.setVisibility(View.VISIBLE);
        } else {
            this.goBackView.setVisibility(View.GONE);
        }
        // Preloading happens only while scrolling down. totalItemCount counts the footer too, so
        // with 21 items, first 10 and 5 visible, 6 remain, which is within the threshold of 8 and
        // triggers onPreLoad. When 0 remain, nothing is requested.
        if (lastFirstVisibleItem < firstVisibleItem) {
            int leftItemCount = totalItemCount - (firstVisibleItem + visibleItemCount);
            if (leftItemCount > 0 && leftItemCount <= preloadThreshold) {
                onPreLoad();
            }
        }
        lastFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
