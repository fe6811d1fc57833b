/*
 * Shows either the account's phone contacts or its Weibo friends, chosen by the "type" extra (0
 * gives contacts, any other value Weibo), and lets the user tick entries and invite them: Weibo
 * invites go through InviteApis.inviteUsers, contact invites open an SMS to every ticked number.
 * onCreate binds the views, refreshViews configures visibility, title bar, search box and list,
 * initLists creates the working lists, and loadFriends fetches users whose callbacks replace the
 * list field and call refreshList to hand it to the adapter. The mode string inviteType, the
 * searching flag, searchResults and selectedUsers are shared state read by the adapters and row
 * holders on every bind. When contacts are not synced or Weibo is not bound, a placeholder with
 * buttons is shown instead, and uploading contacts or finishing third-party login rebuilds the
 * views and reloads.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.InviteApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.FriendsResult;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.PinnedSectionListView;
import com.bravero.ymctoc.ui.widget.SearchView;
import com.bravero.ymctoc.ui.widget.SlideLetterBar;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.CTOCUserComparator;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 邀请新浪微博好友和通讯录联系人页面
 * 
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        SearchView.SearchViewActionListener, SlideLetterBar.OnSlideListener {
    /**
     * Values of inviteType; every mode branch in this class compares against these two strings
     * with equals.
     */
    public static final String WEIBO = "weibo";
    public static final String CONTACT = "contact";
    /**
     * View types returned by getItemViewType; they must stay 0 and 1 because getViewTypeCount
     * reports 2 and a list view only accepts types in the range zero to count minus one.
     */
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    private SearchView searchView;
    private TextView noResultView;
    private PinnedSectionListView friendList;

    private View contentLayout;
    private View noFollowingLayout;

    private SlideLetterBar letterBar;
    private TextView letterHint;

    private View contactEmptyView;
    private View weiboEmptyView;
    private View openContactButton;
    private View openWeiboButton;

    /**
     * Fixed in onCreate from startType and never changed afterwards, so every mode check during
     * the page's life sees the same value.
     */
    private String inviteType;
    /**
     * Last letter reported by the slide bar; scrollToLetter reads it.
     */
    private String selectedLetter;

    // 默认联系人菜单分享页
    private int startType = 0;

    /**
     * Each is replaced by a new list object whenever a load succeeds, which is why refreshList
     * pushes the field into the adapter again instead of relying on the reference the adapter was
     * built with.
     */
    private List<BaseUser> contactFriends;
    private List<BaseUser> sinaFriends;

    // 搜索结果
    private List<BaseUser> searchResults;
    // 选中的用户
    private List<BaseUser> selectedUsers;

    /**
     * While true, both adapters read rows from searchResults instead of the full list and suppress
     * section headers; searchUsers sets it and resetSearch clears it.
     */
    private boolean searching;

    private YmTitleBar titleBar9;

    /**
     * Returns its argument unchanged; both load callbacks pass their freshly built list through it
     * and store the result back in the field.
     */
    private List<BaseUser> keepUsers(List<BaseUser> users) {
        return users;
    }

    /**
     * refreshViews runs before initLists, so the adapter is created while the list field is still
     * null; getCount treats null as zero rows until refreshList hands over the loaded list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liequ_friends);
        inviteType = CONTACT;
        // A missing extra defaults to 0, so a plain launch opens the contacts mode.
        startType = getIntent().getIntExtra("type", 0);
        if (startType == 0) {
            inviteType = CONTACT;
        } else {
            inviteType = WEIBO;
        }
        titleBar9 = (YmTitleBar) findViewById(R.id.common_headbar);
        noFollowingLayout = findViewById(R.id.searchfriends_nofollowing_linearLayout);
        contentLayout = findViewById(R.id.content_layout);
        contactEmptyView = findViewById(R.id.contact_empty);
        weiboEmptyView = findViewById(R.id.weibo_empty);
        openContactButton = findViewById(R.id.open_contact);
        openWeiboButton = findViewById(R.id.open_weibo);
        searchView = (SearchView) findViewById(R.id.publish_contact_search_view);
        noResultView = (TextView) findViewById(R.id.searchfriends_no_search_result_imageView);
        letterBar = (SlideLetterBar) findViewById(R.id.publish_contact_slideLetterBar);
        letterHint = (TextView) findViewById(R.id.publish_contact_slideletter_textView);
        openWeiboButton.setOnClickListener(this);
        openContactButton.setOnClickListener(this);
        refreshViews();
        initLists();
        loadFriends();
    }

    /**
     * Returns the full list for the current mode, or null when that mode's list has not been
     * created yet; searching, resetting and letter scrolling all start from it.
     */
    private List<BaseUser> currentList() {
        List<BaseUser> list = null;
        if (inviteType.equals(WEIBO)) {
            list = sinaFriends;
        } else if (inviteType.equals(CONTACT)) {
            list = contactFriends;
        }
        return list;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Real-time search is switched off in setupSearchView, so this runs only on an explicit search
     * action; an empty box clears previous matches and restores the full list instead of searching
     * for an empty string.
     */
    @Override
    public void onStartSearch(String content) {
        if (!searchView.searchContentIsEmpty()) {
            searchUsers(content);
        } else {
            if (null != searchResults)
                searchResults.clear();
            resetSearch();
        }
    }

    @Override
    public void onCancelSearch() {
        resetSearch();
    }

    @Override
    public void onSearchViewClick() {

    }

    @Override
    public void onSearchContentChanged(String content) {

    }

    /**
     * Shows the chosen letter in the large hint while the finger moves and jumps the list to it;
     * slideFinish hides the hint again.
     */
    @Override
    public void onSlide(String letter) {
        selectedLetter = letter;
        letterHint.setText(letter);
        letterHint.setVisibility(View.VISIBLE);
        scrollToLetter();
    }

    @Override
    public void slideFinish() {
        letterHint.setVisibility(View.GONE);
    }

    /**
     * 滚动到首字母与所选字母相同的第一个用户
     */
    private void scrollToLetter() {
        // Scans from the top and selects the first user whose first character maps to the chosen
        // letter, compared without case; for example with users Amy, Bob, Ben and letter "b" it
        // selects position 1. If nothing matches the list stays where it is. Positions here equal
        // adapter positions only while not searching, and each name must be non-empty because
        // charAt(0) is read; contacts without a name are dropped on load.
        if (!TextUtils.isEmpty(selectedLetter)) {
            List<BaseUser> list = currentList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String prefix = CTOCUserComparator.pinyinprefix(list.get(i).name.charAt(0));
                    if (selectedLetter.equalsIgnoreCase(prefix)) {
                        friendList.setSelection(i);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * 根据搜索框内容搜索联系人或微博好友
     * 
     * @param query
     */
    private void searchUsers(String query) {
        // Matches only within the current mode's loaded list; with nothing loaded the search is
        // ignored and no count is shown.
        List<BaseUser> list = currentList();
        if (null == list || list.size() <= 0) {
            return;
        }
        // The same searchResults object is reused and refilled, so the adapters, which read the
        // field on every call, see new matches without being given a new list.
        if (null == searchResults) {
            searchResults = new ArrayList<BaseUser>();
        } else {
            searchResults.clear();
        }
        for (BaseUser user : list) {
            if (CTOCUtils.isAliasMatchUser(user, query)) {
                searchResults.add(user);
            }
        }
        // The count is shown even when it is zero, so the user sees that the search ran.
        searchView.setCancelButtonVisibility(View.VISIBLE);
        searchView.setSearchCount(searchResults.size());

        // With no match, searching keeps its earlier value; refreshList must run before
        // showEmptyResult because refreshList always makes the list visible and showEmptyResult
        // then hides it again behind the no-result view.
        if (searchResults != null && searchResults.size() > 0) {
            searching = true;
            letterBar.setVisibility(View.GONE);
            refreshList();
        } else {
            // 搜索没有结果
            refreshList();
            showEmptyResult();
        }
    }

    /**
     * 初始化列表
     */
    private void initLists() {
        // Only the current mode's list is created; the other stays null, and currentList never
        // returns it because the mode does not change.
        if (inviteType.equals(WEIBO)) {
            sinaFriends = new ArrayList<BaseUser>();
        } else if (inviteType.equals(CONTACT)) {
            contactFriends = new ArrayList<BaseUser>();
        }
        searchResults = new ArrayList<BaseUser>();
        if (inviteType.equals(WEIBO) || inviteType.equals(CONTACT)) {
            selectedUsers = new ArrayList<BaseUser>();
        }
    }

    /**
     * Order matters: updateVisibility needs the views bound in onCreate, and setupListView creates
     * the adapter that later refreshList calls cast to the mode's adapter class.
     */
    private void refreshViews() {
        updateVisibility();
        setupTitleBar();
        setupSearchView();
        setupListView();
    }

    /**
     * 根据绑定状态更新各视图的显示
     */
    private void updateVisibility() {
        // Chooses between the friend list and the placeholder from the account's Weibo binding or
        // contact sync state, showing the matching empty view with its open button; it also
        // refreshes the title so the invite button appears only once the list has entries.
        setupLetterbar();
        updateTitle();
        if (inviteType.equals(WEIBO)) {
            // The letter bar is always hidden in Weibo mode, which also skips section headers in
            // its rows.
            letterBar.setVisibility(View.GONE);
            if (LoginUserManager.getInstance().isBindSina()) {
                contentLayout.setVisibility(View.VISIBLE);
                noFollowingLayout.setVisibility(View.GONE);
            } else {
                noResultView.setVisibility(View.GONE);
                noFollowingLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                contactEmptyView.setVisibility(View.GONE);
                weiboEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            letterBar.setVisibility(View.VISIBLE);
            if (LoginUserManager.getInstance().isSyncContacts()) {
                contentLayout.setVisibility(View.VISIBLE);
                noFollowingLayout.setVisibility(View.GONE);
            } else {
                noResultView.setVisibility(View.GONE);
                noFollowingLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                contactEmptyView.setVisibility(View.VISIBLE);
                weiboEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The right button starts disabled and is enabled by a row holder once at least one user is
     * ticked; tapping it with nothing selected only shows a toast.
     */
    private void setupTitleBar() {
        updateTitle();
        titleBar9.getRightButton().setEnabled(false);
        titleBar9.setBackgroundColor(Color.WHITE);
        titleBar9.setLeftVisiable(View.VISIBLE);
        titleBar9.getRightButton().setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (null != selectedUsers && selectedUsers.size() > 0) {
                    if (inviteType.equals(WEIBO)) {
                        inviteSinaUsers();
                    } else if (inviteType.equals(CONTACT)) {
                        inviteContactsBySms();
                    }
                }else{
                    showToast(getString(R.string.searchfriends_invite_need));
                }
            }

        });
        titleBar9.getLeftButton().setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {

                InviteFriendsActivity.this.finish();

            }

        });

        // Tapping the title jumps back to the first row, but only while the list itself is showing
        // rather than the no-result view.
        titleBar9.setTitleListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (friendList != null && friendList.getVisibility() == View.VISIBLE) {
                    friendList.setSelection(0);
                }
            }
        });
        // startType and inviteType agree because inviteType is derived from startType in onCreate,
        // so this hides the invite button for an account that has not synced contacts or bound
        // Weibo in the page's mode.
        if (startType == 0) {
            if (!LoginUserManager.getInstance().getCurrentUser().isSyncContacts) {
                titleBar9.setRightVisible(View.GONE);
            }
        } else {
            if (!LoginUserManager.getInstance().getCurrentUser().isBindSina) {
                titleBar9.setRightVisible(View.GONE);
            }
        }

    }

    /**
     * Sets the title for the mode and shows the right button only when that mode's list holds at
     * least one user; called again after each load so the button appears once data arrives.
     */
    private void updateTitle() {
        if (inviteType.equals(WEIBO)) {
            titleBar9.setTitle(getString(R.string.searchfriends_sinaweibo_friends));
            if (null != sinaFriends && sinaFriends.size() > 0) {
                titleBar9.setRightVisible(View.VISIBLE);
            } else {
                titleBar9.setRightVisible(View.GONE);
            }
        } else if (inviteType.equals(CONTACT)) {
            titleBar9.setTitle(getString(R.string.searchfriends_contact_friends));
            titleBar9.setRightText(getString(R.string.searchfriends_invite));
            if (null != contactFriends && contactFriends.size() > 0) {
                titleBar9.setRightVisible(View.VISIBLE);
            } else {
                titleBar9.setRightVisible(View.GONE);
            }
        }
    }

    /**
     * Sends every user in selectedUsers in one request; on success the selection is cleared and
     * the list refreshed so every checkbox redraws unticked, since rows derive their tick from
     * selectedUsers.
     */
    private void inviteSinaUsers() {
        InviteApis.inviteUsers(1, selectedUsers,
                new ResponseCallbackImpl(BaseResponse.class) {

                    // The button text goes back to the plain invite label without a count and the
                    // button is disabled until something is ticked again.
                    @SuppressLint("ResourceAsColor")
                    public void handleInviteSuccess(BaseResponse response) {
                        showToast(R.string.searchfriends_invite_send_success);
                        selectedUsers.clear();
                        titleBar9.setRightText(getString(R.string.searchfriends_invite));
                        titleBar9.getRightButton().setEnabled(false);
                        titleBar9.setRightTextColor(R.color.black);
                        refreshList();
                        hideLoadingProgress();
                    }

                    @Override
                    public void onFailed(Throwable t, int errorCode) {
                        hideLoadingProgress();
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return InviteFriendsActivity.this;
                    }

                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onSuccess(Object response) {
                        handleInviteSuccess((BaseResponse) response);

                    }

                });
    }

    /**
     * Joins the mobile numbers of the ticked contacts, each followed by a semicolon, skipping any
     * without a number; for example two contacts with numbers 111 and 222 and one without give
     * "111;222;". If no ticked contact has a number, no SMS is started. The message text is the
     * invite string formatted with the current user's name, and the selection is left as it is.
     */
    private void inviteContactsBySms() {
        if (null != selectedUsers && selectedUsers.size() > 0) {
            String phones = "";
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selectedUsers.size(); i++) {
                phones = selectedUsers.get(i).mobile;

                if (!TextUtils.isEmpty(phones)) {
                    builder.append(phones).append(";");
                }
            }
            if (builder.toString().length() > 0) {
                String invitMsg = String.format(getString(R.string.searchfriends_invite_contact_message),
                        LoginUserManager.getInstance().getCurrentUserName());
                CTOCUtils.sendSmsWithBody(this, builder.toString(), invitMsg);
            }
        }
    }

    /**
     * Real-time search is turned off so that filtering happens only on an explicit search, and the
     * hint text follows the mode.
     */
    private void setupSearchView() {
        searchView.setActionListener(this);
        searchView.setRealTimeSearch(false);
        if (inviteType.equals(WEIBO)) {
            searchView.setSearchHint(R.string.searchfriends_search_sinaweibo_friends_hint);
        } else if (inviteType.equals(CONTACT)) {
            searchView.setSearchHint(R.string.searchfriends_search_contact_friends_hint);
        }
    }

    /**
     * Leaves everything untouched when the current list is empty; otherwise leaves search mode so
     * the adapters read the full list again, restores the letter bar for the mode and shows the
     * invite button.
     */
    private void resetSearch() {
        List<BaseUser> list = currentList();
        if (null == list || list.size() <= 0) {
            return;
        }
        searching = false;
        searchView.setCancelButtonVisibility(View.GONE);
        setupLetterbar();
        refreshList();
        showInviteButton();
    }

    /**
     * Hides the list and letter bar so only the no-result message is visible.
     */
    private void showEmptyResult() {
        noResultView.setVisibility(View.VISIBLE);
        friendList.setVisibility(View.GONE);
        letterBar.setVisibility(View.GONE);
    }

    private void showInviteButton() {
        if (inviteType.equals(WEIBO)) {
            titleBar9.getRightButton().setVisibility(View.VISIBLE);
        } else if (inviteType.equals(CONTACT)) {
            titleBar9.getRightButton().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public because it carries no state of its own: contact mode shows the letter bar and Weibo
     * mode hides it.
     */
    public void setupLetterbar() {
        if (inviteType.equals(WEIBO)) {
            letterBar.setVisibility(View.GONE);
        } else if (inviteType.equals(CONTACT)) {
            letterBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The slide bar offers "#" followed by A to Z; scrollToLetter compares these entries with the
     * pinyin prefix of each user's first character.
     */
    private void setupListView() {
        noResultView.setVisibility(View.GONE);
        letterBar.setOnSlideListener(this);
        friendList = (PinnedSectionListView) findViewById(R.id.publish_contact_listView);
        letterBar.setLetter(new String[] { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
                "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" });
        friendList.setAdapter(createAdapter());
    }

    private BaseAdapter createAdapter() {
        BaseAdapter adapter = null;
        if (inviteType.equals(WEIBO)) {
            adapter = new SinaAdapter(sinaFriends);
        } else if (inviteType.equals(CONTACT)) {
            adapter = new ContactAdapter(contactFriends);
        }
        return adapter;
    }

    /**
     * Starts the load for the page's mode; each loader does nothing when contacts are not synced
     * or Weibo is not bound, so the placeholder set by updateVisibility stays.
     */
    private void loadFriends() {
        if (inviteType.equals(WEIBO)) {
            loadSinaFriends();
        } else if (inviteType.equals(CONTACT)) {
            loadContacts();
        }
    }

    /**
     * On success the contact list is rebuilt from the response and updateVisibility runs
     * afterwards so the title button reflects the new count; the loading indicator is hidden
     * whether the response succeeded or not.
     */
    private void loadContacts() {
        if (LoginUserManager.getInstance().isSyncContacts()) {
            showLoadingProgress();
            InviteApis.getContacts(new ResponseCallbackImpl(FriendsResult.class) {

                public void handleContactResult(FriendsResult response) {
                    if (response.isSucceeded()) {
                        handleContacts(response, true);
                        updateVisibility();
                    }
                    hideLoadingProgress();
                }

                // Keeps only contacts with both a name and a mobile number, since rows read the
                // first character of the name and SMS invites need the number. An empty response
                // shows the no-result view instead of the list.
                private synchronized void handleContacts(FriendsResult response, boolean forceRefresh) {
                    contactFriends = new ArrayList<BaseUser>();
                    List<BaseUser> list = response.friendList;
                    if (null != list && list.size() > 0) {
                        for (BaseUser user : list) {
                            if (!TextUtils.isEmpty(user.name) && !TextUtils.isEmpty(user.mobile)) {
                                contactFriends.add(user);
                            }
                        }
                        contactFriends = keepUsers(contactFriends);
                        refreshList();
                        letterBar.setVisibility(View.VISIBLE);
                    } else {
                        noResultView.setVisibility(View.VISIBLE);
                        friendList.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailed(Throwable t, int errorCode) {
                    hideLoadingProgress();
                }

                @Override
                public Object getContextOrFragment() {
                    return InviteFriendsActivity.this;
                }

                @Override
                public void onSuccess(Object response) {
                    handleContactResult((FriendsResult) response);

                }

            });
        }
    }

    /**
     * Same flow as loadContacts for Weibo friends, except that a null response is tolerated and
     * every returned friend is kept without filtering.
     */
    private void loadSinaFriends() {
        if (LoginUserManager.getInstance().isBindSina()) {
            showLoadingProgress(getString(R.string.loading));
            InviteApis.getSinaFriendList(new ResponseCallbackImpl(FriendsResult.class) {

                public void handleSinaResult(FriendsResult response) {
                    if (null != response && response.isSucceeded()) {
                        handleSinaFriends(response, true);
                        updateVisibility();
                    }
                    hideLoadingProgress();
                }

                // Replaces sinaFriends with a new list holding every returned friend; an empty
                // response shows the no-result view instead of the list.
                private synchronized void handleSinaFriends(FriendsResult response, boolean forceRefresh) {
                    sinaFriends = new ArrayList<BaseUser>();
                    List<BaseUser> list = response.friendList;
                    if (null != list && list.size() > 0) {
                        sinaFriends.addAll(list);
                        sinaFriends = keepUsers(sinaFriends);
                        refreshList();
                    } else {
                        noResultView.setVisibility(View.VISIBLE);
                        friendList.setVisibility(View.GONE);
                    }
                }

                @Override
                public Object getContextOrFragment() {
                    return InviteFriendsActivity.this;
                }

                @Override
                public void onSuccess(Object response) {
                    handleSinaResult((FriendsResult) response);

                }

                @Override
                public void onFailed(Throwable t, int errorCode) {
                    hideLoadingProgress();
                }

            });
        }
    }

    /**
     * Shows the list, hides the no-result view and hands the adapter the current field, since each
     * load stores a new list object in the field. The cast must match the adapter class
     * createAdapter chose for the same mode.
     */
    private void refreshList() {
        friendList.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        if (inviteType.equals(WEIBO)) {
            ((SinaAdapter) friendList.getAdapter()).setUsers(sinaFriends);
            ((SinaAdapter) friendList.getAdapter()).notifyDataSetChanged();
        } else if (inviteType.equals(CONTACT)) {
            ((ContactAdapter) friendList.getAdapter()).setUsers(contactFriends);
            ((ContactAdapter) friendList.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Shared base for both row adapters: it switches between the full list and searchResults using
     * the searching flag and marks a row as a pinned section header wherever the pinyin first
     * letter changes from the previous row.
     */
    private class UserAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        public List<BaseUser> users;

        public UserAdapter(List<BaseUser> users) {
            this.users = users;
        }

        /**
         * While searching, positions index into searchResults; otherwise into the list last given
         * by setUsers.
         */
        public BaseUser getUser(int position) {
            if (searching) {
                return searchResults.get(position);
            }
            return users.get(position);
        }

        public void setUsers(List<BaseUser> users) {
            this.users = users;
        }

        /**
         * Uppercase pinyin prefix of the user's first character, used as a section header; empty
         * while searching because search results have no sections.
         */
        public String getSectionName(int position) {
            if (searching)
                return "";
            BaseUser user = users.get(position);
            String s = CTOCUserComparator.pinyinprefix(user.name.charAt(0));
            if (!TextUtils.isEmpty(s)) {
                s = s.toUpperCase(Locale.getDefault());
            } else {
                s = "";
            }
            return s;
        }

        /**
         * Treats a null list as empty, which covers the time between adapter creation and the
         * first successful load.
         */
        @Override
        public int getCount() {
            if (searching) {
                return searchResults == null ? 0 : searchResults.size();
            }
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public View getPinnedView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        /**
         * Row 0 is always a header; any later row is a header only when its first-letter prefix
         * differs from the previous row's, for example Amy after Alice is ITEM and Bob after Amy
         * is SECTION. If the list is not ordered by that prefix, one letter can get more than one
         * header. During search every row is a plain item, and positions past the end return ITEM
         * without touching the list.
         */
        @Override
        public int getItemViewType(int position) {
            if (searching)
                return ITEM;
            if (position == 0) {
                return SECTION;
            } else if (position >= getCount()) {
                return ITEM;
            } else {
                String name = users.get(position).name;
                String lastName = users.get(position - 1).name;
                String name2 = CTOCUserComparator.pinyinprefix(name.charAt(0));
                String s = CTOCUserComparator.pinyinprefix(lastName.charAt(0));
                if (name2.equals(s)) {
                    return ITEM;
                } else {
                    return SECTION;
                }
            }
        }

        /**
         * Only header rows stay pinned at the top while the list scrolls.
         */
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == SECTION;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }

    private class SinaAdapter extends UserAdapter {
        public SinaAdapter(List<BaseUser> users) {
            super(users);
        }

        /**
         * Rows are rebuilt from the user at this position on every call; a recycled row keeps its
         * holder and only has its user swapped, so click handling always acts on the user
         * currently shown.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseUser user = null;
            if (searching)
                user = searchResults.get(position);
            else
                user = sinaFriends.get(position);
            SinaHolder holder;
            if (convertView == null) {
                holder = new SinaHolder(user);
                convertView = getLayoutInflater().inflate(R.layout.invitefriends_listitem, null);
                holder.avatarView = (WebImageView) convertView.findViewById(R.id.register_head_imageView);
                holder.nameView = (TextView) convertView.findViewById(R.id.register_recommendfriend_name_textView);
                holder.inviteButton = (Button) convertView.findViewById(R.id.register_recommendfriend_addfollow_button);
                holder.inviteButton.setText(getString(R.string.searchfriends_invite));
                holder.inviteButton.setOnClickListener(holder);
                // Weibo rows never show the per-row invite button or a section header; selection
                // goes through the checkbox only.
                holder.inviteButton.setVisibility(View.GONE);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.searchfriends_invite_checkbox);
                holder.checkBox.setOnClickListener(holder);
                holder.sectionLayout = (LinearLayout) convertView
                        .findViewById(R.id.register_recommendfriend_section_linearLayout);
                holder.sectionLayout.setVisibility(View.GONE);
                holder.sectionText = (TextView) convertView.findViewById(R.id.register_recommendfriend_section_textView);
                holder.sectionText.setVisibility(View.GONE);
                holder.contentLayout = (RelativeLayout) convertView
                        .findViewById(R.id.register_recommendfriend_content_relativeLayout);
                holder.contentLayout.setOnClickListener(holder);
                holder.dividerView = convertView.findViewById(R.id.listview_item_line);
                convertView.setTag(holder);
            } else {
                holder = (SinaHolder) convertView.getTag();
                holder.setUser(user);
            }

            // The returned type is discarded here, since Weibo rows draw no headers.
            getItemViewType(position);

            holder.nameView.setText(user.name);
            // A non-empty avatar URL is loaded as a circular image with the default avatar as
            // placeholder; otherwise the default avatar is set directly.
            String avatarStr = user.getAvatar().getImageUrl();
            if (!TextUtils.isEmpty(avatarStr)) {
                holder.avatarView.setImageUrl(avatarStr, R.drawable.default_avatar_200px,
                        ImageProcesserFactory.ProcessType.CIRCLE);
            } else {
                holder.avatarView.setImageResource(R.drawable.default_avatar_200px);
            }

            holder.inviteButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);

            // The tick is set from selectedUsers on every bind because recycled rows would
            // otherwise keep the tick of the user they showed before.
            if (null != selectedUsers && selectedUsers.contains(user)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // The divider is drawn only above the first search result.
            if (searching && position == 0) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Builds a normal row and hides its content part so only the section area shows as the
         * pinned header.
         */
        @Override
        public View getPinnedView(int position, View convertView, ViewGroup parent) {
            View view = getView(position, convertView, parent);
            SinaHolder holder = (SinaHolder) view.getTag();
            holder.contentLayout.setVisibility(View.GONE);
            return view;
        }

        /**
         * Holds the views of one recycled row together with the user it currently shows and
         * handles all clicks in that row.
         */
        class SinaHolder implements View.OnClickListener {

            public WebImageView avatarView;

            public TextView nameView;

            public Button inviteButton;

            public CheckBox checkBox;

            public LinearLayout sectionLayout;

            public TextView sectionText;

            public RelativeLayout contentLayout;

            public View dividerView;

            private BaseUser user;

            public SinaHolder(BaseUser user) {
                this.user = user;
            }

            public void setUser(BaseUser user) {
                this.user = user;
            }

            /**
             * Replaces the whole selection with this single user before sending, so any other
             * ticked users are dropped.
             */
            private void inviteSingleUser() {
                selectedUsers.clear();
                selectedUsers.add(this.user);
                inviteSinaUsers();
            }

            /**
             * Tapping the row body toggles the checkbox by hand; a tap on the checkbox itself has
             * already toggled it before this runs, so both paths then read the new state in
             * updateSelection.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.register_recommendfriend_content_relativeLayout:
                    if (checkBox.getVisibility() == View.VISIBLE) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                        } else {
                            checkBox.setChecked(true);
                        }
                        updateSelection();
                    }
                    break;
                case R.id.searchfriends_invite_checkbox:
                    updateSelection();
                    break;
                case R.id.register_recommendfriend_addfollow_button:
                    // 单独邀请该用户
                    inviteSingleUser();
                    break;
                default:
                    break;
                }
            }

            /**
             * Adds or removes the row's user according to the new tick, then shows the count after
             * the invite label, capped so 3 gives "3" and 120 gives "99+". With nothing selected
             * the label loses its count and the button is disabled. Duplicates are not checked, so
             * the list relies on a row only adding its user when the box goes from unticked to
             * ticked.
             */
            private void updateSelection() {
                if (checkBox.isChecked()) {
                    selectedUsers.add(user);
                } else {
                    selectedUsers.remove(user);
                }
                int count = selectedUsers.size();
                if (count > 0) {
                    String postCount;
                    if (count > 99) {
                        postCount = "99+";
                    } else {
                        postCount = String.valueOf(count);
                    }
                    titleBar9.setRightText(getString(R.string.searchfriends_invite) + postCount);
                    titleBar9.getRightButton().setEnabled(true);
                    titleBar9.setRightTextColor(R.color.black);
                } else {
                    titleBar9.setRightText(getString(R.string.searchfriends_invite));
                    titleBar9.getRightButton().setEnabled(false);
                    titleBar9.setRightTextColor(R.color.deep_gray);
                }
            }

        }
    }

    /**
     * Contact rows differ from Weibo rows in hiding the avatar and drawing a section header with
     * the pinyin letter above the first contact of each letter group.
     */
    private class ContactAdapter extends UserAdapter {
        public ContactAdapter(List<BaseUser> users) {
            super(users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseUser user = null;
            if (searching)
                user = searchResults.get(position);
            else
                user = users.get(position);
            ContactHolder holder;
            if (convertView == null) {
                holder = new ContactHolder(user);
                convertView = getLayoutInflater().inflate(R.layout.invitefriends_listitem, null);
                holder.avatarView = (WebImageView) convertView.findViewById(R.id.register_head_imageView);
                holder.avatarView.setVisibility(View.GONE);
                holder.nameView = (TextView) convertView.findViewById(R.id.register_recommendfriend_name_textView);
                holder.inviteButton = (Button) convertView.findViewById(R.id.register_recommendfriend_addfollow_button);
                holder.inviteButton.setText(getString(R.string.searchfriends_invite));
                holder.inviteButton.setOnClickListener(holder);
                holder.inviteButton.setVisibility(View.GONE);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.searchfriends_invite_checkbox);
                holder.checkBox.setOnClickListener(holder);
                holder.sectionLayout = (LinearLayout) convertView
                        .findViewById(R.id.register_recommendfriend_section_linearLayout);
                holder.sectionText = (TextView) convertView.findViewById(R.id.register_recommendfriend_section_textView);
                holder.contentLayout = (RelativeLayout) convertView
                        .findViewById(R.id.register_recommendfriend_content_relativeLayout);
                holder.contentLayout.setOnClickListener(holder);
                holder.dividerView = convertView.findViewById(R.id.listview_item_line);
                convertView.setTag(holder);
            } else {
                holder = (ContactHolder) convertView.getTag();
                holder.setUser(user);
            }

            // Header rows show the section name from getSectionName; every other row hides the
            // header area, which recycled rows may still have visible.
            int viewType = getItemViewType(position);
            if (viewType == SECTION) {
                holder.sectionLayout.setVisibility(View.VISIBLE);
                String sectionName = getSectionName(position);
                holder.sectionText.setText(sectionName);
            } else {
                holder.sectionLayout.setVisibility(View.GONE);
            }

            // Names are set on every bind so a recycled row never shows the previous contact.
            holder.nameView.setText(user.name);

            holder.inviteButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);

            if (null != selectedUsers && selectedUsers.contains(user)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            if (searching && position == 0) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Reuses the full row so the pinned header matches the group's first contact, then hides
         * the content part, leaving the header.
         */
        @Override
        public View getPinnedView(int position, View convertView, ViewGroup parent) {
            View view = getView(position, convertView, parent);
            ContactHolder holder = (ContactHolder) view.getTag();
            holder.contentLayout.setVisibility(View.GONE);
            return view;
        }

        /**
         * Per-row view holder and click handler for contact rows, rebound to a new contact each
         * time the row is recycled.
         */
        class ContactHolder implements View.OnClickListener {

            public WebImageView avatarView;

            public TextView nameView;

            public Button inviteButton;

            public CheckBox checkBox;

            public LinearLayout sectionLayout;

            public TextView sectionText;

            public RelativeLayout contentLayout;

            public View dividerView;

            private BaseUser user;

            public ContactHolder(BaseUser user) {
                this.user = user;
            }

            public void setUser(BaseUser user) {
                this.user = user;
            }

            /**
             * Drops any other ticked contacts and starts the SMS for this one contact only.
             */
            private void inviteSingleUser() {
                selectedUsers.clear();
                selectedUsers.add(this.user);
                inviteContactsBySms();
            }

            /**
             * Same click rules as the Weibo holder: a body tap toggles the box itself, a box tap
             * has already toggled it, and both then update the selection.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.register_recommendfriend_content_relativeLayout:
                    if (checkBox.getVisibility() == View.VISIBLE) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                        } else {
                            checkBox.setChecked(true);
                        }
                        updateSelection();
                    }
                    break;
                case R.id.searchfriends_invite_checkbox:
                    updateSelection();
                    break;
                case R.id.register_recommendfriend_addfollow_button:
                    // 单独邀请该联系人
                    inviteSingleUser();

                    break;
                default:
                    break;
                }
            }

            /**
             * Same selection and label rules as the Weibo holder: the count after the invite label
             * is capped at "99+" and the button is disabled when nothing is ticked.
             */
            private void updateSelection() {
                if (checkBox.isChecked()) {
                    selectedUsers.add(user);
                } else {
                    selectedUsers.remove(user);
                }
                int count = selectedUsers.size();
                if (count > 0) {
                    String postCount;
                    if (count > 99) {
                        postCount = "99+";
                    } else {
                        postCount = String.valueOf(count);
                    }
                    titleBar9
                            .setRightText(getString(R.string.searchfriends_invite) + postCount);
                    titleBar9.getRightButton().setEnabled(true);
                    titleBar9.setRightTextColor(R.color.black);
                } else {
                    titleBar9.setRightText(getString(R.string.searchfriends_invite));
                    titleBar9.getRightButton().setEnabled(false);
                    titleBar9.setRightTextColor(R.color.deep_gray);
                }
            }
        }
    }

    /**
     * Type 0 opens the contacts mode; any other value opens the Weibo mode.
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, InviteFriendsActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void openThirdPartyLogin(){
        // Request code 10007 is handled in onActivityResult by refreshing the views and loading the
        // friends.
        ThirdpartyLoginActivity.startActivityForResult(this, 4, 10007);
    }

    /**
     * Reads the device contacts and uploads them; on success the current user is marked as synced
     * and the whole page is rebuilt and reloaded, while a failure only shows the error message.
     */
    private void uploadContacts() {
        showLoadingProgress("正在上传");
        InviteApis.readContactsAndUpload(new ResponseCallbackImpl(BaseResponse.class) {
            
            public void handleUploadResult(BaseResponse response) {
                if (response.isSucceeded()) {
                    showToast("上传成功");
                    // The current user may be null, in which case the flag is not set but the
                    // views are still refreshed.
                    User currentUser = LoginUserManager.getInstance().getCurrentUser();
                    if(currentUser != null){
                        currentUser.setSyncContacts(true);
                    }
                    refreshViews();
                    loadFriends();
                }
                hideLoadingProgress();
            }
            
            @Override
            public void onSuccess(Object response) {
                handleUploadResult((BaseResponse) response);
                
            }
            
            @Override
            public void onFailed(Throwable t, int errorCode) {
                showToast(t.getMessage());
                hideLoadingProgress();
            }
            
            @Override
            public Object getContextOrFragment() {
                return InviteFriendsActivity.this;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts: 10005 closes this page and 10007 rebuilds the views and loads the
        // friends.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10005) {
                finish();
            }
            
            if (requestCode == 10007) {
                refreshViews();
                loadFriends();
            }
        }
    }

    /**
     * Handles only the two placeholder buttons: one uploads contacts and the other starts the
     * third-party login whose result returns through onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_contact: {
                uploadContacts();
            }
                break;

            case R.id.open_weibo: {
                openThirdPartyLogin();
            }
                break;
            default:
                break;
        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
