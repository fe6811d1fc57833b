/*
 * Shows a full-width, dimmed dialog that lists nearby products as rows of two or three tappable
 * images, and each tap opens that product's detail screen. The constructor stores the rows and
 * count and sets up the view-more button, which opens the complete list for the poi. It then
 * applies the window size and dimming and calls updateListHeight. updateListHeight attaches
 * ProductAdapter and sizes the ListView from layoutType. The adapter reads the dialog's items
 * list, and each Item's type picks a two- or three-column row layout.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BasePoi;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.activity.NearbyMoreProductActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;

public class NearbyProductDialog extends Dialog {
    private ListView productList;

    ProductAdapter productAdapter;
    /**
     * The constructor replaces this empty list with the caller's list, and ProductAdapter reads
     * that list directly for its count and rows, so the argument must not be null.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    Context context;

    private TextView viewMoreButton;
    private View contentView;
    private BasePoi poi;

    /**
     * Total number of products for the poi. Values above 9 make the view-more button visible, and
     * in case 9 of updateListHeight they add room for that button.
     */
    private int productCount;
    /**
     * Picks the list height in updateListHeight; values 2 to 9 are handled and any other value
     * gives a height of 0.
     */
    private int layoutType;

    @SuppressLint("ResourceAsColor")
    public NearbyProductDialog(Context context,int theme,ArrayList<Item> items ,int productCount,BasePoi dialogPoi,int layoutType){
        super(context,theme);
        this.context=context;
        this.poi = dialogPoi;
        this.items = items;
        this.productCount = productCount;
        this.layoutType = layoutType;

        contentView = LayoutInflater.from(context).inflate(R.layout.nearby_product_dialog_layout, null);
        viewMoreButton = (TextView)contentView.findViewById(R.id.btn_view_more);
        // The button is visible only when more than nine products exist, and its label is built
        // from the full count.
        if(this.productCount>9){
            viewMoreButton.setText("查看所有"+this.productCount+"件商品");
            viewMoreButton.setVisibility(View.VISIBLE);
            viewMoreButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    NearbyMoreProductActivity.startActivity(NearbyProductDialog.this.context,productCount,poi);
                }
            });
        }else{
            viewMoreButton.setVisibility(View.GONE);
            viewMoreButton.setText("查看所有"+productCount+"件商品");
            viewMoreButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    NearbyMoreProductActivity.startActivity(NearbyProductDialog.this.context,NearbyProductDialog.this.productCount,poi);
                }
            });
        }
        setContentView(contentView);
        // The attributes are read, edited and written back with setAttributes, because changing
        // the returned object alone does not update the window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // FLAG_DIM_BEHIND makes dimAmount take effect; 0.7 lies on the scale from 0 (no dimming)
        // to 1 (fully dark) for whatever is behind the dialog.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        params.dimAmount = 0.7f;
        // Width becomes the screen width in pixels as reported by DeviceInfoUtils, and the height
        // is left as the window already had it.
        params.width = DeviceInfoUtils.getScreenWidth(context);
        getWindow().setAttributes(params);

        updateListHeight();
    }



    /**
     * Attaches a new ProductAdapter and sets the ListView's height explicitly from layoutType. It
     * uses dimension resources for a two-column row, a three-column row, the view-more button and
     * the gap between rows.
     */
    private void updateListHeight(){
        productAdapter = new ProductAdapter();
        productList = (ListView)contentView.findViewById(R.id.productList);
        viewMoreButton = (TextView)contentView.findViewById(R.id.btn_view_more);

        productList.setAdapter(productAdapter);

        ViewGroup.LayoutParams param = productList.getLayoutParams();
        int item2colHeight = context.getResources().getDimensionPixelSize(R.dimen.nearby_dialog_item_height2);
        int item3colHeight = context.getResources().getDimensionPixelSize(R.dimen.nearby_dialog_item_height3);
        int viewMoreBtnHeight = context.getResources().getDimensionPixelSize(R.dimen.nearby_float_height);
        int topPadding = context.getResources().getDimensionPixelSize(R.dimen.space_d);
        // Each case adds up rows whose column counts sum to layoutType, with one topPadding for
        // each gap between rows. For example, 7 is 2+2+3, so with a 100px two-column row, an 80px
        // three-column row and 10px padding the height is 100*2 + 80 + 10*2 = 300px.
        switch (layoutType){
            case 2:
                param.height = item2colHeight ;
                break;
            case 3:
                param.height = item3colHeight ;
                break;
            case 4:
                param.height = item2colHeight * 2+topPadding;
                break;
            case 5:
                param.height = item2colHeight + item3colHeight + topPadding;
                break;
            case 6:
                param.height = item3colHeight * 2 + topPadding;
                break;
            case 7:
                param.height = item2colHeight * 2 + item3colHeight + topPadding *2;
                break;
            case 8:
                param.height = item2colHeight + item3colHeight * 2 + topPadding * 2;
                break;
            case 9:
                // The view-more button is visible only when productCount exceeds 9 (see the
                // constructor), so only then is its height added. With 80px rows, 10px padding and
                // a 40px button this gives 80*3 + 40 + 20 = 300px; otherwise it gives 260px.
                if(productCount>9) {
                    param.height = item3colHeight * 3 + viewMoreBtnHeight + topPadding * 2;
                }else{
                    param.height = item3colHeight * 3 + topPadding * 2;
                }
                break;
            // An unrecognised layoutType collapses the list to zero height, so no rows are
            // visible.
            default:
                param.height = 0;
        }
        productList.setLayoutParams(param);
    }



    /**
     * One list row: type is TYPE_2COL or TYPE_3COL, and list holds the products shown from left to
     * right. A two-column row needs at least two products and a three-column row at least three,
     * because getView reads those indices without checking.
     */
    public static class Item {
        public static final int TYPE_2COL = 0;
        public static final int TYPE_3COL = 1;

        public int type;
        /**
         * The constructor argument always replaces this initial empty list.
         */
        public ArrayList<BaseProduct> list = new ArrayList<BaseProduct>();

        public Item(int type, ArrayList<BaseProduct> list) {
            this.type = type;
            this.list = list;
        }
    }

    class ProductAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Returns 0 or 1 straight from Item.type, and ListView requires view types to lie between
         * 0 and getViewTypeCount()-1. Keeping the two layouts as separate types means a recycled
         * convertView always has the layout and holder that match its row.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Item item = items.get(position);
            // Any type other than TYPE_2COL falls to the three-column branch.
            if (item.type == Item.TYPE_2COL) {
                final ItemViewHolder holder;
                // A new row is inflated only when ListView offers no recycled view, and the holder
                // stored as the view's tag avoids repeated findViewById calls.
                if (convertView == null) {
                    holder = new ItemViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.nearby_product_dialog_2col, null, false);

                    holder.image1 = (WebImageView) convertView.findViewById(R.id.product1);
                    holder.image2 = (WebImageView) convertView.findViewById(R.id.product2);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }

                // A product with no main image is given an empty URL rather than being skipped, so
                // each bind sets every image view, including on recycled rows.
                holder.image1.setImageUrl(item.list.get(0).getMainImage() != null ? item.list.get(0).getMainImage().getImageUrl() : "", 0, ImageProcesserFactory.ProcessType.NONE);
                holder.image2.setImageUrl(item.list.get(1).getMainImage() != null ? item.list.get(1).getMainImage().getImageUrl() : "", 0, ImageProcesserFactory.ProcessType.NONE);

               // Listeners are rebuilt on every bind because they capture this position's item.
               // Leaving the old ones on a recycled view would open the products of the row it
               // showed before.
               holder.image1.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                            ProductDetailActivity.startActivity(context,item.list.get(0).getId(),item.list.get(0).tracing,item.list.get(0).tracking);
                    	}
                });
                holder.image2.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        ProductDetailActivity.startActivity(context,item.list.get(1).getId(),item.list.get(1).tracing,item.list.get(1).tracking);
                    }
                });

            } else {

                ItemViewHolder holder;
                if (convertView == null) {
                    holder = new ItemViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.nearby_product_dialog_3col, null, false);

                    holder.image1 = (WebImageView) convertView.findViewById(R.id.product1);
                    holder.image2 = (WebImageView) convertView.findViewById(R.id.product2);
                    holder.image3 = (WebImageView) convertView.findViewById(R.id.product3);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }
                if(item.list.get(0).getMainImage()!=null) {
                    holder.image1.setImageUrl(item.list.get(0).getMainImage().getImageUrl(), 0, ImageProcesserFactory.ProcessType.NONE);
                }else{
                    holder.image1.setImageUrl("", 0, ImageProcesserFactory.ProcessType.NONE);
                }

                if(item.list.get(1).getMainImage()!=null) {
                    holder.image2.setImageUrl(item.list.get(1).getMainImage().getImageUrl(), 0, ImageProcesserFactory.ProcessType.NONE);
                }else{
                    holder.image2.setImageUrl("", 0, ImageProcesserFactory.ProcessType.NONE);
                }

                if(item.list.get(2).getMainImage()!=null) {
                    holder.image3.setImageUrl(item.list.get(2).getMainImage().getImageUrl(), 0, ImageProcesserFactory.ProcessType.NONE);
                }else{
                    holder.image3.setImageUrl("", 0, ImageProcesserFactory.ProcessType.NONE);
                }

                NoDoubleClickListener listener = new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                            // One listener serves all three images and picks the product by the
                            // tapped view's id: product2 gives index 1, product3 gives 2, and
                            // product1 or any other id gives 0.
                            int index = v.getId() == R.id.product2 ? 1 : (v.getId() == R.id.product3 ? 2 : 0);
                            ProductDetailActivity.startActivity(context,item.list.get(index).getId(),item.list.get(index).tracing,item.list.get(index).tracking);
                    	
                    }
                };
                holder.image1.setOnClickListener(listener);
                holder.image2.setOnClickListener(listener);
                holder.image3.setOnClickListener(listener);
            }

            return convertView;
        }
    }

    /**
     * image3 is looked up only for three-column rows and stays null in holders of two-column rows.
     */
    class ItemViewHolder {
        public WebImageView image1, image2, image3;
    }

}
