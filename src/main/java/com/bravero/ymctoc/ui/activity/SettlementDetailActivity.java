/*
 * Shows the settlement breakdown of a single order. An order id is resolved from the launching
 * intent, the settlement is requested from the server, and the success callback stores the result
 * and renders it. Rendering fills the header text views and appends one inflated row per product
 * settlement. The settlementResult field is written by the network callback and read again later
 * by the click listeners. Those listeners open the order detail and refund detail screens.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.OrderApis;
import com.bravero.ymctoc.net.http.response.SettlementResult;
import com.bravero.ymctoc.net.model.DealRecord;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.ProductSettlement;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.richtext.YmRichText;

public class SettlementDetailActivity extends BaseActivity {

    @From(R.id.settlement_detail_title_bar)
    private YmTitleBar titleBar35;


    @From(R.id.order_number_value)
    private TextView orderNumberView;

    @From(R.id.order_sum_value)
    private TextView orderSumView;

    @From(R.id.order_settlement_value)
    private TextView orderSettlementView;

    @From(R.id.order_settlement_remark)
    private TextView settlementRemarkView;


    @From(R.id.settlements)
    private LinearLayout settlementsLayout;

    /**
     * Starts as an empty result and is replaced wholesale by handleResult, so showSettlement still
     * guards against a null response.
     */
    private SettlementResult settlementResult = new SettlementResult();

    private DealRecord dealRecord;

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_settlement_detail);

        // a DealRecord passed as "data" takes precedence over the "order" extra
        dealRecord = (DealRecord) getIntent().getSerializableExtra("data");
        // If neither extra is present, orderId stays null and is passed as-is to the settlement
        // request.
        orderId = getIntent().getStringExtra("order");

        if(dealRecord != null){
            orderId = dealRecord.order;
        }

        // The @From-annotated view fields are filled by this call, so every use of titleBar35 and
        // the text views comes after it.
        Injector.inject(this);


        titleBar35.setBackgroundColor(getResources().getColor(R.color.white));

        titleBar35.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        loadSettlement(true);
    }

    @SuppressLint("InflateParams")
    private void showSettlement(){
        if(settlementResult != null){
            orderNumberView.setText(settlementResult.ordId);
            // The listener reads settlementResult when clicked and builds an Order carrying only
            // the id before opening the order detail screen.
            orderNumberView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    Order order = new Order();
                    order.id = settlementResult.ordId;
                    OrderDetailActivity.startActivity(SettlementDetailActivity.this,order,false);
                }
            });

            orderSumView.setText("¥" + PriceUtils.formatPrice(settlementResult.orderSum));
            orderSettlementView.setText("¥"+PriceUtils.formatPrice(settlementResult.settlementSum));
            settlementRemarkView.setText(settlementResult.settementInfo);

            // An empty product list leaves the header filled and adds no rows.
            if(settlementResult.productSettlements.size() > 0){
                for(int i = 0; i < settlementResult.productSettlements.size(); i++){
                    final ProductSettlement settlement = settlementResult.productSettlements.get(i);
                    // Inflating with a null parent means the row root's layout_* attributes have
                    // no parent to apply to; this is why the method suppresses the InflateParams
                    // lint warning.
                    View itemView = LayoutInflater.from(this).inflate(R.layout.item_order_settlement, null);
                    WebImageView productIcon = (WebImageView) itemView.findViewById(R.id.settlement_product_icon);
                    TextView productTitle = (TextView) itemView.findViewById(R.id.settlement_product_title);
                    YmRichText productPrice = (YmRichText) itemView.findViewById(R.id.settlement_product_price);
                    TextView settlementPrice = (TextView) itemView.findViewById(R.id.settlement_price);

                    //退款区额控件
                    RelativeLayout refundLayout = (RelativeLayout) itemView.findViewById(R.id.refund_layout);
                    TextView refundPriceView = (TextView) itemView.findViewById(R.id.refund_price_tv);
                    TextView refundNoView = (TextView) itemView.findViewById(R.id.refund_no_tv);


                    // When the product has no main image, a null URL is passed and the default
                    // head drawable is shown instead.
                    productIcon.setImageUrl(settlement.baseProduct.getMainImage() != null ? settlement.baseProduct.getMainImage().getImageUrl() : null, R.drawable.head_default_150);
                    productTitle.setText(settlement.baseProduct.getName());
                    productPrice.reset();
                    productPrice.addText("¥" + PriceUtils.formatPrice(settlement.getProductPrice()), 17, getResources().getColor(R.color.c_19));
                    if (settlement.getCommission() > 0) {
                        // Commission is stored as a fraction and scaled by 100 before formatting,
                        // so 0.05 becomes 5 followed by the percent-commission label; a zero or
                        // negative commission shows the price alone.
                        productPrice.addText("(" + PriceUtils.formatPrice(settlement.getCommission() * 100) + "%佣金)", 15, getResources().getColor(R.color.c_5c));
                    }
                    // Unlike the product price, settlementPrice is appended as-is without going
                    // through PriceUtils.formatPrice.
                    settlementPrice.setText("¥"+settlement.settlementPrice);


                    // The refund block appears only when both the refund number and the refund
                    // price are non-empty; otherwise it is hidden.
                    if(!TextUtils.isEmpty(settlement.refundNo) && !TextUtils.isEmpty(settlement.refundPrice)){
                        //显示退款区额
                        refundLayout.setVisibility(View.VISIBLE);
                        refundPriceView.setText("¥ "+settlement.refundPrice);
                        refundNoView.setText(settlement.refundNo);

                        refundNoView.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View view) {
                                // settlement is final and declared inside the loop, so each row's
                                // listener opens the refund belonging to its own product.
                                RefundDetailActivity.startRefundDetailActivity(SettlementDetailActivity.this,settlement.refundNo);

                            }
                        });
                    }else{
                        refundLayout.setVisibility(View.GONE);
                    }

                    // Rows are appended in the same order as the productSettlements list.
                    settlementsLayout.addView(itemView);
                }
            }
        }

    }


    private void loadSettlement(final boolean ignoreCache){
        showLoadingProgress();
        // The callback hands this activity back through getContextOrFragment; success and failure
        // both end the progress indicator started above.
        OrderApis.getOrderSettlement(orderId, new ResponseCallbackImpl<SettlementResult>() {
            @Override
            public Object getContextOrFragment() {
                return SettlementDetailActivity.this;
            }

            @Override
            public void onSuccess(SettlementResult data) {
                handleResult(data);
            }

            @Override
            public void onFailed(Throwable throwable, int i) {
                // On failure only the progress indicator is hidden, so showSettlement never runs
                // and the views keep their layout defaults.
                hideLoadingProgress();
            }

            // The field is assigned before showSettlement runs because rendering and the click
            // listeners read settlementResult rather than the parameter.
            public void handleResult(SettlementResult data) {
                hideLoadingProgress();
                settlementResult =data;
                showSettlement();
            }
        });
    }


}
