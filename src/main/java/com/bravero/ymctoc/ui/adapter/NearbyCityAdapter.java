/*
 * Lists nearby products, one card per product with seller, distance or update time, a horizontal
 * image strip, price, name and a favorite toggle. getMyView builds and sizes each card's views
 * once, then rebinds data and click listeners every time the row is drawn. The favorite toggle
 * either sends the user to log in, after handing this adapter and the product to Observer, or
 * calls favProduct or cancelFavProduct. These send the request and, on success, copy the server's
 * count and flag into the product and redraw the list.
 */
package com.bravero.ymctoc.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.MyFavoriteApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.ManagerFavResult;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.activity.UserProfileActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.util.SpanUtils;
import com.bravero.ymctoc.utility.Observer;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.List;

public class NearbyCityAdapter extends YMBaseAdapter<Product> implements Observer.Fav {

    public NearbyCityAdapter(BaseActivity context) {
        super(context);
    }

    /**
     * The form the older nearby screen uses. Where the list comes from ("new"), its keyword and its
     * filter do not change the rows, which are what setData gives.
     */
    public NearbyCityAdapter(Activity context, String source, String keyword, FilterOptions options) {
        // The Activity must be a BaseActivity or this cast throws ClassCastException.
        this((BaseActivity) context);
    }

    /**
     * Replaces the rows with the products a screen loaded (the keyword they were searched with
     * does not change the rows).
     */
    public void setData(Activity context, List<Product> products, String keyword) {
        setData(products);
    }

    /**
     * Caches the card's views plus the image-strip adapter, so each recycled card keeps its own
     * RecyclerView adapter.
     */
    private class ProductViewHolder{
        TextView favCountText;
        ImageView favIcon;
        TextView priceText;
        WebImageView avatarImage;
        TextView nicknameText;
        TextView nameText;
        TextView distanceText;
        RelativeLayout productLayout;
        LinearLayout favLayout;
        RelativeLayout descLayout;
        RecyclerView imageList;
        RecyclerViewAdapter imageAdapter;
        ImageView supportCheckIcon;
    }

    @Override
    public View getMyView(final int position, View convertView,
            ViewGroup parent) {
        ProductViewHolder holder;
        // The sizing and image-strip setup below run only when a card is first inflated, since a
        // recycled card keeps them.
        if (convertView == null) {
            holder = new ProductViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nearby_list_item, null, false);
            holder.favCountText = (TextView) convertView.findViewById(R.id.fav_count);
            holder.favIcon = (ImageView) convertView.findViewById(R.id.nearby_fav);
            holder.priceText = (TextView) convertView.findViewById(R.id.pricetxt);
            holder.avatarImage = (WebImageView) convertView.findViewById(R.id.nearby_userImg);
            holder.nicknameText = (TextView) convertView.findViewById(R.id.nearby_userName);
            holder.nameText = (TextView) convertView.findViewById(R.id.nearby_product_name);
            holder.imageList = (RecyclerView) convertView.findViewById(R.id.recyclerview);
            holder.productLayout = (RelativeLayout) convertView
                    .findViewById(R.id.product_layout);
            holder.favLayout = (LinearLayout) convertView
                    .findViewById(R.id.fav_Layout);
            holder.distanceText = (TextView) convertView.findViewById(R.id.distanceFlag);
            holder.descLayout = (RelativeLayout)convertView.findViewById(R.id.desLayout);
            holder.supportCheckIcon = (ImageView) convertView.findViewById(R.id.iv_tag_support_check);

            LinearLayout.LayoutParams userName_lp = (LinearLayout.LayoutParams) holder.nicknameText.getLayoutParams();
            // The nickname is held to half the screen width; on a 1080-pixel-wide screen that is
            // 540 pixels.
            userName_lp.width = DeviceInfoUtils.getScreenWidth(mContext) / 2;

            holder.nicknameText.setLayoutParams(userName_lp);

            RelativeLayout.LayoutParams nameText_lp = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
            // The name and the product block span the screen width less dip2px(mContext, 16).
            nameText_lp.width = DeviceInfoUtils.getScreenWidth(mContext) - DeviceInfoUtils.dip2px(mContext, 16);
            holder.nameText.setLayoutParams(nameText_lp);

            RelativeLayout.LayoutParams product_lp = (RelativeLayout.LayoutParams) holder.productLayout.getLayoutParams();
            product_lp.width = DeviceInfoUtils.getScreenWidth(mContext) - DeviceInfoUtils.dip2px(mContext, 16);
            holder.productLayout.setLayoutParams(product_lp);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.imageList.setLayoutManager(linearLayoutManager);
            holder.imageAdapter = new RecyclerViewAdapter();
            holder.imageList.setAdapter(holder.imageAdapter);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        final Product product = getItem(position);


         // A null item leaves the recycled card showing whatever it last held, including its old
         // click listeners.
         if ( product != null ) {
            final String  distanceTag = getDistanceTag(position);
            BaseUser seller = product.getSeller();
            // With no seller the nickname and avatar are not rewritten, so a recycled card keeps
            // the previous seller's.
            if ( seller != null ) {
                holder.nicknameText.setText(seller.nickname);
                holder.avatarImage.setImageUrl(seller.avatar.getImageUrl(), R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
            }
            // The update time is shown instead when the product has no distance tag.
            if(!TextUtils.isEmpty(distanceTag)){
                holder.distanceText.setText(distanceTag);
            } else
                holder.distanceText.setText(product.updateTime);

            // With a null image list the strip keeps the size set for whichever product last used
            // this card.
            if(product.getImages()!=null){
                if(product.getImages().size()>1){
                    RelativeLayout.LayoutParams recyclerview_lp = (RelativeLayout.LayoutParams) holder.imageList.getLayoutParams();
                    // More than one image makes the strip three screen widths plus dip2px(16) wide
                    // and dip2px(120) tall; a single image uses a dip2px(244) by dip2px(160) box.
                    recyclerview_lp.width = DeviceInfoUtils.getScreenWidth(mContext)*3 + DeviceInfoUtils.dip2px(mContext, 16);
                    recyclerview_lp.height = DeviceInfoUtils.dip2px(mContext, 120);
                    holder.imageList.setLayoutParams(recyclerview_lp);
                }else{
                    RelativeLayout.LayoutParams recyclerview_lp = (RelativeLayout.LayoutParams) holder.imageList.getLayoutParams();
                    recyclerview_lp.height =DeviceInfoUtils.dip2px(mContext, 160);
                    recyclerview_lp.width = DeviceInfoUtils.dip2px(mContext, 244);
                    holder.imageList.setLayoutParams(recyclerview_lp);
                }
            }

            holder.imageAdapter.setData(mContext, product);
            // The strip's adapter is refilled and redrawn for each bind because the card may have
            // shown another product.
            holder.imageAdapter.notifyDataSetChanged();

            // A count of zero or less shows an empty label instead of "0".
            if (product.getFavNum() > 0)
                holder.favCountText.setText(product.getFavNum() + "");
            else
                holder.favCountText.setText("");
            // Both branches set the icon so a recycled card never keeps the other product's
            // favorite state.
            if (product.isFav()) {
                holder.favIcon.setBackgroundResource(R.drawable.favorited_icon);
            } else {
                holder.favIcon.setBackgroundResource(R.drawable.favorite_icon);
            }

            if (product.isSupportCheckService()) {
                holder.supportCheckIcon.setVisibility(View.VISIBLE);
            } else {
                holder.supportCheckIcon.setVisibility(View.GONE);
            }

            holder.priceText.setText(product.getFormatPrice());

            // A discount type of TIME_LIMITED gets the "限时" corner label and any other non-null
            // type gets "直降"; the text is the name, then a comma and the description when one
            // exists, for example "Bike,red".
            if(product.getProductDiscountInfo()!=null&&product.getProductDiscountInfo().getType()!=null){
                SpannableString corner= SpanUtils.getCornerSpan(product.name+ (product.desc == null ? "" : "," + product.desc), product.getProductDiscountInfo().getType()== ProductDiscountInfo.DiscountType.TIME_LIMITED?"限时":"直降");
                holder.nameText.setText(corner);
            }
            else{
                String name=product.name+ (product.desc == null ? "" : "," + product.desc);
                holder.nameText.setText(name);
            }

            // Listeners are set again on each bind so they capture this row's product, not the one
            // the recycled card last showed.
            holder.descLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                        ProductDetailActivity.startActivity(mContext, product.getId(),product.tracing,product.tracking);
                }
            });

            holder.favLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    YmAnalysisUtils.customEventWithLable(mContext, "63", "同城收藏");
                    // When logged out the product is handed to Observer with this adapter before
                    // the login screen opens, rather than sending a request.
                    if ( ! LoginUserManager.getInstance().isLogin() ) {
                        Observer.setAdd(NearbyCityAdapter.this, product);
                        LogonActivity.favritesProduct(mContext);
                    } else {
                        if ( product != null ) {
                            // The current flag picks the request: a favorited product is
                            // unfavorited, otherwise favorited.
                            if (product.isFav())
                                cancelFavProduct(product);
                            else
                                favProduct(product);
                        }
                    }
                }
            });

            holder.avatarImage.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Opens the profile only when the product has a seller; otherwise the tap does
                    // nothing.
                    if (product.seller != null)
                        UserProfileActivity.startActivity(mContext, product.seller.id);
                }
            });

        }

        return convertView;
    }
    
    @Override
    public void favProduct(final Product product){
    	// Sends an add-favorite request; failure only shows a toast and leaves the product
    	// unchanged.
    	MyFavoriteApis.requestAddFavorite(product.getId(), new ResponseCallbackImpl(ManagerFavResult.class) {
			
			@Override
			public void onSuccess(Object obj) {
				handleResult((ManagerFavResult)obj);
			}

			@Override
			public void onFailed(Throwable e, int statusCode)  {
				YmToastUtils.showToast(mContext, "添加收藏失败，请稍后再试");
			}

			@Override
			public Object getContextOrFragment() {
				return mContext;
			}

            public void handleResult(ManagerFavResult ret)  {

                boolean success = ret.isSucceeded();
                // The result is applied only when it succeeded and its id matches this product's
                // id, ignoring case; an empty id is ignored.
                if(success && !TextUtils.isEmpty(ret.getId()) && ret.getId().equalsIgnoreCase(product.getId())) {
                    product.setFavNum(ret.getFavNum());
                    product.setFav(ret.isFav());
                    // A product still held by Observer is cleared once the change has been
                    // applied.
                    if(Observer.product  != null) {
                        Observer.removeObj();
                    }
                    // Redraws the list so the card picks up the new count and icon.
                    notifyDataSetChanged();
                }
            }
		});
    }
    
    @Override
    public void cancelFavProduct(final Product product){
    	// Sends a cancel-favorite request; failure only shows a toast.
    	MyFavoriteApis.requestCancelFaorite(product.getId(), new ResponseCallbackImpl(ManagerFavResult.class) {
			
			@Override
			public void onSuccess(Object obj) {
				handleResult((ManagerFavResult)obj);
			}

			@Override
			public void onFailed(Throwable e, int statusCode) {
				YmToastUtils.showToast(mContext, "取消收藏失败，请稍后再试");
			}

			@Override
			public Object getContextOrFragment() {
				return mContext;
			}

			public void handleResult(ManagerFavResult ret)  {
                boolean success = ret.isSucceeded();
                // Unlike the add path, any successful result is applied without comparing its id
                // to the product.
                if(success) {
                    product.setFavNum(ret.getFavNum());
                    product.setFav(ret.isFav());
                    if(Observer.product != null) {
                        Observer.removeObj();
                    }
                    notifyDataSetChanged();
                }
			}
		});
    }

    public String getDistanceTag(int pos){
        // Reads mListData directly, so the position must be within the current list or get throws.
        Product product = mListData.get(pos);
        return product.getDistanceTag();
    }
}
