/*
 * Lists the products enrolled in one promotion and lets the user enroll a new product in it.
 * Launching with a Banner extra selects the common adapter; launching with only an activity id
 * selects the discount adapter, which also fills a description header. Every load goes through
 * loadProducts, which pages by an offset of 20 items held in pageIndex. A pull-down or a return
 * from the publish page reloads from offset 0. A pull-up, or scrolling down to within 8 unseen
 * rows, fetches the next page, and the loadingMore flag keeps the scroll path from firing
 * overlapping requests.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.BannerAPi;
import com.bravero.ymctoc.net.http.response.ExerciseProductResult;
import com.bravero.ymctoc.net.http.response.PublicProductResult;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.DiscountActivity;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.ui.adapter.EnrollCommonProductAdapter;
import com.bravero.ymctoc.ui.adapter.EnrollDiscountProductAdapter;
import com.bravero.ymctoc.ui.adapter.EnrollProductBaseAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.AuthToGoDialog;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * 活动报名界面，可报名发布商品
 */
public class EnrollActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private YmTitleBar titleBar;
	private PullToRefreshListView listView;
	/**
	 * Created in initData as either the common or the discount subclass, depending on whether a
	 * Banner arrived in the intent; every later call goes through the base type.
	 */
	private EnrollProductBaseAdapter adapter;
	private TextView enrollButton;
    private TextView emptyText;
	/**
	 * Item offset sent to the server, not a page number: 0 for the first page, then 20, 40 and so
	 * on, advanced only when a page returns items.
	 */
	private int pageIndex = 0;//分页加载的偏移量
	/**
	 * Set only by onPreLoad and cleared when a response or failure arrives, so the scroll path
	 * sends at most one load-more request at a time.
	 */
	private boolean loadingMore = false;//是否正在加载更多标志位
	private String activityId;
	private TextView sendMsgButton;
    //发送消息的参数
    private boolean hasConsult;//商家，闪购是否可以协商
	/**
	 * Null when the screen was opened by activity id; the consult button and the common adapter
	 * both depend on it.
	 */
	private Banner banner;//发布商品活动所需要的参数

    public FilterOptions options;

    private View headerView;
    private View headerLayout;
    private TextView headerDescText;

    /**
     * Opened by the title bar's right button; it stays unset until a successful response carries a
     * non-empty exercise URL.
     */
    private String ruleUrl;//闪购的活动规约
    /**
     * First visible row from the previous onScroll call, used only to tell downward scrolling from
     * upward.
     */
    private int lastScrollTop = 0;//上一个滚动到的位置
    /**显示闪购的活动详情*/
    private void showDiscountActivity(ExerciseProductResult result) {
        // Only the discount adapter takes activity details, so a banner-launched screen leaves the
        // header untouched.
        if (adapter instanceof EnrollDiscountProductAdapter) {
            DiscountActivity discountActivity = result.getDiscountActivity();
            if (discountActivity != null) {
                ((EnrollDiscountProductAdapter)adapter).setDiscountActivity(discountActivity);
                // An empty description hides the whole header block rather than showing a blank
                // line.
                if (!TextUtils.isEmpty(discountActivity.getActivityDesc())) {
                    headerLayout.setVisibility(View.VISIBLE);
                    headerDescText.setText(RichTextUtils.addColorToText(EnrollActivity.this,discountActivity.getActivityDesc(),discountActivity.getDescMarkStr()));
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
            }

        }
    }

    private void showAuthDialog(BaseImage baseImage) {
        new AuthToGoDialog(this).builder().setImage(baseImage).show();
    }

    private void initViews() {
		titleBar = (YmTitleBar)findViewById(R.id.title_bar);
		listView = (PullToRefreshListView)findViewById(R.id.listview);
        // Inflated with no parent because it becomes a list header in initData, after the adapter
        // is set.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_enroll,null);
        headerLayout = headerView.findViewById(R.id.ll_header);
        headerDescText = (TextView)headerView.findViewById(R.id.tv_activity_desc);
		enrollButton = (TextView)findViewById(R.id.enroll_btn);
		emptyText = (TextView)findViewById(R.id.empty_txt);
        sendMsgButton = (TextView)findViewById(R.id.sendMsgBtn);
		titleBar.setRightVisible(View.VISIBLE);//右边文字按钮
		titleBar.setLeftVisiable(View.VISIBLE);
        initListeners();
    }

	private void initListeners() {
		titleBar.setRightBtnListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				WebViewActivity.startActivity(EnrollActivity.this,"",ruleUrl);
			}
		});
		enrollButton.setOnClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestProducts(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up during a scroll-triggered load sends no second request. Posting
				// onRefreshComplete defers it until this callback returns, so the pull-up
				// indicator is still dismissed.
				if (loadingMore) {
					refreshView.post(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
					return;
				}
				requestProducts(false);
			}
		});
		titleBar.setLeftBtnListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});
        sendMsgButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //跳转,聊天界面
                PrivateMsgTalkingActivity.startActivity(EnrollActivity.this,banner.consultUser);
            }
        });
	}

	/**加载更多时的刷新*/
	public void onPreLoad() {
		// Repeated onScroll calls near the bottom reach here many times; the flag drops all but
		// the first until a response clears it.
		if(loadingMore){
			return;
		}
		loadingMore = true;
		requestProducts(false);
	}

    /**
     * 滚动到底部时的处理
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //要确定上一个位置，知道是向上滚动,还是向下滚动,只有向下滚动的时候才预加载
        if(lastScrollTop<firstVisibleItem){//向下滚动
            //预加载的条件
            int remain = totalItemCount - (firstVisibleItem + visibleItemCount);
            // Example: 45 items, first visible row 30, 10 rows visible, so remain is 5 and a
            // preload starts; a remain of 0 is left to the pull-up gesture.
            if(remain > 0 && remain <= 8){//剩余8个以内的ITEM未显示时，预加载
                onPreLoad();
            }
        }
        lastScrollTop = firstVisibleItem;
    }

    /**
     * 处理从发布商品页返回来的结果
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // 8888 must match the request code passed in onClick, or the result of the publish page is
	    // ignored.
	    if(resultCode == RESULT_OK && requestCode == 8888){
	    	if(data != null){
				PublicProductResult publicProductResult = (PublicProductResult) data.getSerializableExtra("product_info");
				//显示无权限导致的dialog
                loadProducts(true, publicProductResult);
			}else{
				loadProducts(true, null);
			}
            // After the reload, the list jumps to the top so the newly published product is in
            // view.
            listView.getRefreshableView().setSelection(0);//定位到0
	    }
	}

    /**加载商品结果处理*/
    private void loadProducts(boolean reload, final PublicProductResult publicProductResult){
        // A reload restarts paging at offset 0 and shows the progress indicator; a load-more keeps
        // the current offset.
        if (reload) {
            showLoadingProgress();
            pageIndex = 0;
        }
        // The authorization dialog from the publish result is shown before, and independently of,
        // the product request.
        if(publicProductResult != null && publicProductResult.isShowAuthDialog()){
            showAuthDialog(publicProductResult.getPromptImage());
        }
        //1.获取商品列表
        if (TextUtils.isEmpty(activityId)) {
            hideLoadingProgress();
            showToast("该活动不存在");
        } else {
            // Requests up to 20 products starting at pageIndex; the 20 here must agree with the
            // increment applied after a non-empty page.
            BannerAPi.getExerciseProducts(activityId, pageIndex, 20, new ResponseCallbackImpl(ExerciseProductResult.class) {

                public void handleProductResult(ExerciseProductResult exerciseProductResult) {
                    //处理结果回调
                    hideLoadingProgress();
                    // Clearing the flag and ending the refresh indicator for every response lets
                    // the next preload or pull-up proceed.
                    loadingMore = false;
                    listView.onRefreshComplete();
                    if (exerciseProductResult != null) {
                        // Error code 99 leaves this screen entirely: it opens the main activity
                        // and finishes without touching the list.
                        if (exerciseProductResult.errorCode == 99) {
                            //跳转主界面
                            MainActivity.startActivity(EnrollActivity.this,0);
                            finish();
                            return;
                        }

                        // Error code 97 disables enrolling, shows the server message, and closes
                        // the screen 1000 ms later, leaving time for the toast.
                        if (exerciseProductResult.errorCode == 97) {
                            enrollButton.setEnabled(false);
                            showToast(exerciseProductResult.getServerMsg());
                            YmApp.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },1000);
                            return;
                        }
                        if (exerciseProductResult.isSucceeded()) {
                            //更新活动规约
                            if(!TextUtils.isEmpty(exerciseProductResult.getExerciseUrl())){
                                ruleUrl = exerciseProductResult.getExerciseUrl();
                                if(exerciseProductResult.getDiscountActivity() != null){
                                    ruleUrl = exerciseProductResult.getDiscountActivity().getRuleUrl();
                                }
                            }
                            if(exerciseProductResult.getProductList() != null && exerciseProductResult.getProductList().size() > 0) {
                                // 显示列表
                                listView.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.GONE);

                                // Only a reload clears old rows and refreshes the header, so a
                                // load-more appends to the existing list.
                                if (reload) {
                                    adapter.clear();
                                    showDiscountActivity(exerciseProductResult);
                                }

                                adapter.addData(exerciseProductResult.getProductList());
                                // Advances by the full page size whatever the returned count; a
                                // page of 7 items still moves the offset from 20 to 40.
                                pageIndex += 20;
                            } else {
                                // An empty or failed later page keeps the rows already shown; only
                                // an empty first page switches to the empty text.
                                if (pageIndex == 0) {//如果是第一次，且没有数据，则显示空列表
                                    listView.setVisibility(View.GONE);
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {//异常的处理
                            if (pageIndex == 0) {//第一次请求且没有数据才显示空
                                listView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                @Override
                public Object getContextOrFragment() {
                    return EnrollActivity.this;
                }

                @Override
                public void onFailed(Throwable t, int errorNo) {
                    hideLoadingProgress();
                    loadingMore = false;
                    listView.onRefreshComplete();
                }

                @Override
                public void onSuccess(Object result) {
                    handleProductResult((ExerciseProductResult) result);
                }
            });
        }
    }


    /**
     * UI action
     */
	@Override
	public void onClick(View v) {
		if(v.equals(enrollButton)){
			//跳转发布商品页面,等待返回
			PublicProductActivity.startActivityForResult(EnrollActivity.this,8888, true);
		}
	}

	/**
	 * intent传值
	 */
	private void initData() {
        // Decides the mode of the whole screen from the intent and must run after initViews,
        // because it sets visibility and title on views found there.
        banner = (Banner)getIntent().getSerializableExtra("banner");
        if (banner != null) {
            activityId = banner.bannerId;
            hasConsult = banner.hasConsult;
            if(hasConsult){
                sendMsgButton.setVisibility(View.VISIBLE);
            }else{
                sendMsgButton.setVisibility(View.GONE);
            }
            adapter = new EnrollCommonProductAdapter(this,banner);
            titleBar.setTitle(R.string.banner_product_enroll);
        } else {
            activityId = getIntent().getStringExtra("activity_id");
            adapter = new EnrollDiscountProductAdapter(this);
            titleBar.setTitle(R.string.seller_enroll);
        }
        listView.setAdapter(adapter);
        // The header is attached for both adapters, but it is filled only in discount mode.
        listView.getRefreshableView().addHeaderView(headerView);
        requestProducts(true);
	}

    /**
     * 请求商品结果
     */
    private void requestProducts(boolean reload) {
        loadProducts(reload,null);
    }


    /**
     * 通过banner进入
     */
	public static void startActivity(Context context, Banner banner){
		Intent m = new Intent(context, EnrollActivity.class);
		m.putExtra("banner", banner);
		context.startActivity(m);
	}
    /**
     * 点击子类商品列表,点击项为闪购时
     */
	public static void startActivity(Context context, String activityId){
		Intent m = new Intent(context, EnrollActivity.class);
		m.putExtra("activity_id", activityId);
		context.startActivity(m);
	}

    /**
     * 点击PUSH通知时进入
     */
    public static void startActivityFromPush(Context context, String activityId){
        Intent m = new Intent(context, EnrollActivity.class);
        m.putExtra("activity_id", activityId);
        m.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(m);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll);
		initViews();
		initData();
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //不处理
    }
}
