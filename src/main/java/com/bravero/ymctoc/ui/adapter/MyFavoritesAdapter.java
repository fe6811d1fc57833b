/*
 * Shows a user's favorite products in a list, paired two per row, with every product that is not
 * on sale gathered into one trailing collapsible row. setData tags and splits the incoming
 * products into an on-sale group and a not-on-sale group, pairs each group into ProductTwoColumn
 * rows, then asks the list to redraw. getView draws each on-sale pair as a TwoColumnProductView
 * and draws the single last row through InvalidGoodsHolder. That holder expands or collapses the
 * row, and asks the hosting MyFavoritesActivity to scroll or to delete the not-on-sale products,
 * so the Context must be that activity.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.activity.MyFavoritesActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.model.ProductTwoColumn;
import com.bravero.ymctoc.ui.widget.TwoColumnProductView;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;
import java.util.List;

public class MyFavoritesAdapter extends BaseAdapter {
    private Context context;
    private int sortMode;
    /**
     * Rows for the on-sale products; one list position per entry.
     */
    private ArrayList<ProductTwoColumn> validColumns = new ArrayList<>();
    /**
     * Pairs of not-on-sale products; all of them are drawn inside the one trailing list row, not
     * as separate positions.
     */
    private ArrayList<ProductTwoColumn> invalidColumns = new ArrayList<>();
    /**
     * Same list object is handed out by getInvalidFavoriteGoods and passed to the delete dialog,
     * so later regrouping changes what those callers see.
     */
    private ArrayList<BaseProduct> invalidProducts = new ArrayList<>();
    private ArrayList<BaseProduct> validProducts = new ArrayList<>();

    public MyFavoritesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds all four lists from scratch on each call, so the previous data is dropped rather
     * than merged.
     */
    private void groupProducts(List<BaseProduct> products) {
        validProducts.clear();
        validColumns.clear();
        invalidProducts.clear();
        invalidColumns.clear();

        for (BaseProduct product : products) {
            // Mutates the caller's product objects, marking each one as shown on the favorites
            // page.
            product.usePage = "favoritePage";
            // Only ON_SELL counts as valid; any other state, including a null state, goes to the
            // not-on-sale group.
            if (product.productState == BaseProduct.ProductState.ON_SELL) {
                validProducts.add(product);
            } else {
                invalidProducts.add(product);
            }
        }

        // Pairs products in order: with five on-sale products p0..p4 the rows are [p0,p1],
        // [p2,p3], [p4, slot left unset here], giving three rows.
        ProductTwoColumn column = null;
        int index = 0;

        for (BaseProduct product : validProducts) {
            if (index == 0) {
                column = new ProductTwoColumn();
                column.products[index] = product;
                validColumns.add(column);
            }
            // index runs 0,1 and wraps to 0, so a new column starts on every even-numbered
            // product.
            column.products[index++] = product;
            if (index >= 2) {
                index = 0;
            }
        }

        // column is reused from the loop above, but index is reset so the not-on-sale group starts
        // its own first column.
        index = 0;
        for (BaseProduct product : invalidProducts) {
            if (index == 0) {
                column = new ProductTwoColumn();
                column.products[index] = product;
                invalidColumns.add(column);
            }
            column.products[index++] = product;
            if (index >= 2) {
                index = 0;
            }
        }
    }

    @Override
    public int getCount() {
        // One position per on-sale pair plus one shared row if any product is not on sale; for
        // example 3 pairs and 2 not-on-sale products give 4.
        return validColumns.size() + (invalidColumns.size() > 0 ? 1 : 0);
    }

    public ArrayList<BaseProduct> getInvalidFavoriteGoods() {
        return invalidProducts;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the last on-sale pair, which is only the trailing row, get type 1; this
        // must agree with getViewTypeCount returning 2 so recycled views keep their layout kind.
        return position < validColumns.size() ? 0 : 1;
    }

    public ArrayList<BaseProduct> getValidFavoriteGoods() {
        return validProducts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);

        if (convertView == null) {
            if (viewType == 0)
            {
                convertView = new TwoColumnProductView(context);
                // The view is stored as its own tag so the binding step can fetch it the same way
                // for new and recycled views.
                convertView.setTag(convertView);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_favorite_invalid, null);
                InvalidGoodsHolder holder = new InvalidGoodsHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            }
        }

        if (viewType == 0) {
            ProductTwoColumn column = validColumns.get(position);
            TwoColumnProductView viewHolder = (TwoColumnProductView) convertView
                    .getTag();
            try {
                // Any exception from the first bind is printed and the bind is repeated once
                // outside the try, so a second failure is thrown to the caller.
                viewHolder.bindData(column);
            } catch (Exception e) {
                e.printStackTrace();
                //再试绑定一次
                viewHolder.bindData(column);
            }
        } else {
            InvalidGoodsHolder holder = (InvalidGoodsHolder) convertView
                    .getTag();
            // The trailing row is rebuilt from the current grouping each time it is drawn.
            holder.refresh();
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * sortMode is only stored; the order of the products is kept as given.
     */
    public void setData(List<BaseProduct> products, int sortMode) {
        this.sortMode = sortMode;
        this.groupProducts(products);
        this.notifyDataSetChanged();
    }

    /**
     * Holds the views of the trailing row and reads the adapter's lists directly, so it always
     * reflects the latest setData.
     */
    private class InvalidGoodsHolder {
        @From(R.id.favorite_invalid_layout)
        private RelativeLayout invalidLayout;
        @From(R.id.favorite_invalid_text)
        private TextView invalidText;
        @From(R.id.remove_all_invalid)
        private TextView removeAllButton;
        @From(R.id.invalid_fav_goods_layout)
        private LinearLayout invalidGoodsLayout;
        @From(R.id.favorite_invalid_arrow)
        private ImageView arrowIcon;

        void bindViews(View convertView) {
            // The @From fields are filled from the inflated row here, so bindViews must run before
            // the listeners below or refresh use them.
            Injector.inject(this, convertView);
            this.invalidLayout.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    // Toggles the product list and the remove-all button together and swaps the
                    // arrow to match.
                    if (invalidGoodsLayout.getVisibility() == View.GONE) {
                        invalidGoodsLayout.setVisibility(View.VISIBLE);
                        removeAllButton.setVisibility(View.VISIBLE);
                        arrowIcon.setImageResource(R.drawable.icon_vertical_arrow_hide);
                    } else {
                        invalidGoodsLayout.setVisibility(View.GONE);
                        removeAllButton.setVisibility(View.GONE);
                        arrowIcon.setImageResource(R.drawable.icon_vertical_arrow_show);
                    }
                    MyFavoritesActivity activity = (MyFavoritesActivity) context;
                    // The number of on-sale rows is passed so the activity knows where the
                    // trailing row sits.
                    activity.scrollBottom(validColumns.size());
                }
            });

            this.removeAllButton.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    MyFavoritesActivity activity = (MyFavoritesActivity) context;
                    // Passes the adapter's own not-on-sale list to the activity's delete dialog.
                    activity.deleteInvalidGoodsDialog(invalidProducts);
                }
            });
        }

        void refresh() {
            // Child views are dropped and recreated for every pair on each refresh rather than
            // recycled.
            this.invalidGoodsLayout.removeAllViews();
            for (ProductTwoColumn column : invalidColumns) {
                TwoColumnProductView productView = new TwoColumnProductView(
                        context);
                this.invalidGoodsLayout.addView(productView);
                productView.bindData(column);
            }

            // Every refresh leaves the row collapsed, even if the user had expanded it before the
            // list redrew.
            if (this.invalidGoodsLayout.getVisibility() == View.VISIBLE) {
                this.invalidGoodsLayout.setVisibility(View.GONE);
                this.removeAllButton.setVisibility(View.GONE);
                arrowIcon.setImageResource(R.drawable.icon_vertical_arrow_show);
            }

            // Every "*" in the string resource is replaced by the number of not-on-sale products,
            // for example 3 gives the count "3" in the title.
            String title = context
                    .getString(R.string.shoppingcart_invalid).replace("*",
                            String.valueOf(invalidProducts.size()));
            this.invalidText.setText(title);
        }
    }
}
