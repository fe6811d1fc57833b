/*
 * Lets the user rate every item of one order and sends all ratings in a single request.
 * startActivity puts the Order into the intent extras, and onCreate then loads it, builds one
 * RateCommitView per shopping-cart item and wires the commit button. cartItems and rateViews are
 * parallel lists: position i in each refers to the same item, and submitRates relies on that
 * pairing. A view that needs a result from another screen posts an IndexEvent, which stores its
 * position in currentIndex so onActivityResult can route the result back to that view.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.eventbus.IndexEvent;
import com.bravero.ymctoc.liequnet.api.OrderRateApis;
import com.bravero.ymctoc.net.http.request.OrderRate;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.RateCommitView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RateSellerActivity extends BaseActivity {
	private LinearLayout container;
	private TextView commitButton;
	private Order order;
	/**
	 * Position of the rating view that most recently posted an IndexEvent; it stays 0 until one
	 * arrives.
	 */
	private int currentIndex;
	private YmTitleBar titleBar;
	ArrayList<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
	/**
	 * Filled in initViews in the same order as cartItems, so index i of both lists always
	 * describes the same item.
	 */
	ArrayList<RateCommitView> rateViews=new ArrayList<RateCommitView>();

	/**
	 * Intent extras win over saved state: any non-null extras bundle replaces savedInstanceState,
	 * and order stays null when neither bundle exists.
	 */
	private void loadOrder(Bundle savedInstanceState) {
		Bundle bundle = null;
		Intent intent = getIntent();
		if (intent != null) {
			bundle = intent.getExtras();
		}
		if (bundle != null) {
			savedInstanceState = bundle;
		}
		if (savedInstanceState != null) {
			order = (Order) savedInstanceState.getSerializable("order");
		}
	}

	private void initViews() {
		titleBar = (YmTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftBtnListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});
		titleBar.setLeftVisiable(View.VISIBLE);
		titleBar.setRightVisible(View.VISIBLE);
		showRightMore(titleBar);
		container = (LinearLayout) findViewById(R.id.ll_container);
		// Relies on loadOrder having already set order, which onCreate guarantees by calling it
		// first.
		cartItems=order.getShoppingCartItems();
		for(int i=0;i<cartItems.size();i++){
			RateCommitView rateCommitView=new RateCommitView(this,i);
			rateViews.add(rateCommitView);
			container.addView(rateCommitView);
			// The first card keeps its layout margin, and every later card gets an extra px20 top
			// margin to separate it from the one above.
			if(i!=0){
				// Read only after addView, because the LinearLayout supplies its own
				// margin-capable LayoutParams when the child is added.
				ViewGroup.MarginLayoutParams layoutParams=(ViewGroup.MarginLayoutParams)rateCommitView.getLayoutParams();
				layoutParams.topMargin+=getResources().getDimensionPixelSize(R.dimen.px20);

			}
			rateCommitView.setData(cartItems.get(i).getProduct());
		}
		commitButton = (TextView) findViewById(R.id.btn_commit);
	}

	private void initListeners() {
		commitButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				YmAnalysisUtils.customEventWithLable(RateSellerActivity.this,"81","交易评价");
				submitRates();
			}
		});
	}


	private void initData() {

	}

	private void submitRates(){
		ArrayList<OrderRate> rates=new ArrayList<OrderRate>();
		// Builds one OrderRate per cart item, reading rating level, images and text from the view
		// at the same index.
		for (int i=0;i<cartItems.size();i++){
			OrderRate rate=new OrderRate();
			// The product id sent is the cart item's own id, not the product object's id.
			rate.setProductId(cartItems.get(i).getId());
			rate.setSpecId(cartItems.get(i).getSelectSpecId());
			rate.setRate(rateViews.get(i).getRateLevel());
			rate.setImages(rateViews.get(i).getUploadImgs());
			rate.setContent(rateViews.get(i).getRateContent());
			rates.add(rate);
		}
		// The whole list is serialized into one JSON string and posted together with the order id.
		String ratesJson=GsonManager.getGson().toJson(rates);
		showLoadingProgress();
		OrderRateApis.rateSeller(order.id,ratesJson,new ResponseCallbackImpl(BaseResponse.class) {

			public void handleResponse(BaseResponse baseResponse) {
				if (baseResponse != null) {
					if (baseResponse.isSucceeded()) {
						showToast(R.string.operate_success);
						// Sets the static OrderDetailActivity.isResult flag only on a successful
						// response, just before closing.
						OrderDetailActivity.isResult=true;
						finish();
					} else {
						showToast(baseResponse.serverMsg);
					}
				}
			}


			@Override
			public Object getContextOrFragment() {
				return RateSellerActivity.this;
			}

			@Override
			public void onSuccess(Object response) {
				handleResponse((BaseResponse) response);
			}

			@Override
			public void onFailed(Throwable exception, int errorCode) {
				showToast(R.string.operate_failed);
			}

			@Override
			public void onFinish() {
				// Hides the progress shown before the request, which covers the success,
				// server-error and failure paths alike.
				super.onFinish();
				hideLoadingProgress();
			}
		});
	}

	public static void startActivity(Context context, Order order) {
		Intent starter = new Intent(context, RateSellerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		starter.putExtras(bundle);
		context.startActivity(starter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Delegates to the rating view at currentIndex, so the last IndexEvent decides which item
		// receives the result.
		rateViews.get(currentIndex).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rateseller);
		YmAnalysisUtils.customEventWithLable(this,"82","交易评价");
		// Guarded because EventBus throws if the same subscriber is registered twice.
		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// Order matters: initViews reads order and creates the views that initListeners and
		// submitRates rely on.
		loadOrder(savedInstanceState);
		initViews();
		initListeners();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the destroyed activity stops receiving
		// IndexEvents.
		EventBus.getDefault().unregister(this);
		if (titleBar != null) {
			titleBar.dismissPopWindow();
		}
	}

	/**
	 * Delivered on the main thread, the same thread that reads currentIndex in onActivityResult.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventHandle(IndexEvent event) {
		currentIndex = event.getIndex();
	}
}
