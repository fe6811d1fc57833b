/*
 * Shows the user's coupons in three tabs, one MyCouponsFragment per coupon status, and lets the
 * user redeem an exchange code. onCreate injects the views and wires the title bar. setupPager
 * then builds the adapter, which creates all three fragments up front with their status argument,
 * and links it to the tab strip. A successful exchange reloads the first fragment and switches to
 * it. refreshCouponNum rewrites the tab titles with counts and caches the last counts so titles
 * are rebuilt only when one changes.
 */
package com.bravero.ymctoc.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.CouponApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.Coupon;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.ui.widget.slidingtab.SlidingCommonTabLayout;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.InputMethodUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;
import java.util.List;

public class MyCouponsActivity extends BaseActivity {

	@From(R.id.title_bar)
	private YmTitleBar titleBar;
	@From(R.id.edt_exchange_code)
	private EditText exchangeCodeEdit;
	@From(R.id.btn_exchange)
	private Button exchangeButton;
	@From(R.id.tab_layout)
	private SlidingCommonTabLayout tabLayout;
	@From(R.id.view_pager)
	private ViewPager viewPager;


	private CouponPagerAdapter pagerAdapter;

	/**
	 * These hold the last counts given to refreshCouponNum. They start at 0 to match the plain
	 * titles from setupPager, so a first call with all zeros changes nothing.
	 */
	private int expiredCount;
	private int usedCount;
	private int availableCount;

	/**
	 * Opened by the title bar's right button.
	 */
	private final String couponDescribeUrl = "http://shop.example/H5/do/name/coupondescribe";

	private void setupPager() {

		bindExchangeButton();

		// The tab order must match the status order in CouponPagerAdapter: index 0 is available
		// coupons, which the exchange success path reloads.
		ArrayList<String> titles = new ArrayList<>();
		titles.add("未使用");
		titles.add("已使用");
		titles.add("已过期");
		pagerAdapter = new CouponPagerAdapter(getSupportFragmentManager(), titles);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(viewPager);
	}

	private void bindExchangeButton() {
		exchangeButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				String code = exchangeCodeEdit.getText().toString();
				// An empty code only shows a toast, and no request is made.
				if (code.isEmpty()) {
					showToast("请先输入兑换码");
					return;
				}

				showLoadingProgress();
				CouponApis.exchangeCoupons(code, new ResponseCallbackImpl<BaseResponse>() {

					@Override
					public Object getContextOrFragment() {
						return MyCouponsActivity.this;
					}

					// Progress is hidden here instead of in onSuccess or onFailed.
					@Override
					public void onFinish() {
						super.onFinish();
						hideLoadingProgress();
					}

					@Override
					public void onSuccess(BaseResponse data) {
						if (data != null) {
							if (data.isSucceeded()) {
								InputMethodUtils.hideSoftInputMethod(MyCouponsActivity.this, exchangeCodeEdit.getWindowToken());
								// getItem(0) returns the fragment created in the adapter's
								// constructor for available coupons.
								if (pagerAdapter != null) {
									MyCouponsFragment couponFragment = (MyCouponsFragment) pagerAdapter.getItem(0);
									couponFragment.requestCoupons(true);
								}
								viewPager.setCurrentItem(0);
								showToast(data.serverMsg);
							} else {
								showToast(data.serverMsg);
							}
						}
					}

					@Override
					public void onFailed(Throwable error, int retCode) {
					}
				});
			}
		});
	}

	/**
	 * Fragments are created once in the constructor and kept, so getItem returns the same instance
	 * every time.
	 */
	private class CouponPagerAdapter extends FragmentPagerAdapter {
		private List<MyCouponsFragment> fragments = new ArrayList<>();
		private ArrayList<String> titles;

		CouponPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
			super(fm);
			this.titles = titles;
			for (int i = 0; i < this.titles.size(); ++i) {
				MyCouponsFragment fragment = new MyCouponsFragment();
				Bundle bundle = new Bundle();
				// An index beyond the three known tabs falls back to AVAILABLE.
				if (i == 0) {
					bundle.putSerializable("type_id", Coupon.CouponStatus.AVAILABLE);
				} else if (i == 1) {
					bundle.putSerializable("type_id", Coupon.CouponStatus.USED);
				} else if (i == 2) {
					bundle.putSerializable("type_id", Coupon.CouponStatus.UNAVAILABLE);
				} else {
					bundle.putSerializable("type_id", Coupon.CouponStatus.AVAILABLE);
				}
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
		}

		/**
		 * Only the titles are replaced. getCount follows this list while the fragment list keeps
		 * its constructor size, so a new list must keep the same length; refreshCouponNum always
		 * builds three entries.
		 */
		void updateTitles(ArrayList<String> titles) {
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Each page's id comes from its fragment instance's hash code.
			return fragments.get(position).hashCode();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	private void setupTitleBar() {
		View btnView = titleBar.getLeftButton();
		// The left button may be absent, so the listener is attached only when it exists.
		if (btnView != null) {
			btnView.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					finish();
				}
			});

		}

		titleBar.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiNavigation.startWebviewActivity(MyCouponsActivity.this, couponDescribeUrl);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupons_page);
		Injector.inject(this);

		setupTitleBar();
		setupPager();
	}

	public void refreshCouponNum(int available, int used, int expired) {
		// For example, counts 3, 0 and 2 give "未使用 (3)", "已使用" and "已过期 (2)"; a count of zero
		// drops the bracket.
		if ((availableCount != available) || (usedCount != used) || (expiredCount != expired)) {
			ArrayList<String> titles = new ArrayList<String>();
			if (available > 0) {
				String cTitle = "未使用" + " (" + available + ")";
				titles.add(cTitle);
			} else {
				titles.add("未使用");
			}

			if (used > 0) {
				String aTitle = "已使用" + " (" + used + ")";
				titles.add(aTitle);
			} else {
				titles.add("已使用");
			}

			if (expired > 0) {
				String uTitle = "已过期" + " (" + expired + ")";
				titles.add(uTitle);
			} else {
				titles.add("已过期");
			}

			// Before setupPager the adapter is null, so only the counts are stored; otherwise the
			// tab strip is told to redraw with the new titles.
			if (pagerAdapter != null) {
				pagerAdapter.updateTitles(titles);
				tabLayout.notifyDataSetChanged();
			}
		}

		// The counts are stored even when unchanged, so the next call compares against these
		// values.
		availableCount = available;
		usedCount = used;
		expiredCount = expired;
	}
}
