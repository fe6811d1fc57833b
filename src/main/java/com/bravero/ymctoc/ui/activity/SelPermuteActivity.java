/*
 * Lets the user pick up to four of their own listed products to offer in exchange for one seller's
 * product, then asks the server for the exchange terms and opens the confirmation screen. The
 * user's products are fetched in pages of 20 through PermuteApi into productItems, which the grid
 * adapter displays. Cell 0 opens product publishing, and every other cell toggles its product in
 * selectedProducts. After each toggle the total price label and the next button are recomputed
 * from selectedProducts. A successful return from publishing resets the cursor and reloads the
 * first page, which also clears the list and the selection.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.PermuteApi;
import com.bravero.ymctoc.net.http.response.PermuteAbleProductsResult;
import com.bravero.ymctoc.net.http.response.PermuteResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.adapter.SelPermuteAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.model.SelPermuteProductItem;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择置换的商品
 *
 */
public class SelPermuteActivity extends BaseActivity {
    @From(R.id.sel_permute_titlebar)
    private YmTitleBar titleBar;

    /**
     * Also receives the item clicks. Cell 0 acts as the publish entry, and every other cell is a
     * selectable product.
     */
    @From(R.id.sel_permute_gridview)
    private PullToRefreshGridView gridView;           ///> My sell products
    private SelPermuteAdapter adapter;
    /**
     * Created on the first selection attempt, so it can be null until then. Holds product
     * references, not copies, and is cleared whenever a first page is reloaded.
     */
    private List<BaseProduct> selectedProducts;

    private List<SelPermuteProductItem> productItems;               ///> 待选的商品
    /**
     * Holds the offset of the next page as a string. "0" means the first page, which also tells
     * loadProducts to clear the list. After each non-empty page it becomes the total number of
     * items loaded, for example "40" after two pages of 20.
     */
    private String nextPageCursor = "0";                        ///> Next page cursor
    private String sellerId;                            ///> 卖家id
    private String productId;                            ///> 商品id
    @From(R.id.permute_price_tv)
    private TextView priceText;         ///> 显示所选商品的总价
    @From(R.id.permute_next_btn)
    private TextView nextButton;

    /**
     * Only the value "againPermute" changes behaviour: the back button then starts MainActivity
     * before finishing.
     */
    private String fromPage;        ///> 标识启动方

    public static void startActivity(String productId, String sellerId, Context fromActivity) {
        Intent intent = new Intent(fromActivity, SelPermuteActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("sellerId", sellerId);

        fromActivity.startActivity(intent);
    }

    /**
     * Same as startActivity, but also passes fromPage so the back button can return to
     * MainActivity instead of the previous screen.
     */
    public static void startActivityAgain(String productId, String sellerId,
                                          Context fromActivity, String fromPage) {
        Intent intent = new Intent(fromActivity, SelPermuteActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("sellerId", sellerId);
        intent.putExtra("fromPage", fromPage);

        fromActivity.startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result from publishing is taken as a reason to reload. Setting the cursor back to
        // "0" makes the next response count as a first page, so the list and the selection are
        // cleared, and the price label is zeroed to match.
        if (resultCode == RESULT_OK) {
            nextPageCursor = "0";

            priceText.setText(getString(R.string.order_confirm_sum, PriceUtils.formatPrice(0.0)));
            loadProducts(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sel_permute);
        Injector.inject(this);

        Intent intent = getIntent();

        // Any extra that is missing stays null. sellerId and productId are passed unchanged to the
        // exchange-detail request and to the confirmation screen.
        if (intent != null) {
            sellerId = intent.getStringExtra("sellerId");
            productId = intent.getStringExtra("productId");
            fromPage = intent.getStringExtra("fromPage");
        }

        titleBar.setBackgroundColor(-1);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!TextUtils.isEmpty(fromPage) && fromPage.equals("againPermute")) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("msgtype", 0);
                    startActivity(intent);
                }
                SelPermuteActivity.this.finish();
            }
        });
        showRightMore(titleBar);

        // The button is enabled only while at least one product is selected. Each item toggle
        // re-evaluates this.
        nextButton.setEnabled(false);
        priceText.setText(getString(R.string.order_confirm_sum, PriceUtils.formatPrice(0.0)));

        setupGridView();
        // Only pull-up paging is wired. The pull-down callback is deliberately empty.
        gridView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                onGridViewPullUp();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Publishing is started for a result, and onActivityResult then reloads the list.
                if (position == 0) {
                    // 发布置换商品
                    PublicProductActivity.startActivityForResult(SelPermuteActivity.this, 0, true);
                } else {
                    // The adapter stores the cell's view holder and its item model as view tags.
                    // The selection flag is shown or hidden through that holder, and
                    // item.isSelected keeps the state for when the cell is rebound.
                    SelPermuteAdapter.SelPermuteItemHolder holder =
                            (SelPermuteAdapter.SelPermuteItemHolder) view.getTag(R.id.tag_view);
                    SelPermuteProductItem item = (SelPermuteProductItem) view.getTag(R.id.tag_info);

                    if (item.isSelected) {
                        item.isSelected = false;
                        holder.selFlag.setVisibility(View.GONE);

                        if (selectedProducts != null) {
                            // Removes by the product reference taken from the item, so it matches
                            // the same object that was added on selection.
                            selectedProducts.remove(item.product);
                        }
                    } else {
                        if (selectedProducts == null) {
                            selectedProducts = new ArrayList<BaseProduct>();
                        }

                        // Caps the selection at four. A fifth tap only shows a toast and leaves
                        // the item, the flag and the list unchanged.
                        if (selectedProducts.size() >= 4) {
                            YmToastUtils.showToast(SelPermuteActivity.this, "最多选择4件商品");
                        } else {
                            item.isSelected = true;
                            holder.selFlag.setVisibility(View.VISIBLE);

                            selectedProducts.add(item.product);
                        }
                    }

                    if (selectedProducts.size() > 0) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }

                    // The total is summed again from all selected products on every tap rather
                    // than adjusted. For example, prices 12.5 and 30 give 42.5, formatted by
                    // PriceUtils.
                    double price = 0;
                    for (int i = 0; i < selectedProducts.size(); i++) {
                        price += selectedProducts.get(i).getPrice();
                    }

                    priceText.setText(getString(R.string.order_confirm_sum, PriceUtils.formatPrice(price)));
                }
            }
        });

        loadProducts(true);

        nextButton.setClickable(true);
        nextButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Product ids are collected in the order the items were selected. The same list is
                // passed on to the confirmation screen.
                if (selectedProducts != null && selectedProducts.size() > 0) {
                    final ArrayList<String> productIds = new ArrayList<String>();
                    for (int i = 0; i < selectedProducts.size(); i++) {
                        productIds.add(selectedProducts.get(i).getId());
                    }
                    showLoadingProgress();
                    PermuteApi.getpermuteDetailFromPermuteable(sellerId, productId, productIds,
                            new ResponseCallbackImpl<PermuteResult>() {
                                @Override
                                public void onSuccess(PermuteResult permuteResult) {
                                    handleResult(permuteResult);
                                }

                                private void handleResult(PermuteResult permuteResult) {
                                    // Only a successful result moves on to the confirmation screen
                                    // and closes this one. Otherwise the user stays here with the
                                    // selection intact, and onFinish removes the loading dialog.
                                    if (permuteResult != null && permuteResult.isSucceeded()) {
                                        SurePermuteActivity.startActivity(sellerId, productId,
                                                productIds, permuteResult,
                                                SelPermuteActivity.this);
                                        SelPermuteActivity.this.finish();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    hideLoadingProgress();
                                }

                                @Override
                                public void onFailed(Throwable error, int statusCode) {
                                }

                                @Override
                                public Object getContextOrFragment() {
                                    return SelPermuteActivity.this;
                                }
                            });
                } else {
                    YmToastUtils.showToast(SelPermuteActivity.this, "请选择要置换的商品");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Setup GridView
     */
    private void setupGridView() {
        // The cast applies to the difference, then the division is integer division. For example,
        // a 1080 px screen with a 10 px space_d gives (1080 − 40) / 4 = 260 px per column, for
        // four columns.
        int columnWidth = (int) (DeviceInfoUtils.getScreenWidth(this)
                - getResources().getDimension(R.dimen.space_d) * 4 ) / 4;
        gridView.getRefreshableView().setColumnWidth(columnWidth);

        // 设置gridview每列的间距
        gridView.getRefreshableView().setHorizontalSpacing(
                (int) getResources().getDimension(R.dimen.space_d));

        // 设置gridview每行的间距
        gridView.getRefreshableView().setVerticalSpacing(
                (int) getResources().getDimension(R.dimen.space_d));
    }

    /**
     * Called when user pull up refresh on gridview
     */
    protected void onGridViewPullUp() {
        // Load next page
        loadProducts(false);
    }

    // Load owner's products
    private void loadProducts(final boolean showDialog) {
        // Initial loads and reloads show a blocking dialog. Pull-up paging relies on the grid's
        // own refresh indicator instead.
        if (showDialog) {
            showLoadingProgress();
        }

        // Requests 20 items starting at the offset held in nextPageCursor.
        PermuteApi.getPermuteProducts(nextPageCursor, 20,
                new ResponseCallbackImpl<PermuteAbleProductsResult>() {
                    @Override
                    public void onSuccess(PermuteAbleProductsResult result) {
                        handleResult(result);
                    }

                    private void handleResult(PermuteAbleProductsResult result) {
                        if (result != null && result.isSucceeded()) {
                            // The adapter and the list are created lazily on the first successful
                            // response and attached to the grid then. A failed first request
                            // leaves the grid without an adapter.
                            if (adapter == null) {
                                adapter = new SelPermuteAdapter(SelPermuteActivity.this);
                                if (productItems == null) {
                                    productItems = new ArrayList<SelPermuteProductItem>();
                                }
                                gridView.setAdapter(adapter);
                            }

                            // An empty page changes nothing: the list and the cursor stay as they
                            // were, so the next pull-up asks for the same offset again.
                            if (result.permuteAbleProductList != null
                                    && result.permuteAbleProductList.size() > 0) {
                                // A cursor of "0" marks a first page, so the old items and any
                                // selection are dropped before the new ones are appended.
                                if (nextPageCursor.equals("0")) {
                                    // First page
                                    productItems.clear();

                                    if (selectedProducts != null) selectedProducts.clear();
                                }

                                for (int i = 0; i < result.permuteAbleProductList.size(); ++i) {
                                    SelPermuteProductItem item = new SelPermuteProductItem();
                                    item.product = result.permuteAbleProductList.get(i);

                                    productItems.add(item);
                                }

                                adapter.setData(productItems);
                                adapter.notifyDataSetChanged();
                                // The cursor becomes the number of items held, for example "20"
                                // after the first page. This is also the offset the next pull-up
                                // sends.
                                nextPageCursor = productItems.size() + "";
                            }
                        }
                    }

                    @Override
                    public void onFailed(Throwable error, int statusCode) {
                    }

                    @Override
                    public void onFinish() {
                        // The dialog is hidden only when loadProducts showed it. The pull
                        // indicator is reset in both cases so the grid can be pulled again.
                        if (showDialog) hideLoadingProgress();
                        gridView.onRefreshComplete();
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return SelPermuteActivity.this;
                    }
                });
    }

}
