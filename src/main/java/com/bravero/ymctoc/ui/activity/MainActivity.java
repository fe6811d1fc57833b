/*
 * Keeps the tab pages as tagged fragments in main_content and shows or hides them rather than
 * replacing them. The nearby and topic page is a separate view whose pager is built on first use.
 * setCurrentTab is the single place a tab changes: onCreate, handleIntent, tab taps, log-in
 * results and dropUserPage all go through it, and currentTab records the visible page. Actions
 * that need a user first open LogonActivity for a result and are resumed in onActivityResult under
 * their request code.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.adapter.NearByAndTopicAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.fragment.BaseFragment;
import com.bravero.ymctoc.ui.fragment.CategoryFragment;
import com.bravero.ymctoc.ui.fragment.HomeFragment;
import com.bravero.ymctoc.ui.fragment.MyFragment;
import com.bravero.ymctoc.ui.fragment.NearbyCityFragment;
import com.bravero.ymctoc.ui.fragment.TopicFragment;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.UiNavigation;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab host that the start screens lead to. Its bottom bar holds, from left to right: home
 * (HomeFragment), categories (CategoryFragment), the publish button, the nearby and topic page (a
 * pager of NearbyCityFragment and TopicFragment) and my page (MyFragment). The publish button is
 * no tab: it opens the choice of what to publish. Messages are no tab either: a push opens them
 * on a screen of their own (MessageActivity).
 * <p>
 * Tab numbers as callers pass them: 1 home, 2 categories, 3 nearby and topics, 4 my page; 0 (and
 * any other number) is the home tab too. My page needs a logged-in user: while nobody is logged
 * in, choosing it opens LogonActivity first and the tab follows a successful log-in.
 * <p>
 * Layout activity_main: the FrameLayout main_content for the tab pages, the nearby and topic page
 * (main_pos_layout, from fragment_topic_nearby: titles viewpager_nearby and viewpager_topic over
 * the pager viewpager) and the bottom bar ll_tab_view, filled with one tab_view_layout a tab.
 */
public class MainActivity extends BaseActivity {

    /**
     * Tab numbers start at 1 because POSITION_TABS uses 0 for the publish button; they also form
     * the fragment tags.
     */
    public static final int TAB_HOME = 1;
    public static final int TAB_CATEGORY = 2;
    public static final int TAB_NEARBY = 3;
    public static final int TAB_MY = 4;

    private static final String EXTRA_TAB = "tab";
    private static final String EXTRA_URI = "uri";

    /**
     * Request codes for log-ins that onActivityResult resumes: the message centre and the publish
     * dialog.
     */
    private static final int REQUEST_LOGON_FOR_MESSAGES = 10012;
    private static final int REQUEST_LOGON_FOR_PUBLISH = 10019;

    /**
     * TAB_TITLES, TAB_ICONS and POSITION_TABS are read by the same index, one entry per bottom-bar
     * position, so they must keep the same length and order.
     */
    private static final int[] TAB_TITLES = {R.string.tab_hot, R.string.tab_search, R.string.tab_publish,
            R.string.tab_friend, R.string.tab_my};
    private static final int[] TAB_ICONS = {R.drawable.tab_home_selector, R.drawable.tab_category_selector,
            R.drawable.tab_publish_selector, R.drawable.tab_idle_selector, R.drawable.tab_my_selector};
    /** The tab number of each position of the bottom bar; 0 is the publish button. */
    private static final int[] POSITION_TABS = {TAB_HOME, TAB_CATEGORY, 0, TAB_NEARBY, TAB_MY};

    /**
     * One cell per bar position, in the same order, used to set the selected state.
     */
    private final View[] tabViews = new View[TAB_TITLES.length];
    /**
     * Stays -1 until the first setCurrentTab; that first call also hides fragments restored from a
     * saved state.
     */
    private int currentTab = -1;
    /** The message list (MessagesFragment.setType) that a push asked for while nobody was logged in. */
    private int pendingMsgType = -1;
    private Dialog publishDialog;

    private View contentView;
    private View nearbyPage;
    private ViewPager nearbyPager;
    private TextView nearbyTitle;
    private TextView topicTitle;

    /**
     * Brings the main screen up on the given tab; the screens above it close.
     */
    public static void startActivity(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP hands the intent to a running instance through onNewIntent
        // instead of creating a new one.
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
        contentView = findViewById(R.id.main_content);
        nearbyPage = findViewById(R.id.main_pos_layout);
        nearbyPager = (ViewPager) findViewById(R.id.viewpager);
        nearbyTitle = (TextView) findViewById(R.id.viewpager_nearby);
        topicTitle = (TextView) findViewById(R.id.viewpager_topic);
        initTabBar();
        // Home is shown first; handleIntent may switch to another tab right after.
        setCurrentTab(TAB_HOME);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every return, so a log-out made on another screen removes my page here.
        if (!LoginUserManager.getInstance().isLogin()) {
            dropUserPage();
        }
    }

    /**
     * After a log-out (or an ended session) my page holds the old user's data: it goes, and is
     * made anew after the next log-in.
     */
    private void dropUserPage() {
        if (currentTab == TAB_MY) {
            // Switches away first, so the fragment being removed is not the one on screen.
            setCurrentTab(TAB_HOME);
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tagOf(TAB_MY));
        if (fragment != null) {
            // commitAllowingStateLoss lets this run even after the state has been saved.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so the dialog's window is not leaked.
        if (checkPublishDialogShowing()) {
            publishDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every resumed action needs the log-in, or other request, to have succeeded.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SysConstant.REQUEST_LOGON_FROM_MY:
                // The user is logged in now, so setCurrentTab passes its log-in check.
                setCurrentTab(TAB_MY);
                break;
            case REQUEST_LOGON_FOR_MESSAGES:
                // pendingMsgType was stored by showMessages before the log-in started.
                showMessages(pendingMsgType);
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
                dropUserPage();
                break;
            default:
                break;
        }
    }

    /**
     * Extras: "uri" (a link to open), "msgtype" (a push: the message centre, on the list of that
     * type), "tab" (the tab number).
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String uri = intent.getStringExtra(EXTRA_URI);
        // A message type takes precedence over a tab; a link on its own selects home.
        if (intent.hasExtra(SysConstant.Constants.EXTR_MSG_OBJ)) {
            int msgType = intent.getIntExtra(SysConstant.Constants.EXTR_MSG_OBJ, -1);
            // Each extra is removed once handled, so handling the same intent again does not
            // repeat the action.
            intent.removeExtra(SysConstant.Constants.EXTR_MSG_OBJ);
            showMessages(msgType);
        } else if (intent.hasExtra(EXTRA_TAB)) {
            // Numbers outside 1 to 4 become home inside setCurrentTab.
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

    /** The message centre on the list of the given type; after a log-in when nobody is logged in. */
    private void showMessages(int msgType) {
        if (LoginUserManager.getInstance().isLogin()) {
            // Reset so a later log-in result cannot use an old type.
            pendingMsgType = -1;
            MessageActivity.startActivity(this, true, msgType);
        } else {
            pendingMsgType = msgType;
            LogonActivity.startActivityForResult(this, REQUEST_LOGON_FOR_MESSAGES);
        }
    }

    private void initTabBar() {
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.ll_tab_view);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // Copied into a final local so the listener can capture it.
            final int position = i;
            View cell = inflater.inflate(R.layout.tab_view_layout, tabBar, false);
            ((ImageView) cell.findViewById(R.id.iv_tab_icon)).setImageResource(TAB_ICONS[i]);
            ((TextView) cell.findViewById(R.id.tv_tab_title)).setText(TAB_TITLES[i]);
            cell.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    onTabClicked(position);
                }
            });
            tabViews[i] = cell;
            tabBar.addView(cell);
        }
        NoDoubleClickListener titleListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The topic title selects page 1; the nearby title selects page 0.
                nearbyPager.setCurrentItem(v == topicTitle ? 1 : 0);
            }
        };
        nearbyTitle.setOnClickListener(titleListener);
        topicTitle.setOnClickListener(titleListener);
    }

    private void onTabClicked(int position) {
        // Position 2 maps to 0, the publish button, which opens a dialog instead of a tab.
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
     * Shows the page of the tab (1 home, 2 categories, 3 nearby and topics, 4 my page, anything
     * else home). My page asks for a log-in first when nobody is logged in; the shown tab stays
     * until the log-in succeeds.
     */
    public void setCurrentTab(int tab) {
        // Unknown numbers become home: setCurrentTab(0) and setCurrentTab(7) both show home.
        if (tab != TAB_CATEGORY && tab != TAB_NEARBY && tab != TAB_MY) {
            tab = TAB_HOME;
        }
        if (tab == TAB_MY && !LoginUserManager.getInstance().isLogin()) {
            // 3 is FROM_MY_PAGE in LogonActivity. currentTab stays unchanged until
            // REQUEST_LOGON_FROM_MY comes back OK.
            LogonActivity.from = 3;
            LogonActivity.startActivityForResult(this, SysConstant.REQUEST_LOGON_FROM_MY);
            return;
        }
        // A repeated tap on the current tab changes nothing.
        if (tab == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // The nearby page has no tagged fragment, so leaving it hides no fragment; its view is
        // hidden further down.
        Fragment hidden = currentTab == -1 || currentTab == TAB_NEARBY ? null : fm.findFragmentByTag(tagOf(currentTab));
        Fragment shown = null;
        FragmentTransaction ft = fm.beginTransaction();
        // On the first call after a recreation, the FragmentManager may have restored tab
        // fragments that are all visible. Every one except the target is hidden; nearby and
        // publish have no fragment to look for.
        if (currentTab == -1) {
            for (int other : POSITION_TABS) {
                Fragment restored = other == 0 || other == tab || other == TAB_NEARBY ? null : fm.findFragmentByTag(tagOf(other));
                if (restored != null) {
                    ft.hide(restored);
                }
            }
        }
        // Home, categories and my page are created once and afterwards only shown or hidden, so
        // they keep their state.
        if (tab != TAB_NEARBY) {
            shown = fm.findFragmentByTag(tagOf(tab));
            if (shown == null) {
                shown = createFragment(tab);
                ft.add(R.id.main_content, shown, tagOf(tab));
            } else {
                ft.show(shown);
            }
        }
        if (hidden != null) {
            ft.hide(hidden);
        }
        ft.commitAllowingStateLoss();
        // The two containers swap: main_content holds the fragment tabs and nearbyPage holds the
        // pager.
        contentView.setVisibility(tab == TAB_NEARBY ? View.GONE : View.VISIBLE);
        nearbyPage.setVisibility(tab == TAB_NEARBY ? View.VISIBLE : View.GONE);
        // The pager and its two fragments are built the first time the nearby tab opens.
        if (tab == TAB_NEARBY && nearbyPager.getAdapter() == null) {
            initNearbyPage();
        }
        // Runs the transaction now, so the fragments are attached before they receive the
        // visibility hints below.
        fm.executePendingTransactions();
        // The lazy pages (Base2Fragment) load when they are first told that they are visible.
        if (hidden != null) {
            hidden.setUserVisibleHint(false);
        }
        if (shown != null) {
            shown.setUserVisibleHint(true);
        }
        currentTab = tab;
        for (int i = 0; i < tabViews.length; i++) {
            // The publish button's 0 never equals a tab, so its cell is never selected.
            tabViews[i].setSelected(POSITION_TABS[i] == tab);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private static String tagOf(int tab) {
        // For example, my page is tagged main_tab_4.
        return "main_tab_" + tab;
    }

    private Fragment createFragment(int tab) {
        switch (tab) {
            case TAB_CATEGORY:
                return new CategoryFragment();
            case TAB_MY:
                return new MyFragment();
            // Home and any other number get HomeFragment; the nearby tab never reaches this
            // method.
            default:
                return new HomeFragment();
        }
    }

    /** The nearby goods and the topics, side by side in a pager under their two titles. */
    private void initNearbyPage() {
        List<BaseFragment> pages = new ArrayList<BaseFragment>();
        pages.add(new NearbyCityFragment());
        pages.add(new TopicFragment());
        nearbyPager.setAdapter(new NearByAndTopicAdapter(getSupportFragmentManager(), pages));
        nearbyPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectNearbyTitle(position);
            }
        });
        // Marks the nearby title for the first page, because the listener fires only when the page
        // changes.
        selectNearbyTitle(0);
    }

    private void selectNearbyTitle(int position) {
        nearbyTitle.setSelected(position == 0);
        topicTitle.setSelected(position == 1);
        findViewById(R.id.viewpager_nearby_line).setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.viewpager_topic_line).setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /** Publish a product for sale, or a post in the community. */
    private void showPublishDialog() {
        // A second tap while the dialog is up does not open another one.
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
                        // Position 0 publishes a product; any other position publishes a topic.
                        if (position == 0) {
                            PublicProductActivity.startActivityForResult(MainActivity.this, "", "", "",
                                    SysConstant.REQUEST_PUBLIC, PublicProductActivity.FromWhere.my_public);
                        } else {
                            PublicTopicActivity.startActivity(MainActivity.this);
                        }
                    }
                }, "取消", null, null, null);
    }
}
