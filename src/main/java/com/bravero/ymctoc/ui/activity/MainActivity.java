package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymctoc.receiver.LocalBcManager;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.fragment.HomeFragment;
import com.bravero.ymctoc.ui.fragment.MessagesFragment;
import com.bravero.ymctoc.ui.fragment.MyFragment;
import com.bravero.ymctoc.ui.fragment.NearbyCityFragment;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

/**
 * The tab host that the start screens lead to. Its bottom bar holds, from left to right, home,
 * nearby (same city), the publish button, messages and my page. The publish button is no tab: it
 * opens the publish dialog.
 * <p>
 * Tab numbers as callers pass them: 1 home, 2 nearby, 3 messages, 4 my page; 0 (and any other
 * number) is the home tab too. Messages and my page need a logged-in user: while nobody is
 * logged in, choosing them opens LogonActivity first and the tab follows a successful log-in.
 * <p>
 * Layout activity_main: the FrameLayout main_content for the tab pages above the LinearLayout
 * ll_tab_view, the bottom bar, which this class fills.
 */
public class MainActivity extends BaseActivity {

    public static final int TAB_HOME = 1;
    public static final int TAB_NEARBY = 2;
    public static final int TAB_MESSAGES = 3;
    public static final int TAB_MY = 4;

    private static final String EXTRA_TAB = "tab";
    private static final String EXTRA_URI = "uri";

    private static final int REQUEST_LOGON_FOR_MESSAGES = 10012;
    private static final int REQUEST_LOGON_FOR_PUBLISH = 10019;

    private static final String[] TAB_TITLES = {"首页", "同城", "发布", "消息", "我的"};
    private static final int[] TAB_ICONS = {R.drawable.tab_home_selector, R.drawable.tab_idle_selector,
            R.drawable.tab_publish_selector, R.drawable.tab_msg_selector, R.drawable.tab_my_selector};
    /** The tab number of each position of the bottom bar; 0 is the publish button. */
    private static final int[] POSITION_TABS = {TAB_HOME, TAB_NEARBY, 0, TAB_MESSAGES, TAB_MY};

    private final TextView[] tabViews = new TextView[TAB_TITLES.length];
    private TextView msgBadge;
    private int currentTab = -1;
    /** The list (MessagesFragment.setType) that a push asked for before the messages page existed. */
    private int pendingMsgType = -1;
    private Dialog publishDialog;

    private final BroadcastReceiver unReadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMessageBadge();
        }
    };

    /**
     * Brings the main screen up on the given tab; the screens above it close.
     */
    public static void startActivity(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_TAB, tab);
        context.startActivity(intent);
    }

    /**
     * Brings the main screen up on the home tab and then opens the link (liequ:// or web) through
     * UiNavigation.
     */
    public static void startActivity(Context context, String uri) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_URI, uri);
        context.startActivity(intent);
    }

    /** True while the publish dialog is on screen. */
    public boolean checkPublishDialogShowing() {
        return publishDialog != null && publishDialog.isShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initTabBar();
        setCurrentTab(TAB_HOME);
        handleIntent(getIntent());
        LocalBcManager.registerReceiver(unReadReceiver, new IntentFilter(SysConstant.INTENT_FILTER_FOR_MESSAGECOUNT_NAME));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!LoginUserManager.getInstance().isLogin()) {
            dropUserPages();
        }
        refreshMessageBadge();
    }

    /**
     * After a log-out (or an ended session) the messages and my pages hold the old user's data:
     * they go, and are made anew after the next log-in.
     */
    private void dropUserPages() {
        if (currentTab == TAB_MESSAGES || currentTab == TAB_MY) {
            setCurrentTab(TAB_HOME);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        boolean changed = false;
        for (int tab : new int[]{TAB_MESSAGES, TAB_MY}) {
            Fragment fragment = fm.findFragmentByTag(tagOf(tab));
            if (fragment != null) {
                ft.remove(fragment);
                changed = true;
            }
        }
        if (changed) {
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBcManager.unregisterReceiver(unReadReceiver);
        if (checkPublishDialogShowing()) {
            publishDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SysConstant.REQUEST_LOGON_FROM_MY:
                setCurrentTab(TAB_MY);
                break;
            case REQUEST_LOGON_FOR_MESSAGES:
                setCurrentTab(TAB_MESSAGES);
                break;
            case SysConstant.REQUEST_LOGON_FROM_MESSAGE:
                // The cart icons of the home and category pages ask for a log-in under this code.
                ShoppingCartActivity.startActivity(this);
                break;
            case REQUEST_LOGON_FOR_PUBLISH:
                showPublishDialog();
                break;
            case SysConstant.REQUEST_SettingActivity:
                // The settings screen answers OK after a log-out: my page has no user to show.
                setCurrentTab(TAB_HOME);
                break;
            default:
                break;
        }
    }

    /**
     * Extras: "uri" (a link to open), "msgtype" (a push: the messages tab, on the list of that
     * type), "tab" (the tab number).
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String uri = intent.getStringExtra(EXTRA_URI);
        if (intent.hasExtra(SysConstant.Constants.EXTR_MSG_OBJ)) {
            int msgType = intent.getIntExtra(SysConstant.Constants.EXTR_MSG_OBJ, -1);
            intent.removeExtra(SysConstant.Constants.EXTR_MSG_OBJ);
            showMessages(msgType);
        } else if (intent.hasExtra(EXTRA_TAB)) {
            int tab = intent.getIntExtra(EXTRA_TAB, TAB_HOME);
            intent.removeExtra(EXTRA_TAB);
            setCurrentTab(tab);
        } else if (!TextUtils.isEmpty(uri)) {
            setCurrentTab(TAB_HOME);
        }
        if (!TextUtils.isEmpty(uri)) {
            intent.removeExtra(EXTRA_URI);
            // Posted, so the link opens once this screen is up.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UiNavigation.handlUri(MainActivity.this, uri);
                }
            });
        }
    }

    private void showMessages(int msgType) {
        MessagesFragment fragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag(tagOf(TAB_MESSAGES));
        if (fragment == null) {
            // Given to the page when it is made (after a log-in, when nobody is logged in yet).
            pendingMsgType = msgType;
        } else {
            fragment.setType(msgType);
            if (fragment.getView() != null && LoginUserManager.getInstance().isLogin()) {
                fragment.setDefaultPage();
            }
        }
        setCurrentTab(TAB_MESSAGES);
    }

    private void initTabBar() {
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.ll_tab_view);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            final int position = i;
            FrameLayout cell = new FrameLayout(this);
            TextView tabView = new TextView(this);
            tabView.setText(TAB_TITLES[i]);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tabView.setCompoundDrawablesWithIntrinsicBounds(0, TAB_ICONS[i], 0, 0);
            tabView.setCompoundDrawablePadding(DeviceInfoUtils.dip2px(this, 2));
            cell.addView(tabView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            cell.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    onTabClicked(position);
                }
            });
            if (POSITION_TABS[i] == TAB_MESSAGES) {
                msgBadge = new TextView(this);
                msgBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                msgBadge.setTextColor(0xFFFFFFFF);
                msgBadge.setGravity(Gravity.CENTER);
                msgBadge.setBackgroundResource(R.drawable.tab_tip);
                msgBadge.setVisibility(View.GONE);
                FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                badgeParams.leftMargin = DeviceInfoUtils.dip2px(this, 20);
                cell.addView(msgBadge, badgeParams);
            }
            tabViews[i] = tabView;
            tabBar.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    private void onTabClicked(int position) {
        int tab = POSITION_TABS[position];
        if (tab == 0) {
            if (LoginUserManager.getInstance().isLogin()) {
                showPublishDialog();
            } else {
                LogonActivity.startActivityForResult(this, REQUEST_LOGON_FOR_PUBLISH);
            }
        } else {
            setCurrentTab(tab);
        }
    }

    /**
     * Shows the page of the tab (1 home, 2 nearby, 3 messages, 4 my page, anything else home).
     * Messages and my page ask for a log-in first when nobody is logged in; the shown tab stays
     * until the log-in succeeds.
     */
    public void setCurrentTab(int tab) {
        if (tab != TAB_NEARBY && tab != TAB_MESSAGES && tab != TAB_MY) {
            tab = TAB_HOME;
        }
        if ((tab == TAB_MESSAGES || tab == TAB_MY) && !LoginUserManager.getInstance().isLogin()) {
            if (tab == TAB_MY) {
                LogonActivity.from = 3;
                LogonActivity.startActivityForResult(this, SysConstant.REQUEST_LOGON_FROM_MY);
            } else {
                LogonActivity.startActivityForResult(this, REQUEST_LOGON_FOR_MESSAGES);
            }
            return;
        }
        if (tab == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment shown = fm.findFragmentByTag(tagOf(tab));
        if (shown == null) {
            shown = createFragment(tab);
            ft.add(R.id.main_content, shown, tagOf(tab));
        } else {
            ft.show(shown);
        }
        Fragment hidden = currentTab == -1 ? null : fm.findFragmentByTag(tagOf(currentTab));
        if (hidden != null) {
            ft.hide(hidden);
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        // The lazy pages (Base2Fragment) load when they are first told that they are visible.
        if (hidden != null) {
            hidden.setUserVisibleHint(false);
        }
        shown.setUserVisibleHint(true);
        currentTab = tab;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(POSITION_TABS[i] == tab);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private static String tagOf(int tab) {
        return "main_tab_" + tab;
    }

    private Fragment createFragment(int tab) {
        switch (tab) {
            case TAB_NEARBY:
                return new NearbyCityFragment();
            case TAB_MESSAGES:
                MessagesFragment messagesFragment = new MessagesFragment();
                messagesFragment.setType(pendingMsgType);
                pendingMsgType = -1;
                return messagesFragment;
            case TAB_MY:
                return new MyFragment();
            default:
                return new HomeFragment();
        }
    }

    /** Publish a product for sale, or a post in the community. */
    private void showPublishDialog() {
        if (checkPublishDialogShowing()) {
            return;
        }
        publishDialog = DialogUtils.showListDialogBottom(this, "", new String[]{"发布闲置", "发布话题"},
                null, null, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (publishDialog != null) {
                            publishDialog.dismiss();
                        }
                        if (position == 0) {
                            PublicProductActivity.startActivityForResult(MainActivity.this, "", "", "",
                                    SysConstant.REQUEST_PUBLIC, PublicProductActivity.FromWhere.my_public);
                        } else {
                            PublicTopicActivity.startActivity(MainActivity.this);
                        }
                    }
                }, "取消", null, null, null);
    }

    private void refreshMessageBadge() {
        if (msgBadge == null) {
            return;
        }
        UnReadMsgCount count = YmApp.getInstance().getUnReadMsgCount();
        int total = count == null || !LoginUserManager.getInstance().isLogin() ? 0 : count.totalCount();
        if (total > 0) {
            msgBadge.setText(total > 99 ? "99+" : String.valueOf(total));
            msgBadge.setVisibility(View.VISIBLE);
        } else {
            msgBadge.setVisibility(View.GONE);
        }
    }
}
