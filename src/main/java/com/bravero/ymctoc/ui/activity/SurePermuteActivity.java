/*
 * Shows both sides of an item swap: the seller's first product at the top and the buyer's products
 * below, with headings that depend on whether the logged-in user is the buyer. It opens in one of
 * two modes chosen by the "isFromDialog" extra. In detail mode the swap is fetched by id through
 * PermuteTalkApis and the confirm button is hidden; in confirm mode a serialized PermuteResult
 * comes in the intent and the confirm button sends it through PermuteApi. Both modes funnel into
 * init, which fills the views; detail mode also makes products tappable to open their detail
 * pages.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.PermuteApi;
import com.bravero.ymctoc.liequnet.api.PermuteTalkApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.PermuteResult;
import com.bravero.ymctoc.net.http.response.PermuteSureResult;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Permute;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.SuerPermute;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.SuerPermuteView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.gridlayout.GridLayout;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;
import java.util.List;

public class SurePermuteActivity extends BaseActivity{
    @From(R.id.sure_permute_titlebar)
    private YmTitleBar titleBar;
    @From(R.id.permute_top_tab_tv)
    private TextView topTabView;
    @From(R.id.permute_top_username)
    private TextView topUsernameView;
    @From(R.id.permute_top_image)
    private WebImageView topImageView;
    @From(R.id.permute_bottom_tab_tv)
    private TextView bottomTabView;
    @From(R.id.permute_bottom_username)
    private TextView bottomUsernameView;
    @From(R.id.permute_bottom_image)
    private WebImageView bottomImageView;
    @From(R.id.seller_product_desc)
    private TextView sellerProductDescView;
    @From(R.id.seller_product_image)
    private WebImageView sellerProductImageView;
    @From(R.id.seller_product_price)
    private TextView sellerProductPriceView;
    @From(R.id.one_permute_product_layout)
    private RelativeLayout onePermuteLayout;
    @From(R.id.many_permute_product_layout)
    private GridLayout manyPermuteLayout;
    @From(R.id.sure_permute_btn)
    private TextView sureButton;
    @From(R.id.user_permute_product_image)
    private WebImageView userPermuteImageView;
    @From(R.id.user_permute_product_desc)
    private TextView permuteProductDescView;
    @From(R.id.user_product_price)
    private TextView userProductPriceView;
    @From(R.id.user_product_total_price)
    private TextView totalPriceView;
    @From(R.id.user_product_total_price_str)
    private TextView totalPriceStrView;
    /**
     * The swap being shown and the object the confirm button submits; in detail mode it is set
     * only once the fetch succeeds.
     */
    private PermuteResult permuteResult;
    /**
     * True for the detail mode started by startActivity(permuteId, context); it decides whether
     * product images and cells open product pages.
     */
    private boolean fromDialog;
    private String permuteId;
    public FilterOptions options;
    public String key = "";
    public String labelWord = "";
    public String index = "";
    public String time = "";
    
    /**
     * Fetches the swap by permuteId and passes a succeeded result to init; a null or unsuccessful
     * result and a network failure all leave the views unfilled with no message.
     */
    private void loadPermuteDetail(){
        PermuteTalkApis.getPermuteDetail(permuteId, new ResponseCallbackImpl<PermuteResult>() {
            @Override
            public void onSuccess(PermuteResult result) {
                if(result==null || !result.isSucceeded()) return;
                init(result);
            }
            
            @Override
            public Object getContextOrFragment() {
                return SurePermuteActivity.this;
            }
            
            @Override
            public void onFailed(Throwable e, int code) {
                
            }
        });
    }
    
    /**
     * Starts detail mode: only the id travels in the intent, and the swap data is loaded after the
     * screen opens.
     */
    public static void startActivity(String permuteId , Context context) {
        Intent intent = new Intent(context, SurePermuteActivity.class);
        intent.putExtra("permuteId", permuteId);
        intent.putExtra("isFromDialog", true);
        context.startActivity(intent);
    }
    
    /**
     * Starts confirm mode; isFromDialog is not set, so onCreate reads it as false. The
     * PermuteResult travels as a Serializable extra, and buyerId is stored under the "productId"
     * key.
     */
    public static void startActivity(String sellerId, String buyerId , ArrayList<String> productIds , PermuteResult obj ,Context context) {
        Intent intent = new Intent(context, SurePermuteActivity.class);
        intent.putExtra("sellerId", sellerId);
        intent.putExtra("productId", buyerId);
        intent.putStringArrayListExtra("productIds", productIds);
        intent.putExtra("permuteResult", obj);
        context.startActivity(intent);
    }
    
    /**
     * Fills every section from permuteResult and keeps it for the confirm button. Returns early,
     * leaving the layout untouched, when the result or its Permute is null; past that point seller
     * and buyer must be non-null.
     */
    protected void init(PermuteResult permuteResult) {
        if(permuteResult == null) return;
        this.permuteResult = permuteResult;
        Permute permute = permuteResult.getPermute();
        if(permute==null) return;
        final BaseUser seller = permute.getSeller();
        final BaseUser buyer = permute.getBuyer();
        
        // The viewer counts as ourself only when the logged-in user is the buyer; this flag flips
        // the headings of the top and bottom sections.
        boolean isOurSelf = false;
        if(LoginUserManager.getInstance().isCurrentUser(buyer)){
            isOurSelf = true;
        }
        {
            // Only the first seller product is shown; any others in the list are not displayed.
            List<Product> products = permute.getSellerProducts();
            if(products != null && products.size() > 0){
                final Product product = products.get(0);
                sellerProductDescView.setText(product.name);
                sellerProductImageView.setImageUrl(product.mainImage.getImageUrl());
                sellerProductPriceView.setText(PriceUtils.formatPrice(product.getPrice()));
                
                // This heading is always replaced by the isOurSelf branch that follows.
                topTabView.setText("对方的商品");
                topUsernameView.setText(seller.nickname);
                topImageView.setImageUrl(seller.avatar.getImageUrl(), R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
                
                if(fromDialog){
                    sellerProductImageView.setClickable(true);
                    sellerProductImageView.setOnClickListener(new NoDoubleClickListener(){
                        @Override
                        public void onNoDoubleClick(View v) {
                            ProductDetailActivity.startActivity(SurePermuteActivity.this, product.id, product.tracing, product.tracking);
                        }});
                }
                
                topImageView.setClickable(true);
                topImageView.setOnClickListener(new NoDoubleClickListener(){
                    @Override
                    public void onNoDoubleClick(View v) {
                        UserProfileActivity.startActivity(SurePermuteActivity.this, seller.id);
                    }});
            }
        }
        // The viewer is the buyer, so the top section presents the other party with the seller's
        // avatar and name; otherwise the viewer is the seller, the heading reads as their own
        // goods and the avatar and name are hidden.
        if(isOurSelf){
            topTabView.setText("对方提供的商品");
            topUsernameView.setVisibility(View.VISIBLE);
            topImageView.setVisibility(View.VISIBLE);
            topUsernameView.setText(seller.nickname);
            topImageView.setImageUrl(seller.avatar.getImageUrl(), R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
            topImageView.setOnClickListener(new NoDoubleClickListener(){
                @Override
                public void onNoDoubleClick(View v) {
                    UserProfileActivity.startActivity(SurePermuteActivity.this, seller.id);
                }});
        }else{
            topTabView.setText("我提供的商品");
            topUsernameView.setVisibility(View.GONE);
            topImageView.setVisibility(View.GONE);
        }
        {
            List<Product> products = permute.getBuyerProducts();
            if(products != null && products.size() > 0){
                // One buyer product uses the single-item layout, where the total equals that
                // product's price and the count passed to the total-price format is 1.
                if(products.size() == 1){
                    onePermuteLayout.setVisibility(View.VISIBLE);
                    onePermuteLayout.setClickable(true);
                    manyPermuteLayout.setVisibility(View.GONE);
                    final Product buyerProduct = products.get(0);
                    userPermuteImageView.setImageUrl(buyerProduct.getMainImage().getImageUrl());
                    permuteProductDescView.setText(buyerProduct.getName());
                    userProductPriceView.setText(PriceUtils.formatPrice(buyerProduct.getPrice()));
                    totalPriceView.setText(PriceUtils.formatPrice(buyerProduct.getPrice()));
                    String priceStr = getResources().getString(R.string.permute_total_price);
                    totalPriceStrView.setText(String.format(priceStr, 1));
                    if(fromDialog){
                        onePermuteLayout.setOnClickListener(new NoDoubleClickListener(){
                            @Override
                            public void onNoDoubleClick(View v) {
                                ProductDetailActivity.startActivity(SurePermuteActivity.this, buyerProduct.getId(),buyerProduct.tracing, buyerProduct.tracking);
                            }});
                    }
                }else{
                    onePermuteLayout.setVisibility(View.GONE);
                    manyPermuteLayout.setVisibility(View.VISIBLE);
                    manyPermuteLayout.setRowCount(2);
                    // suer is the pair currently being filled; it is created on even indexes and
                    // completed on odd ones.
                    SuerPermute suer = null;
                    double price = 0;
                    // two products per grid cell
                    for (int i = 0; i < products.size(); i++) {
                        // Trace with three products: i=0 starts a pair with product 0; i=1 fills
                        // slot 1 and adds the first cell; i=2 starts a second pair and, being the
                        // last index, adds it with slot 1 empty. An even count never takes the
                        // last-index branch, since its final index is odd.
                        if(i%2 == 0){
                            suer = new SuerPermute();
                            suer.products[0] = products.get(i);
                            if(i == products.size()-1){
                                final SuerPermuteView view = new SuerPermuteView(this);
                                view.bindData(suer);
                                view.setClickable(true);
                                manyPermuteLayout.addView(view);
                                if(fromDialog){
                                    view.setOnClickListener(new NoDoubleClickListener(){
                                        @Override
                                        public void onNoDoubleClick(View v) {
                                           // Delegates the tap to the cell's own setOnclick
                                           // handler.
                                           view.setOnclick();
                                        }});
                                }
                            }
                        }else {
                            suer.products[1] = products.get(i);
                            final SuerPermuteView view = new SuerPermuteView(this);
                            view.bindData(suer);
                            view.setClickable(true);
                            manyPermuteLayout.addView(view);
                            if(fromDialog){
                                view.setOnClickListener(new NoDoubleClickListener(){
                                    @Override
                                    public void onNoDoubleClick(View v) {
                                       view.setOnclick();
                                    }});
                            }
                        }
                        // The running sum covers every product, so for prices 10, 20 and 30 the
                        // total shows the formatted 60 and the count argument is 3.
                        price += products.get(i).getPrice();
                    }
                    totalPriceView.setText(PriceUtils.formatPrice(price));
                    String priceStr = getResources().getString(R.string.permute_total_price);
                    totalPriceStrView.setText(String.format(priceStr, products.size()));
                }
            }
        }
        
        // Mirrors the top section: when the viewer is the buyer the bottom holds their own goods
        // with no avatar; otherwise it shows the buyer's name and avatar, which opens the buyer's
        // profile.
        if(isOurSelf){
            bottomTabView.setText("我提供的商品");
            bottomImageView.setVisibility(View.GONE);
            bottomUsernameView.setVisibility(View.GONE);
        }else{
            bottomTabView.setText("对方提供的商品");
            bottomImageView.setVisibility(View.VISIBLE);
            bottomUsernameView.setVisibility(View.VISIBLE);
            bottomUsernameView.setText(buyer.getNickname());
            bottomImageView.setImageUrl(buyer.getAvatar().getImageUrl(), R.drawable.default_avatar_200px,ImageProcesserFactory.ProcessType.CIRCLE);
            bottomImageView.setClickable(true);
            bottomImageView.setOnClickListener(new NoDoubleClickListener(){
                @Override
                public void onNoDoubleClick(View v) {
                    UserProfileActivity.startActivity(SurePermuteActivity.this, buyer.getId());
                }});
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs a page-view analytics event with a label before the layout is set up.
        YmAnalysisUtils.customEventWithLable(this, "41", "置换详情页");
        setContentView(R.layout.activity_sure_permute);
        // Must run after setContentView, since it resolves the @From view ids in this layout, and
        // before any view field is touched.
        Injector.inject(this);
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));
        titleBar.setLeftBtnListener(new NoDoubleClickListener(){
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        showRightMore(titleBar);
        
        Intent intent = getIntent();
        // The isFromDialog extra picks the mode; with no intent the screen closes at once.
        if(intent != null){
            fromDialog = intent.getBooleanExtra("isFromDialog", false);
            if(fromDialog){
                permuteId = intent.getStringExtra("permuteId");
                sureButton.setVisibility(View.GONE);
                
                // init runs only when the reply arrives, so until then the views keep their layout
                // content.
                loadPermuteDetail();
                titleBar.setTitle("置换详情");
            }else{
                permuteResult = (PermuteResult) intent.getSerializableExtra("permuteResult"); 
                sureButton.setVisibility(View.VISIBLE);
                titleBar.setTitle("确认置换");
                init(permuteResult);
            }
        }else{
            finish();
        }
        // The listener is attached in both modes, but the button is visible only in confirm mode.
        sureButton.setOnClickListener(new NoDoubleClickListener(){
            @Override
            public void onNoDoubleClick(View v) {
                // Sends the stored permuteResult. On success it opens PermuteTalkActivity with the
                // returned permuteId and closes this screen. A failure shows the network error;
                // unsuccessful results are silent.
                PermuteApi.surePermute(permuteResult,new ResponseCallbackImpl<PermuteSureResult>() {
                    
                    @Override
                    public void onSuccess(PermuteSureResult result) {
                        if(result==null || !result.isSucceeded()) return;
                        PermuteTalkActivity.startPermuteActivity(SurePermuteActivity.this, result.permuteId);
                        finish();
                    }
                    
                    @Override
                    public Object getContextOrFragment() {
                        return SurePermuteActivity.this;
                    }
                    
                    @Override
                    public void onFailed(Throwable e, int code) {
                        YmToastUtils.showToast(SurePermuteActivity.this, R.string.network_error);
                    }
                });
            }});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
