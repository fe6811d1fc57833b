/*
 * Builds a product-detail list with three row kinds: text, a single image, and a pair of products.
 * Callers first obtain the adapter with getAdapter, then append rows through the setDataOf
 * methods, which all write into the adapter's dataLists. DetailAdapter turns each row's class into
 * a view type index and sends getView to one of three binders, which reuse views through holders
 * stored in their tags. Tapping a single image measures its on-screen rectangle, may post an
 * AnimEvent on the default EventBus, and opens PicViewAloneActivity with that rectangle.
 * getAdapter must run before any setDataOf call, because those use the adapter field directly.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.eventbus.AnimEvent;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.PicViewAloneActivity;
import com.bravero.ymctoc.ui.model.ImageInfo;
import com.bravero.ymctoc.ui.model.ProductTwoColumn;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.Utils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 商品详情界面的ListView
 * 
 */
public class ProductDetailListView extends ListView {

    /**
     * Created lazily by getAdapter and null until that first call.
     */
    private DetailAdapter adapter;

    public ProductDetailListView(Context context) {
        super(context);
    }

    public ProductDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductDetailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the first call's activity is used; later calls return the same adapter whatever the
     * argument. This method does not attach the adapter to the list.
     */
    public DetailAdapter getAdapter(BaseActivity activity) {
        if (adapter == null) {
            adapter = new DetailAdapter(activity);
        }
        return adapter;
    }

    /**
     * Only appends to dataLists; the adapter is not notified here, so a list already showing it
     * needs notifyDataSetChanged after rows are added.
     */
    public void setDataOfImage(BaseImage image) {
        adapter.dataLists.add(new ImageItem(image));
    }

    /**
     * Both products are stored as given and only copied into a ProductTwoColumn when the row is
     * bound.
     */
    public void setDataOfImagePair(BaseProduct product, BaseProduct product2) {
        adapter.dataLists.add(new ProductPairItem(product, product2));
    }

    public void setDataOfText(String text) {
        adapter.dataLists.add(new TextItem(text));
    }

    class TextItem {
        String text;

        TextItem(String text) {
            this.text = text;
        }

        String getText() {
            return text;
        }
    }

    class ImageItem {
        BaseImage image;

        ImageItem(BaseImage image) {
            this.image = image;
        }

        BaseImage getImage() {
            return image;
        }
    }

    class ProductPairItem {
        BaseProduct first;
        BaseProduct second;
        ProductTwoColumn twoColumn;

        ProductPairItem(BaseProduct first, BaseProduct second) {
            this.first = first;
            this.second = second;
        }

        /**
         * Builds a fresh ProductTwoColumn on every call, replacing the cached field, with first at
         * index 0 and second at index 1.
         */
        ProductTwoColumn toTwoColumn() {
            twoColumn = new ProductTwoColumn();
            twoColumn.products[0] = this.first;
            twoColumn.products[1] = this.second;
            return twoColumn;
        }
    }

    public class DetailAdapter extends BaseAdapter {
        /**
         * Array order defines the view type ids: 0 is text, 1 is image, 2 is pair. getView's
         * branches depend on these indices, so reordering here means changing getView too.
         */
        private Class[] viewTypes = { TextItem.class, ImageItem.class, ProductPairItem.class };
        private LayoutInflater inflater;
        private ArrayList<Object> dataLists = new ArrayList<Object>();

        DetailAdapter(BaseActivity activity) {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return dataLists.size();
        }

        @Override
        public Object getItem(int position) {
            return dataLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypes.length;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            int type = 0;
            // Compares exact classes rather than using instanceof; an object of any other class
            // keeps type 0 and goes to the text binder.
            for (int i = 0, N = viewTypes.length; i < N; i++) {
                if (item.getClass() == viewTypes[i]) {
                    type = i;
                    break;
                }
            }

            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The recycler only hands back a convertView of the same view type, so each binder can
            // cast the tag to its own holder type.
            View view = convertView;
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                view = bindTextView(position, view, parent);
            } else if (viewType == 1) {
                view = bindImageView(position, view, parent);
            } else if (viewType == 2) {
                view = bindPairView(position, view, parent);
            }

            return view;
        }

        public ArrayList<Object> getDataLists() {
            return dataLists;
        }

        /**
         * 绑定纯文本商品信息
         */
        private View bindTextView(int positon, View view, ViewGroup parent) {
            TextViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_product_detail_text, parent, false);
                holder = new TextViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (TextViewHolder) view.getTag();
            }
            TextItem item = (TextItem) dataLists.get(positon);
            holder.titleView.setText(item.getText());

            return view;
        }

        /**
         * 绑定纯大图信息
         */
        private View bindImageView(final int position, View view, ViewGroup parent) {
            ImageViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_product_detail_image, parent, false);
                holder = new ImageViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ImageViewHolder) view.getTag();
            }

            ImageItem item = (ImageItem) dataLists.get(position);
            // The image view's tag caches the last URL loaded into it, so a recycled view that
            // already shows this URL skips reloading and resizing.
            if (!item.getImage().getImageUrl().equals(holder.imageView.getTag())) {
                holder.imageView.setImageUrl(item.getImage().getImageUrl());
                // Resizes the view using the image model and the screen width as the reference.
                ImageUtils.resizeImage(holder.imageView, item.getImage(),
                        DeviceInfoUtils.getScreenWidth(getContext()));
                holder.imageView.setTag(item.getImage().getImageUrl());
            }
            // A new listener is attached on every bind so that it captures the current position;
            // the row data is read again from the list when tapped.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Rect rect = new Rect();
                    // Visible rectangle in screen coordinates. When the view is clipped, the
                    // clipped edge is rebuilt from the other edge and the full height. For
                    // example, bottom 300 with height 500 gives top -200.
                    v.getGlobalVisibleRect(rect);
                    int statusBarHeight = Utils.getStatusBarHeight((BaseActivity) getContext());
                    int tabBarTop = Utils.getScreenHeight((BaseActivity) getContext())
                            - getResources().getDimensionPixelSize(R.dimen.px96);
                    // The top check is evaluated first, so at most one event is posted: touching
                    // the status bar posts AnimEvent(false, true), and reaching screen height
                    // minus px96 posts AnimEvent(true, false).
                    if (rect.top <= statusBarHeight) {
                        rect.top = rect.bottom - v.getHeight();
                        EventBus.getDefault().post(new AnimEvent(false, true));
                    } else if (rect.bottom >= tabBarTop) {
                        rect.bottom = rect.top + v.getHeight();
                        EventBus.getDefault().post(new AnimEvent(true, false));
                    }
                    BaseImage mainImage = ((ImageItem) getDataLists().get(position)).getImage();
                    // Writes the displayed size into the row's own BaseImage before it is passed
                    // on, so the model object is mutated.
                    mainImage.setWidth(v.getWidth());
                    mainImage.setHeight(v.getHeight());
                    ImageInfo imageInfo = new ImageInfo(mainImage, rect, ImageView.ScaleType.CENTER_CROP);
                    PicViewAloneActivity.start(getContext(), imageInfo);
                }
            });
            return view;
        }

        /**
         * 绑定两张图的商品信息
         */
        private View bindPairView(int position, View view, ViewGroup parent) {
            ProductPairViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_product_detail_image_pair, parent, false);
                holder = new ProductPairViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ProductPairViewHolder) view.getTag();
            }
            ProductPairItem item = (ProductPairItem) dataLists.get(position);
            // A new ProductTwoColumn is built on every bind, including for recycled views.
            holder.pairView.bindGrouponData(item.toTwoColumn());

            return view;
        }

        class TextViewHolder {
            TextView titleView;

            TextViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tv_title);
            }
        }

        class ImageViewHolder {
            WebImageView imageView;

            ImageViewHolder(View view) {
                imageView = (WebImageView) view.findViewById(R.id.iv_img);
            }
        }

        class ProductPairViewHolder {
            TwoColumnProductView pairView;

            ProductPairViewHolder(View view) {
                pairView = (TwoColumnProductView) view.findViewById(R.id.view_tcp);
            }
        }
    }
}
