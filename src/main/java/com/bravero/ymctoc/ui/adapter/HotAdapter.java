/*
 * Backs a list whose rows each hold two products, by pairing the flat product list into
 * ProductTwoColumn rows whenever it changes. An optional count-down header row sits before the
 * product rows and shifts every product position by one. A non-null web url replaces the whole
 * list with one WebView row. Keyword searches page on through loadMore. The data setters rebuild
 * the rows but never call notifyDataSetChanged, so callers must call it; loadMore calls it when
 * its request finishes. The count-down text is refreshed once a second by a Runnable on a
 * main-looper Handler, so it only ever touches the view on the UI thread.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravero.ymctoc.liequnet.api.SearchApis;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.ui.model.ProductTwoColumn;
import com.bravero.ymctoc.ui.widget.TwoColumnProductView;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Product lists in two columns (one row holds two products). A row above the products can show
 * a count-down ("tip  message  HH:mm:ss"); a label with a web page shows that page instead of
 * products. Built with search parameters, the adapter loads further keyword-search pages itself
 * (loadMore).
 */
public class HotAdapter extends BaseAdapter {

    /**
     * Page size for loadMore. It also sets the full-page threshold in setData and the page
     * arithmetic in loadMore.
     */
    private static final int PAGE_SIZE = 20;

    private static final int TYPE_PRODUCTS = 0;
    private static final int TYPE_COUNT_DOWN = 1;
    /**
     * The three view types are 0 to 2, which is why getViewTypeCount returns 3.
     */
    private static final int TYPE_WEB = 2;

    private final Context context;
    private final ArrayList<BaseProduct> products = new ArrayList<BaseProduct>();
    private final ArrayList<ProductTwoColumn> rows = new ArrayList<ProductTwoColumn>();

    private String source;
    private String keyword;
    private String categoryId;
    private String labelName;
    private String orderBy;
    private String city;
    private FilterOptions options;
    private Label label;

    private boolean limitedActivity = false;
    private boolean hasMore = true;
    /**
     * Guards loadMore against starting a second request before the first one finishes.
     */
    private boolean loading = false;

    private String webUrl;
    private WebView webView;

    private String countDownTip;
    private String countDownMsg;
    /**
     * A local wall-clock time, not a server time, so the ticking never depends on the server's
     * clock.
     */
    private long countDownEnd;
    private boolean hasCountDown = false;
    private TextView countDownView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable countDownTick = new Runnable() {
        @Override
        public void run() {
            updateCountDownText();
            // The tick reschedules itself only while a count-down exists and has time left, so it
            // stops by itself at 00:00:00.
            if (hasCountDown && countDownEnd > System.currentTimeMillis()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public HotAdapter(Context context) {
        this.context = context;
        // With no keyword, loadMore never fetches.
        this.hasMore = false;
    }

    /**
     * An adapter that can load more pages itself.
     *
     * @param source   where the list comes from ("global_search", "navigate", "global_tag",
     *                 "city_search", "city_tag")
     * @param keyword  the searched words (keyword searches load more pages)
     * @param orderBy  "score_desc", "price_asc", "price_desc" or "default" (by date)
     */
    public HotAdapter(Context context, String source, String keyword, String categoryId, String labelName,
                      String orderBy, FilterOptions options, String city) {
        this.context = context;
        this.source = source;
        this.keyword = keyword;
        this.categoryId = categoryId;
        this.labelName = labelName;
        this.orderBy = orderBy;
        this.options = options;
        this.city = city;
        // A keyword search starts out assuming there are more pages; setData or a loaded page
        // later corrects this.
        this.hasMore = !TextUtils.isEmpty(keyword);
    }

    /**
     * Replaces the products (null clears them).
     */
    public void setProducts(List<? extends BaseProduct> list) {
        products.clear();
        if (list != null) {
            products.addAll(list);
        }
        buildRows();
    }

    /**
     * Replaces the products with a page that the screen loaded itself; loadMore goes on after it.
     */
    public void setData(Context context, List<? extends BaseProduct> list) {
        setProducts(list);
        // A page shorter than PAGE_SIZE means the search is exhausted. For example, 12 products
        // set hasMore to false, while 20 leave it true.
        hasMore = !TextUtils.isEmpty(keyword) && list != null && list.size() >= PAGE_SIZE;
    }

    /**
     * Appends products.
     */
    public void addData(List<? extends BaseProduct> list) {
        if (list != null) {
            products.addAll(list);
        }
        buildRows();
    }

    public void setOptions(FilterOptions options) {
        this.options = options;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Products of a limited-time activity show their original price too.
     */
    public void setLimitedActivity(boolean limitedActivity) {
        this.limitedActivity = limitedActivity;
    }

    public void updateLabelData(Label label) {
        this.label = label;
    }

    /**
     * A url shows that page as the whole list; null goes back to the products.
     */
    public void setWebData(String url) {
        this.webUrl = url;
        if (url != null && webView != null) {
            webView.loadUrl(url);
        }
    }

    public void setCountDownTip(String tip) {
        this.countDownTip = tip;
        updateCountDownText();
    }

    /**
     * Shows the count-down row: message and the time left until endTime, counted from the
     * server's curTime. Nulls remove the row.
     */
    public void setCountDown(String message, Long curTime, Long endTime) {
        // Dropping any pending tick first keeps two runnables from running at once, which would
        // update the text twice a second.
        handler.removeCallbacks(countDownTick);
        // The row goes only when there is no message and the times are incomplete. A message
        // without times still shows the row, counting 00:00:00.
        if (message == null && (curTime == null || endTime == null)) {
            hasCountDown = false;
            countDownMsg = null;
            return;
        }
        hasCountDown = true;
        countDownMsg = message;
        // Only the server's difference is used, and it is clamped at zero, so an end time already
        // passed shows zero rather than a negative count.
        long left = (curTime != null && endTime != null) ? Math.max(0, endTime - curTime) : 0;
        // Anchoring the remaining time to the device clock makes the count independent of any
        // offset between device and server clocks.
        countDownEnd = System.currentTimeMillis() + left;
        handler.post(countDownTick);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Loads the next page of the keyword search and appends it.
     */
    public void loadMore() {
        // The method does nothing while a request is running, after the last page, and for
        // non-keyword lists.
        if (loading || !hasMore || TextUtils.isEmpty(keyword)) {
            return;
        }
        loading = true;
        // The next page number is the product count divided by PAGE_SIZE, rounded up. For example,
        // 0 products ask for page 0, 20 for page 1 and 45 for page 3.
        int page = (products.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        SearchApis.searchProductByKey_Two(keyword, page, PAGE_SIZE, orderType(), options,
                new ResponseCallbackImpl<GoodsResult>(GoodsResult.class) {
                    @Override
                    public void onSuccess(GoodsResult result) {
                        // A failed or unsuccessful result leaves hasMore unchanged, so a later
                        // call asks for the same page again.
                        if (result != null && result.isSucceeded()) {
                            hasMore = result.hasNext();
                            addData(result.productList);
                        }
                    }

                    @Override
                    public void onFailed(Throwable error, int errorCode) {
                    }

                    @Override
                    public void onFinish() {
                        // This runs after success and failure alike, so loading is always cleared
                        // and the appended rows get shown.
                        loading = false;
                        notifyDataSetChanged();
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return context;
                    }
                });
    }

    /**
     * The search's order code: 0 best match, 1 price high to low, 2 price low to high, 3 newest.
     */
    private int orderType() {
        if ("price_desc".equals(orderBy)) {
            return 1;
        } else if ("price_asc".equals(orderBy)) {
            return 2;
        } else if ("default".equals(orderBy)) {
            return 3;
        }
        return 0;
    }

    /**
     * Pairs the products two per row. For example, 5 products make 3 rows, and the third row's
     * second slot is never assigned.
     */
    private void buildRows() {
        rows.clear();
        ProductTwoColumn row = null;
        for (int i = 0; i < products.size(); i++) {
            if (i % 2 == 0) {
                row = new ProductTwoColumn();
                rows.add(row);
            }
            row.products[i % 2] = products.get(i);
        }
    }

    private int headerCount() {
        return hasCountDown ? 1 : 0;
    }

    @Override
    public int getCount() {
        // While a web url is set, the products and the count-down are hidden and a single row is
        // shown.
        if (webUrl != null) {
            return 1;
        }
        return headerCount() + rows.size();
    }

    @Override
    public Object getItem(int position) {
        if (webUrl != null) {
            return webUrl;
        }
        // Product rows start after the header. With a count-down, position 1 maps to rows[0].
        int index = position - headerCount();
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (webUrl != null) {
            return TYPE_WEB;
        }
        if (position < headerCount()) {
            return TYPE_COUNT_DOWN;
        }
        return TYPE_PRODUCTS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_WEB:
                return getWebView(parent);
            case TYPE_COUNT_DOWN:
                return getCountDownView();
            default:
                TwoColumnProductView productView;
                // Only product rows are recycled. The web and count-down rows are single cached
                // views returned every time.
                if (convertView instanceof TwoColumnProductView) {
                    productView = (TwoColumnProductView) convertView;
                } else {
                    productView = new TwoColumnProductView(context);
                }
                productView.bindData(rows.get(position - headerCount()), false, limitedActivity);
                return productView;
        }
    }

    private View getWebView(ViewGroup parent) {
        // The WebView is built once and then kept, so the loaded page survives rebinding.
        if (webView == null) {
            webView = new WebView(context);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
        }
        // Taking the parent's height makes the page fill the list. Before the list has been laid
        // out its height is 0, so the row wraps its content instead.
        int height = parent != null && parent.getHeight() > 0 ? parent.getHeight()
                : AbsListView.LayoutParams.WRAP_CONTENT;
        webView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        // The page is reloaded only when the url differs from the current one, so redrawing the
        // list does not reload it.
        if (webUrl != null && !webUrl.equals(webView.getUrl())) {
            webView.loadUrl(webUrl);
        }
        return webView;
    }

    private View getCountDownView() {
        if (countDownView == null) {
            countDownView = new TextView(context);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            countDownView.setPadding(padding, padding, padding, padding);
            countDownView.setGravity(Gravity.CENTER);
            countDownView.setTextColor(Color.parseColor("#333333"));
            countDownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            countDownView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        // The text is refreshed on each bind because ticks that came before the view existed
        // returned early.
        updateCountDownText();
        return countDownView;
    }

    private void updateCountDownText() {
        if (countDownView == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(countDownTip)) {
            sb.append(countDownTip).append("  ");
        }
        if (!TextUtils.isEmpty(countDownMsg)) {
            sb.append(countDownMsg).append("  ");
        }
        // Remaining milliseconds are floored to whole seconds. For example, 3,725,000 ms gives
        // 3725 s, shown as 01:02:05.
        long left = Math.max(0, countDownEnd - System.currentTimeMillis()) / 1000;
        sb.append(String.format("%02d:%02d:%02d", left / 3600, (left / 60) % 60, left % 60));
        countDownView.setText(sb.toString());
    }
}
