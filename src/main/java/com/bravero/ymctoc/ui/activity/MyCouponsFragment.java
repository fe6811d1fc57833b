/*
 * Shows a pageable list of coupons for one status taken from the fragment arguments, fetched from
 * the server a page at a time. The first load starts when the fragment first becomes visible.
 * Pull-down reloads from offset 0 and pull-up appends the next page. requestCoupons sends the
 * number of coupons already held as the offset, and its callback merges each reply into the shared
 * coupons list, which CouponAdapter reads directly. A reply with fewer than 20 items turns pull-up
 * off until the next refresh, and a refresh also passes the per-status totals to the hosting
 * MyCouponsActivity.
 */
package com.bravero.ymctoc.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.CouponApis;
import com.bravero.ymctoc.net.http.response.CouponsResult;
import com.bravero.ymctoc.net.model.Coupon;
import com.bravero.ymctoc.ui.fragment.Base2Fragment;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;

public class MyCouponsFragment extends Base2Fragment {
    /**
     * Argument key for a serialized Coupon.CouponStatus; that status is sent with every request to
     * pick which coupons are listed.
     */
    public static final String TYPE_ID = "type_id";

    @From(R.id.pull_refresh_list)
    private PullToRefreshListView pullRefreshListView;

    @From(R.id.network_error_view)
    private NetErrorView networkErrorView;

    @From(R.id.empty_coupon_tv)
    private TextView emptyCouponText;

    /**
     * Footer row; shown only after a short page has ended the list and the adapter holds at least
     * 5 rows.
     */
    private LinearLayout footerLayout;

    private CouponAdapter adapter;

    /**
     * Stays null when the fragment was created without arguments, and is passed to the request as
     * is.
     */
    private Coupon.CouponStatus couponStatus;

    /**
     * Backing list shared with CouponAdapter, which reads it without copying, so every change must
     * be followed by notifyDataSetChanged.
     */
    private ArrayList<Coupon> coupons = new ArrayList<Coupon>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.my_coupons_fragment);
        // Fills the @From fields from mContentView, so it must run after setContentView and before
        // any of those views are used.
        Injector.inject(this, mContentView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            couponStatus = (Coupon.CouponStatus) bundle.getSerializable(TYPE_ID);
        }

        networkErrorView.setOnNetWorkErrorRefreshListener(new NetErrorView.OnNetWorkErrorRefreshListener() {
            @Override
            public void onRefresh() {
                requestCoupons(true);
            }
        });

        View footer = LayoutInflater.from(mActivity).inflate(R.layout.common_footer, null);
        footerLayout = (LinearLayout)footer.findViewById(R.id.ll_footer);
        // The footer is added before setAdapter below, which older ListView versions require for
        // footer views.
        pullRefreshListView.getRefreshableView().addFooterView(footer);
        footerLayout.setVisibility(View.GONE);

        adapter = new CouponAdapter();
        pullRefreshListView.setAdapter(adapter);
        // Pull-down restarts from offset 0; pull-up asks for the page after the rows already
        // loaded.
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestCoupons(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestCoupons(false);
            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    protected void onFirstUserVisible() {
        // The first request is deferred until the user first sees this fragment, not made when the
        // view is built.
        requestCoupons(true);
    }

    /**
     * refresh true asks for offset "0" and replaces the list; false asks for an offset equal to
     * the rows already held, e.g. 40 loaded gives offset "40", and appends.
     */
    public void requestCoupons(final boolean refresh) {
        // The full-screen spinner appears only when nothing is listed, so paging over existing
        // rows does not cover them.
        if (coupons.size() == 0) {
            showLoadingProgress();
        }
        if (refresh) {
            // Restores pull-up, which an earlier short page may have switched off.
            pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        // The ternary picks between "0" and the concatenated count, so the offset is always sent
        // as a string.
        CouponApis.requestCoupons(refresh ? "0" : "" + coupons.size(), couponStatus, new ResponseCallbackImpl(CouponsResult.class) {
            @Override
            public void onSuccess(Object response) {
                handleCoupons((CouponsResult)response);
            }

            @Override
            public Object getContextOrFragment() {
                return MyCouponsFragment.this;
            }

            @Override
            public void onFailed(Throwable throwable, int statusCode) {
                pullRefreshListView.onRefreshComplete();
                // With rows already on screen a failure leaves them in place; only an empty list
                // is swapped for the error view.
                if (coupons.size() == 0) {
                    networkErrorView.setVisibility(View.VISIBLE);
                    pullRefreshListView.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFinish() {
                // Runs after success or failure, so the spinner shown above is always hidden.
                super.onFinish();
                hideLoadingProgress();
            }

            public void handleCoupons(CouponsResult result) {
                pullRefreshListView.onRefreshComplete();
                // A reply that is not marked succeeded leaves the list and all view states
                // untouched.
                if (result.isSucceeded()) {
                    networkErrorView.setVisibility(View.GONE);
                    pullRefreshListView.setVisibility(View.VISIBLE);
                    if (refresh) {
                        // Clearing only after a successful reply keeps the old rows visible if a
                        // refresh fails.
                        coupons.clear();
                    }
                    coupons.addAll(result.coupons);
                    // If nothing is held after the merge, the empty text replaces the list.
                    if (coupons.size() == 0) {
                        emptyCouponText.setVisibility(View.VISIBLE);
                        pullRefreshListView.setVisibility(View.GONE);
                    } else {
                        emptyCouponText.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }

                    // A page shorter than 20 is taken as the last one, so pull-up is turned off.
                    // The footer appears only if at least 5 rows exist, e.g. a final page of 3
                    // after 20 gives 23 rows and shows it, while 3 rows in total hide it.
                    if (result.coupons.size() < 20) {
                        if (adapter.getCount() < 5) {
                            footerLayout.setVisibility(View.GONE);
                        } else {
                            footerLayout.setVisibility(View.VISIBLE);
                        }
                        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // The per-status counts are refreshed only on a full reload and only when the
                    // host is MyCouponsActivity.
                    if (mActivity instanceof MyCouponsActivity && refresh) {
                        ((MyCouponsActivity)mActivity).refreshCouponNum(result.getAvailableTotal(), result.getUsedTotal(), result.getUnavailableTotal());
                    }
                }
            }
        });
    }

    private class CouponAdapter extends BaseAdapter {

        public Coupon getCoupon(int position) {
            // coupons is never reassigned, so the null checks do not trigger; an out-of-range
            // position throws from get.
            return coupons == null ? null : coupons.get(position);
        }

        @Override
        public int getCount() {
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return getCoupon(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A holder is built once per inflated row and kept in its tag, so recycled rows skip
            // the view lookups.
            if (view == null) {
                view = mActivity.getLayoutInflater().inflate(R.layout.my_coupon_item, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.bind(getCoupon(position));
            return view;
        }

        class ViewHolder {
            private View rootView;
            private TextView denominationView;
            private TextView useConditionView;
            private TextView typeView;
            private TextView limitedSumView;
            private ImageView usedImageView;
            private TextView currencyView;
            private TextView descView;
            private ImageView arrowView;

            public ViewHolder(View view) {
                // Most fields are looked up under rootView, the last three under the whole item
                // view.
                rootView = view.findViewById(R.id.my_coupon_root_view);
                denominationView = (TextView)rootView.findViewById(R.id.coupon_denomination);
                typeView = (TextView)rootView.findViewById(R.id.coupon_type);
                useConditionView = (TextView)rootView.findViewById(R.id.coupon_use_condition);
                limitedSumView = (TextView)rootView.findViewById(R.id.coupon_limited_sum);
                usedImageView = (ImageView)rootView.findViewById(R.id.coupon_used_image);

                currencyView = (TextView)view.findViewById(R.id.coupon_currency);
                descView = (TextView) view.findViewById(R.id.coupon_desc);
                arrowView = (ImageView) view.findViewById(R.id.coupon_arrow);
            }

            /**
             * Fades only the text views; the badge and the arrow keep full opacity.
             */
            private void setContentAlpha(float alpha) {
                denominationView.setAlpha(alpha);
                useConditionView.setAlpha(alpha);
                typeView.setAlpha(alpha);
                limitedSumView.setAlpha(alpha);
                currencyView.setAlpha(alpha);
                descView.setAlpha(alpha);
            }

            public void bind(final Coupon coupon) {
                // The listener is replaced on every bind because recycled holders move between
                // coupons.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows without a target URI do nothing on click; otherwise an analytics
                        // event is logged before navigating, whatever the coupon's status.
                        if (!TextUtils.isEmpty(coupon.getTargetUri())) {
                            YmAnalysisUtils.customEventWithLable(v.getContext(),"103","\u4e2a\u4eba\u4e2d\u5fc3-\u6211\u7684\u4f18\u60e0\u5238-\u4f18\u60e0\u5238");
                            UiNavigation.handlUri(mActivity, coupon.getTargetUri());
                        }

                    }
                });
                // The cast drops any fraction of the denomination before display.
                denominationView.setText(String.valueOf((int) coupon.getDenomination()));
                useConditionView.setText(coupon.getUseCondition());
                typeView.setText(coupon.getCouponTypeText());
                descView.setText(coupon.getDesc());
                // Both branches set visibility because a recycled row may still show the previous
                // coupon's limit.
                if (coupon.couponType == Coupon.CouponType.ABOVE_GET_OFF_COUPON) {
                    limitedSumView.setVisibility(View.VISIBLE);
                    limitedSumView.setText(getString(R.string.coupon_sum_limited, "" + (int) coupon.limitedSum));
                } else {
                    limitedSumView.setVisibility(View.GONE);
                }

                // Each case sets background, badge and alpha, so no state from a recycled row
                // carries over.
                switch (coupon.status) {
                    case AVAILABLE:
                        if (coupon.couponType == Coupon.CouponType.ABOVE_GET_OFF_COUPON) {
                            rootView.setBackgroundResource(R.drawable.my_coupon_bg_off);
                        } else {
                            rootView.setBackgroundResource(R.drawable.my_coupon_bg_crash);
                        }
                        usedImageView.setVisibility(View.GONE);
                        setContentAlpha(1.0f);
                        break;
                    case USED:
                        usedImageView.setImageResource(R.drawable.my_coupon_used);
                        rootView.setBackgroundResource(R.drawable.my_coupon_disable);
                        usedImageView.setVisibility(View.VISIBLE);
                        setContentAlpha(0.5f);
                        break;
                    case UNAVAILABLE:
                        usedImageView.setImageResource(R.drawable.my_coupon_status_unavailable);
                        rootView.setBackgroundResource(R.drawable.my_coupon_disable);
                        usedImageView.setVisibility(View.VISIBLE);
                        setContentAlpha(0.5f);
                        break;
                }
                // The arrow shows only for available coupons that have a target, even though
                // clicks still navigate for the other statuses.
                if (!TextUtils.isEmpty(coupon.getTargetUri()) && coupon.status == Coupon.CouponStatus.AVAILABLE) {
                    arrowView.setVisibility(View.VISIBLE);
                } else {
                    arrowView.setVisibility(View.GONE);
                }
            }
        }
    }
}
