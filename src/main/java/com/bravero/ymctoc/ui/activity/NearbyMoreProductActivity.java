/*
 * Shows a paged list of products for one point passed in through the intent, laid out two per row.
 * onCreate reads the point, then initAdapter starts the first loadProducts call. A pull-down
 * reloads from offset zero, and a pull-up asks for the next page from an offset taken from the
 * rows already shown. Each successful page is split into pairs by bindProducts and appended to
 * ProductAdapter, which binds each pair to one TwoColumnProductView. The adapter's pair list holds
 * the loaded data and also drives the paging offset.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.NearbyApis;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.model.BasePoi;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.model.ProductTwoColumn;
import com.bravero.ymctoc.ui.widget.TwoColumnProductView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;

public class NearbyMoreProductActivity extends BaseActivity {

    private static final String EXTRA_KEY_NUM = "num";
    private static final String EXTRA_KEY_POI = "poi";

    /**
     * Both views are filled by Injector.inject in onCreate, so they are null until then.
     */
    @From(R.id.titlebar) private YmTitleBar titleBar;
    @From(R.id.listview) private PullToRefreshListView listView;

    private ProductAdapter adapter;

    /**
     * Number of products asked for per page; offset is the start position sent with each request
     * and is recomputed at the start of every loadProducts call.
     */
    private int pageSize=20;
    private int offset=0;
    /**
     * Point whose products are listed; read from the intent in onCreate before the first load and
     * passed unchanged to every request.
     */
    private BasePoi poi;

    private boolean loadingMore=false;


    /**
     * Turns a flat product list into rows of two, keeping the original order: even positions go to
     * the left column and odd positions to the right, then the two columns are zipped by index.
     * For 5 products the columns are [0,2,4] and [1,3], giving rows (0,1), (2,3), (4,null); for 4
     * products the last index takes the else branch with equal sizes and yields (2,3). Rows are
     * appended, so callers clear the adapter first when starting over.
     */
    private void bindProducts(ArrayList<BaseProduct> products) {
        ArrayList<ProductPair> productPairs = new ArrayList<ProductPair>();

        ArrayList<BaseProduct> firstProducts = new ArrayList<BaseProduct>();
        ArrayList<BaseProduct> secondProducts = new ArrayList<BaseProduct>();

        for (int index = 0; index < products.size(); index++) {
            if (index % 2 == 0) {
                firstProducts.add(products.get(index));
            } else {
                secondProducts.add(products.get(index));
            }
        }

        // Only the last left-column entry can lack a partner, because the left column is never
        // shorter than the right and at most one longer.
        for (int index = 0; index < firstProducts.size(); index++) {
            if (index < firstProducts.size() - 1) {
                BaseProduct firstProductInPair = firstProducts.get(index);
                BaseProduct secondProductInPair = secondProducts.get(index);
                ProductPair productPair = new ProductPair(firstProductInPair, secondProductInPair);
                productPairs.add(productPair);
            } else {
                BaseProduct firstProductInPair;
                BaseProduct secondProductInPair;
                if (firstProducts.size() > secondProducts.size()) {
                    firstProductInPair = firstProducts.get(index);
                    ProductPair productPair = new ProductPair(firstProductInPair, null);
                    productPairs.add(productPair);
                } else {
                    firstProductInPair = firstProducts.get(index);
                    secondProductInPair = secondProducts.get(index);
                    ProductPair productPair = new ProductPair(firstProductInPair, secondProductInPair);
                    productPairs.add(productPair);
                }
            }
        }
        // notifyDataSetChanged makes the ListView re-read getCount and draw the new rows.
        adapter.addPairs(productPairs);
        adapter.notifyDataSetChanged();
    }

    private void initTitleBar() {
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                NearbyMoreProductActivity.this.finish();
            }
        });
        // The title shows the count passed to startActivity, or 0 when the extra is missing, not
        // the number of products actually loaded.
        int num = getIntent().getIntExtra(EXTRA_KEY_NUM, 0);
        titleBar.setTitle(num+"件商品");
    }

    /**
     * When reset is true, loading restarts at offset 0 and the list is replaced on success. When
     * it is false, loading continues from getProductCount, which counts two products per row, so 3
     * rows give offset 6. onFinish hides the progress indicator and ends the pull-to-refresh
     * animation.
     */
    private void loadProducts(final boolean reset) {
        if (reset) {
            offset = 0;
        } else {
            offset = adapter.getProductCount();
        }
        showLoadingProgress();
        NearbyApis.requestProcuctsByMarker(poi, 0.0f, pageSize, offset, new ResponseCallbackImpl<GoodsResult>() {
            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingProgress();

                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(GoodsResult result) {
                handleResult(result);
            }

            public void handleResult(GoodsResult result) {
                // A null result or an empty page changes nothing, so a refresh that returns no
                // products keeps the rows already shown.
                if (result != null && result.goodsList.size() > 0) {
                    // a refresh starts the list over instead of appending the first page again
                    if (reset) {
                        adapter.clearPairs();
                    }
                    bindProducts(result.goodsList);
                }
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {

            }

            @Override
            public Object getContextOrFragment() {
                return NearbyMoreProductActivity.this;
            }
        });
    }

    /**
     * The adapter must exist before loadProducts runs, since both the offset and the result
     * binding go through it.
     */
    private void initAdapter() {
        adapter = new ProductAdapter();
        listView.setAdapter(adapter);
        loadProducts(true);
    }

    private void initRefreshListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadProducts(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadProducts(false);
            }
        });
    }

    /**
     * Entry point for other screens. num only feeds the title, and poi is stored as an extra that
     * onCreate reads back with getSerializableExtra and casts to BasePoi.
     */
    public static void startActivity(Context from, int num, BasePoi poi) {
        Intent intent = new Intent(from, NearbyMoreProductActivity.class);
        intent.putExtra(EXTRA_KEY_NUM, num);
        intent.putExtra(EXTRA_KEY_POI, poi);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_more_product_activity);
        // Injection must follow setContentView so the annotated views can be found, and precede
        // the init calls that use them.
        Injector.inject(this);

        // poi is set before initAdapter because that call starts the first request with it.
        this.poi = (BasePoi) getIntent().getSerializableExtra(EXTRA_KEY_POI);
        initTitleBar();
        initRefreshListener();
        initAdapter();

    }



    /**
     * Each list position is one ProductPair, so getCount is the row count, while getProductCount
     * reports two products per row for paging.
     */
    class ProductAdapter extends BaseAdapter {
        private ArrayList<ProductPair> pairs = new ArrayList<ProductPair>();

        public int getProductCount() {
            return pairs.size() * 2;
        }

        public void addPairs(ArrayList<ProductPair> newPairs) {
            pairs.addAll(newPairs);
        }

        public void clearPairs() {
            pairs.clear();
        }

        @Override
        public int getCount() {
            return pairs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ProductPair pair = pairs.get(position);
            ProductViewHolder holder = null;
            // Recycled views carry their holder in the tag, so a new TwoColumnProductView is built
            // only when the ListView has none to reuse.
            if (convertView == null) {
                holder = new ProductViewHolder();
                convertView = new TwoColumnProductView(NearbyMoreProductActivity.this);
                holder.productView = (TwoColumnProductView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }
            // A fresh ProductTwoColumn is built on every call so a recycled view never keeps the
            // previous row's products; a missing right product is passed as null.
            ProductTwoColumn pTwoColumn = new ProductTwoColumn();
            pTwoColumn.products[0] = pair.first;
            if (pair.second != null) {
                pTwoColumn.products[1] = pair.second;
            } else {
                pTwoColumn.products[1] = null;
            }
            holder.productView.bindData(pTwoColumn);
            return convertView;
        }

        class ProductViewHolder {
            TwoColumnProductView productView;
        }
    }

    /**
     * One list row: first is the left product and second the right one, null when the page had an
     * odd count.
     */
    class ProductPair {
        BaseProduct first;
        BaseProduct second;

        public ProductPair(BaseProduct first, BaseProduct second) {
            this.first = first;
            this.second = second;
        }
    }
}
