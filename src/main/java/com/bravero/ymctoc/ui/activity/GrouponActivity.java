/*
 * Lists groupon products in tabs. A single request for the home label decides between the empty,
 * network-error and content states. For content, the server's labels become ViewPager pages behind
 * a sliding tab strip, with a locally built home label first. While resumed, the page marks itself
 * in MsgCounterHelper as the groupon page. An incoming message shows a GrouponToast only when this
 * activity is the current one and content has loaded.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.DiscountApis;
import com.bravero.ymctoc.net.http.response.GrouponProductsResult;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.net.model.OtherGroupon;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymctoc.ui.fragment.GrouponFragment;
import com.bravero.ymctoc.ui.util.ActivityLifeMonitor;
import com.bravero.ymctoc.ui.util.MsgCounterHelper;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.ui.widget.slidingtab.SlidingCommonTabLayout;
import com.bravero.ymctoc.utility.GrouponToast;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GrouponActivity extends BaseNewActivity implements NetErrorView.OnNetWorkErrorRefreshListener {
    private SlidingCommonTabLayout tabLayout;
    private ViewPager viewPager;
    private View contentView;
    private NetErrorView netErrorView;
    private View emptyView;
    /**
     * Set to true only when a non-empty goods list has loaded, and false on the empty and error
     * states. The toast checks it.
     */
    private boolean hasData;
    private GrouponToast toast;
    private YmTitleBar titleBar8;

    @Override
    protected void processLogic() {
        showRightMore(titleBar8);
        loadGrouponList();
    }

    @Override
    protected void setListener() {
        // The activity itself is the retry listener; onRefresh repeats the list request.
        netErrorView.setOnNetWorkErrorRefreshListener(this);
        titleBar8.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrouponActivity.this.finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        loadGrouponList();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_groupon);
        titleBar8 = (YmTitleBar) getView(R.id.title_bar);
        tabLayout = (SlidingCommonTabLayout) getView(R.id.tab_layout);
        viewPager = (ViewPager) getView(R.id.view_pager);
        contentView = getView(R.id.ll_content);
        netErrorView = (NetErrorView) getView(R.id.network_error_view);
        emptyView = getView(R.id.rl_empty);
    }

    @Override
    protected void onMessageArrived(UnReadMsgCount unReadMsgCount, OtherGroupon otherGroupon) {
        // Of the two values, only the groupon is used; the unread counts are ignored here.
        showGrouponToast(otherGroupon);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The groupon-page flag is true only between onResume and onPause. Any open toast is
        // dismissed as the page leaves the foreground.
        MsgCounterHelper.getInstance().setIsGrouponPage(false);
        if (toast != null) {
            toast.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MsgCounterHelper.getInstance().setIsGrouponPage(true);
    }

    /**
     * Returns a new list with a home label at index 0 followed by the server's labels. A null or
     * empty input gives a one-item list.
     */
    private ArrayList<Label> addHomeLabel(ArrayList<Label> results) {
        ArrayList<Label> newResults = new ArrayList<>();
        newResults.add(createHomeLabel());
        if (results != null && !results.isEmpty()) {
            newResults.addAll(results);
        }
        return newResults;
    }

    private void showLabels(GrouponProductsResult result) {
        ArrayList<Label> labels = addHomeLabel(result.getLabels());
        // With only the home label there is nothing to switch between, so the strip is hidden.
        // Example: 3 server labels give 4 pages and a visible strip.
        tabLayout.setVisibility(labels.size() <= 1 ? View.GONE : View.VISIBLE);
        // A fresh adapter is built on every successful load. Its data argument is null, so every
        // fragment gets only its label.
        GrouponPagerAdapter pagerAdapter = new GrouponPagerAdapter(getSupportFragmentManager(), labels, null);
        viewPager.setAdapter(pagerAdapter);
        // The off-screen limit equals the page count, so every tab stays alive once it has been
        // created.
        viewPager.setOffscreenPageLimit(labels.size());
        tabLayout.setViewPager(viewPager);
    }

    /**
     * 显示拼单提示
     */
    private void showGrouponToast(OtherGroupon groupon) {
        // Both conditions must hold, otherwise the message is dropped; the toast object is created
        // once and then reused.
        if (ActivityLifeMonitor.getCurrentActivity()==this&&hasData) {
            if (toast == null) {
                toast=new GrouponToast(this);
            }
            toast.setGroupon(groupon).show();
        }
    }

    private void loadGrouponList() {
        showLoadingProgress();
        DiscountApis.requestGrouponList(createHomeLabel(), 0, new ResponseCallbackImpl(GrouponProductsResult.class) {
            @Override
            public Object getContextOrFragment() {
                return GrouponActivity.this;
            }

            @Override
            public void onSuccess(Object object) {
                handleListResult((GrouponProductsResult) object);
            }

            public void handleListResult(GrouponProductsResult result) {
                if (result != null && result.isSucceeded()) {
                    // A successful response with no goods counts as empty even if labels came
                    // back; a null or unsuccessful response is treated like a network failure.
                    if (result.getGoodsList() == null || result.getGoodsList().isEmpty()) {
                        showEmpty();
                    } else {
                        showContent();
                        showLabels(result);
                    }
                } else {
                    showNetError();
                }
            }

            @Override
            public void onFailed(Throwable t, int errorNo) {
                showNetError();
            }
        });
    }

    private Label createHomeLabel() {
        Label label = new Label();
        label.setLabelName("首页");
        return label;
    }

    private void showContent() {
        hasData = true;
        // The isShown guard skips the visibility changes when the content is already on screen.
        // The same pattern is used in showEmpty and showNetError.
        if (!contentView.isShown()) {
            contentView.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        hideLoadingProgress();
        hasData = false;
        if (!emptyView.isShown()) {
            emptyView.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        }
    }

    private void showNetError() {
        hideLoadingProgress();
        hasData = false;
        if (!netErrorView.isShown()) {
            netErrorView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GrouponActivity.class);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the page start from a context that is not an Activity.
     */
    public static void startActivityFromPush(Context context) {
        Intent intent = new Intent(context, GrouponActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds one GrouponFragment per label in the constructor and keeps them, so getItem returns
     * the same instance for a position instead of creating one on demand.
     */
    private class GrouponPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Label> labels;
        private List<GrouponFragment> fragments = new ArrayList<GrouponFragment>();
        private GrouponFragment currentFragment;

        public GrouponPagerAdapter(FragmentManager fm, ArrayList<Label> labels, GrouponProductsResult data) {
            super(fm);
            this.labels = labels;
            for (Label label : labels) {
                // Labels without an id, such as one from createHomeLabel with only a name set,
                // receive the data argument; labels with an id receive null.
                if (TextUtils.isEmpty(label.getId())) {
                    fragments.add(new GrouponFragment().setArguments(label, data));
                } else {
                    fragments.add(new GrouponFragment().setArguments(label, null));
                }
            }
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from each fragment's hashCode. The fragments of a newly built adapter
            // therefore get new ids, and FragmentPagerAdapter does not mix them up with the
            // fragments of an earlier adapter.
            return fragments.get(position).hashCode();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labels.get(position).getLabelName();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Tracks the fragment now on screen as the pager changes its primary item.
            currentFragment = (GrouponFragment) object;
        }
    }
}
