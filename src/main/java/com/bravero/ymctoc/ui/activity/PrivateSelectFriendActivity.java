/*
 * Lists the user's friends under letter section headers with a side letter bar, supports searching
 * them, and opens a private chat when a row is tapped. onCreate binds the views, builds the list
 * adapter in initViews, creates the lists in initLists and then requests the first 100 friends. A
 * successful response keeps only friends with a nickname in allFriends, and refreshList hands that
 * list to the adapter. The searching flag, set by searchFriends and cleared by resetSearch, makes
 * the adapter read the activity's filteredFriends instead of its own list and drop section
 * headers. Sliding on the letter bar scrolls to the first friend whose nickname prefix matches the
 * letter. The contact upload and Weibo login buttons rebuild the views after they succeed.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.InviteApis;
import com.bravero.ymctoc.liequnet.api.MyApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.FriendsResult;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.PinnedSectionListView;
import com.bravero.ymctoc.ui.widget.SearchView;
import com.bravero.ymctoc.ui.widget.SlideLetterBar;
import com.bravero.ymctoc.utility.CTOCUserComparator;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PrivateSelectFriendActivity extends BaseActivity
        implements View.OnClickListener, AbsListView.OnScrollListener, SearchView.SearchViewActionListener, SlideLetterBar.OnSlideListener {
    /**
     * View type codes returned by getItemViewType. A SECTION row shows a letter header above the
     * friend, and an ITEM row shows only the friend.
     */
    public static final int ITEM = 0;
    public static final int SECTION = 1;
    private View noFollowingLayout;
    private View contentLayout, contactEmptyView, weiboEmptyView;
    private View openContactView, openWeiboView;
    private SearchView searchView;
    private SlideLetterBar letterBar;
    private TextView letterHintView, backButton;
    private PinnedSectionListView friendListView;
    private TextView emptyView;
    private String currentLetter;
    /**
     * While true, the adapter counts and draws rows from filteredFriends and shows no section
     * headers.
     */
    private boolean searching;
    private List<BaseUser> pendingFriends;
    private List<BaseUser> allFriends;
    private List<BaseUser> filteredFriends;

    private List<BaseUser> applyFilter(List<BaseUser> users) {
        return users;
    }

    /**
     * offset and step are passed straight to requestMyFriend. The loading progress is hidden on
     * success, on a rejected result and on failure.
     */
    private void loadFriends(int offset, int step, boolean showProgress) {
        if (showProgress) {
            showLoadingProgress();
        }
        MyApis.requestMyFriend(offset, step, new ResponseCallbackImpl(FriendsResult.class) {
            @Override
            public void onSuccess(Object obj) {
                onFriendsResult((FriendsResult) obj);
            }

            public void onFriendsResult(FriendsResult result) {
                // A rejected result leaves the list as it was and only hides the progress.
                if (result.isSucceeded()) {
                    handleFriends(result, true);
                    showContactList();
                }
                hideLoadingProgress();
            }

            @Override
            public void onFailed(Throwable cause, int method) {
                hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return PrivateSelectFriendActivity.this;
            }

            // allFriends is replaced before the response is checked, so an empty or null friend
            // list leaves allFriends empty and shows emptyView in place of the list.
            private synchronized void handleFriends(FriendsResult result, boolean showProgress) {
                allFriends = new ArrayList<BaseUser>();

                List<BaseUser> users = result.friendList;
                if (users == null || users.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    friendListView.setVisibility(View.GONE);
                    return;
                }
                // Friends with an empty or null nickname are dropped because section names, view
                // types and letter scrolling all read nickname.charAt(0).
                for (BaseUser user : users) {
                    if (!TextUtils.isEmpty(user.nickname)) {
                        allFriends.add(user);
                    }
                }
                allFriends = applyFilter(allFriends);
                // The adapter holds its own list reference, so the new allFriends only reaches the
                // list view through refreshList.
                refreshList();
                letterBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds filteredFriends in place, and the adapter reads that same object while searching.
     * For example, with 3 friends and 1 match the search count shows 1, searching becomes true,
     * the letter bar hides and the list shows one row. With no match, searching keeps its previous
     * value and the empty state is shown.
     */
    private void searchFriends(String key) {
        List<BaseUser> users = getAllFriends();
        if (users == null || users.size() <= 0) {
            return;
        }
        if (filteredFriends == null) {
            filteredFriends = new ArrayList<BaseUser>();
        } else {
            filteredFriends.clear();
        }
        for (BaseUser user : users) {
            // This overwrites the name field of the shared BaseUser objects held in allFriends,
            // not copies of them.
            user.name = user.nickname;
            if (CTOCUtils.isAliasMatchUser(user, key)) {
                filteredFriends.add(user);
            }
        }
        searchView.setCancelButtonVisibility(View.VISIBLE);
        searchView.setSearchCount(filteredFriends.size());
        if (filteredFriends != null && filteredFriends.size() > 0) {
            searching = true;
            letterBar.setVisibility(View.GONE);
            refreshList();
        } else {
            // refreshList makes the list visible, so showEmptyState must run after it to hide the
            // list again.
            refreshList();
            showEmptyState();
        }
    }

    /**
     * onCreate calls this after initViews, so the adapter is built while allFriends is still null.
     * getCount handles a null list, and the real list arrives later through setFriends.
     */
    private void initLists() {
        allFriends = new ArrayList<BaseUser>();
        filteredFriends = new ArrayList<BaseUser>();
        pendingFriends = new ArrayList<BaseUser>();
    }

    /**
     * Also called after a contacts upload or a Weibo login returns OK. Each call sets a new
     * adapter built on the current allFriends without reloading friends.
     */
    private void initViews() {
        showContactList();
        initSearchView();
        initListView();
    }

    private void showContactList() {
        setupLetterbar();
        letterBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        noFollowingLayout.setVisibility(View.GONE);
    }

    private void initSearchView() {
        searchView.setActionListener(this);
        searchView.setRealTimeSearch(false);
        searchView.setSearchHint(R.string.search_button_text);
    }

    /**
     * Returns early when no friends are loaded, which leaves the searching flag and the cancel
     * button as they were.
     */
    private void resetSearch() {
        List<BaseUser> users = getAllFriends();
        if (users == null || users.size() <= 0) {
            return;
        }
        searching = false;
        searchView.setCancelButtonVisibility(View.GONE);
        setupLetterbar();
        refreshList();
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        friendListView.setVisibility(View.GONE);
        letterBar.setVisibility(View.GONE);
    }

    /**
     * friendListView is first looked up here, so initViews must run before refreshList or
     * scrollToLetter use it. The letter bar offers "#" then A to Z and reports each letter to
     * onSlide.
     */
    private void initListView() {
        emptyView.setVisibility(View.GONE);
        letterBar.setOnSlideListener(this);
        friendListView = (PinnedSectionListView) findViewById(R.id.publish_contact_listView);
        letterBar.setLetter(new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
                "T", "U", "V", "W", "X", "Y", "Z"});
        friendListView.setAdapter(createAdapter());
    }

    private BaseAdapter createAdapter() {
        return new FriendSectionAdapter(allFriends);
    }

    /**
     * Always passes allFriends, even during a search. The adapter chooses filteredFriends itself
     * from the searching flag.
     */
    private void refreshList() {
        friendListView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        ((FriendSectionAdapter) friendListView.getAdapter()).setFriends(allFriends);
        ((FriendSectionAdapter) friendListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Finds the first friend in allFriends whose nickname's first character gives a pinyinprefix
     * equal to the letter, ignoring case. Its index is used as the list position because section
     * headers are drawn inside rows rather than added as rows. For example, if the prefixes are X,
     * X, Y and the user slides to Y, the list selects position 2. When no friend matches, the list
     * does not scroll.
     */
    private void scrollToLetter() {
        if (TextUtils.isEmpty(currentLetter)) {
            return;
        }
        List<BaseUser> users = getAllFriends();
        if (users == null || users.size() <= 0) {
            return;
        }
        char c;
        String prefix;
        for (int i = 0; i < users.size(); i++) {
            BaseUser user = users.get(i);
            c = user.nickname.charAt(0);
            prefix = CTOCUserComparator.pinyinprefix(c);
            if (currentLetter.equalsIgnoreCase(prefix)) {
                friendListView.setSelection(i);
                break;
            }
        }
    }

    private List<BaseUser> getAllFriends() {
        return allFriends;
    }

    private void openWeiboLogin() {
        // Request code 10007 is the one onActivityResult answers by rebuilding the views.
        ThirdpartyLoginActivity.startActivityForResult(this, 4, 10007);
    }

    /**
     * On success this shows a toast, rebuilds the views and marks the logged-in user as having
     * synced contacts. On failure it shows the exception message. The progress is hidden on every
     * path.
     */
    private void uploadContacts() {
        showLoadingProgress("正在上传");
        InviteApis.readContactsAndUpload(new ResponseCallbackImpl(BaseResponse.class) {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((BaseResponse)obj);
            }

            public void handleResponse(BaseResponse response) {
                if (response.isSucceeded()) {
                    showToast("上传成功");
                    initViews();
                    User user = LoginUserManager.getInstance().getCurrentUser();
                    if (user != null) {
                        user.setSyncContacts(true);
                    }
                }
                hideLoadingProgress();
            }

            @Override
            public void onFailed(Throwable cause, int method) {
                showToast(cause.getMessage());
                hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return PrivateSelectFriendActivity.this;
            }
        });
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PrivateSelectFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // Every exit, including the back button and a chained finish from onActivityResult,
        // reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // An OK result for request 10005 closes this screen as well, passing RESULT_OK on to
            // this screen's own caller.
            if (requestCode == 10005) {
                finish();
            }
            if (requestCode == 10007) {
                initViews();
            }
        }
    }

    @Override
    public void onCancelSearch() {
        resetSearch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_weibo:
                openWeiboLogin();
                break;
            case R.id.open_contact:
                uploadContacts();
                break;
            case R.id.private_friend_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_select_friends);
        noFollowingLayout = findViewById(R.id.searchfriends_nofollowing_linearLayout);
        contentLayout = findViewById(R.id.content_layout);
        contactEmptyView = findViewById(R.id.contact_empty);
        weiboEmptyView = findViewById(R.id.weibo_empty);
        openContactView = findViewById(R.id.open_contact);
        openWeiboView = findViewById(R.id.open_weibo);
        searchView = (SearchView) findViewById(R.id.publish_contact_search_view);
        emptyView = (TextView) findViewById(R.id.searchfriends_no_search_result_imageView);
        letterBar = (SlideLetterBar) findViewById(R.id.publish_contact_slideLetterBar);
        letterHintView = (TextView) findViewById(R.id.publish_contact_slideletter_textView);
        backButton = (TextView) findViewById(R.id.private_friend_back);
        openWeiboView.setOnClickListener(this);
        openContactView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        initViews();
        initLists();
        loadFriends(0, 100, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSearchContentChanged(String key) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onSearchViewClick() {
    }

    @Override
    public void onSlide(String currentLetter) {
        this.currentLetter = currentLetter;
        letterHintView.setText(currentLetter);
        letterHintView.setVisibility(View.VISIBLE);
        scrollToLetter();
    }

    @Override
    public void onStartSearch(String key) {
        // Searching with an empty box behaves like cancel: the filter is cleared and the full list
        // is restored.
        if (!searchView.searchContentIsEmpty()) {
            searchFriends(key);
        } else {
            if (filteredFriends != null) {
                filteredFriends.clear();
            }
            resetSearch();
        }
    }

    public void setupLetterbar() {
        letterBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void slideFinish() {
        letterHintView.setVisibility(View.GONE);
    }

    /**
     * Base adapter for the friend list. When not searching, rows come from friends and grouping
     * uses the pinyin prefix of each nickname. While searching, rows come from the activity's
     * filteredFriends. The row views are built by the subclass.
     */
    private class FriendListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        public List<BaseUser> friends;

        public FriendListAdapter(List<BaseUser> friends) {
            this.friends = friends;
        }

        public BaseUser getFriend(int position) {
            return searching ? filteredFriends.get(position) : friends.get(position);
        }

        public void setFriends(List<BaseUser> friends) {
            this.friends = friends;
        }

        /**
         * Returns "" while searching. Otherwise it returns the upper-cased pinyinprefix of the
         * nickname's first character, using the default locale, or "" when that prefix is empty.
         */
        public String getSectionName(int position) {
            char c;
            String name = "";
            if (searching) {
                return name;
            }
            c = friends.get(position).nickname.charAt(0);
            String pinyin = CTOCUserComparator.pinyinprefix(c);
            if (!TextUtils.isEmpty(pinyin)) {
                name = pinyin.toUpperCase(Locale.getDefault());
                return name;
            }
            return name;
        }

        @Override
        public View getPinnedView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * The count follows the same list that getFriend and getView read, so positions stay in
         * range for whichever list is active.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (searching) {
                count = filteredFriends != null ? filteredFriends.size() : 0;
            } else {
                count = friends != null ? friends.size() : 0;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return getFriend(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * When not searching, position 0 is always a SECTION. Any other row is a SECTION only when
         * its prefix differs from the previous friend's prefix. For example, prefixes X, X, Y give
         * SECTION, ITEM, SECTION.
         */
        @Override
        public int getItemViewType(int position) {
            if (searching) {
                return ITEM;
            } else {
                if (position == 0) {
                    return SECTION;
                } else if (position >= getCount()) {
                    return ITEM;
                } else {
                    char c;
                    String nickName = friends.get(position).nickname;
                    String title = friends.get(position - 1).nickname;
                    String firstChar = CTOCUserComparator.pinyinprefix(title.charAt(0));
                    c = nickName.charAt(0);
                    String currentChar;
                    currentChar = CTOCUserComparator.pinyinprefix(c);
                    if (currentChar.equals(firstChar)) {
                        return ITEM;
                    } else {
                        return SECTION;
                    }
                }

            }
        }

        @Override
        public boolean isItemViewTypePinned(int position) {
            return position == SECTION;
        }
    }

    /**
     * Supplies the real row views, with an avatar, a nickname and an optional section header, for
     * the pinned section list.
     */
    private class FriendSectionAdapter extends FriendListAdapter {
        public FriendSectionAdapter(List<BaseUser> friends) {
            super(friends);
        }

        @Override
        public View getPinnedView(int position, View convertView, ViewGroup parent) {
            // Reuses the full row view for the pinned header and hides its content part, so only
            // the section header shows.
            convertView = getView(position, convertView, parent);
            FriendViewHolder holder = (FriendViewHolder) convertView.getTag();
            holder.contentLayout.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final BaseUser friend;
            final FriendViewHolder holder;
            if (searching) {
                friend = filteredFriends.get(position);
            } else {
                friend = friends.get(position);
            }

            // A new row is inflated only when there is no view to recycle. Recycled rows carry
            // their holder in the tag and only swap the user.
            if (convertView == null) {
                holder = new FriendViewHolder(friend);
                convertView = getLayoutInflater().inflate(R.layout.private_select_item, null);
                holder.avatarView = (WebImageView) convertView.findViewById(R.id.register_head_imageView);
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.nameView = (TextView) convertView.findViewById(R.id.register_recommendfriend_name_textView);
                holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.register_recommendfriend_section_linearLayout);
                holder.sectionView = (TextView) convertView.findViewById(R.id.register_recommendfriend_section_textView);
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.register_recommendfriend_content_relativeLayout);
                holder.contentLayout.setOnClickListener(holder);
                holder.lineView = convertView.findViewById(R.id.listview_item_line);
                convertView.setTag(holder);
            } else {
                holder = (FriendViewHolder) convertView.getTag();
                holder.setUser(friend);
            }

            if (getItemViewType(position) == SECTION) {
                holder.sectionLayout.setVisibility(View.VISIBLE);
                holder.sectionView.setText(getSectionName(position));
            } else {
                holder.sectionLayout.setVisibility(View.GONE);
            }
            holder.nameView.setText(friend.nickname);
            holder.avatarView.setImageUrl(friend.getAvatar().getImageUrl(), R.drawable.default_avatar_200px,
                    ImageProcesserFactory.ProcessType.CIRCLE);
            // Rebound on every call, replacing the holder listener set when the row was inflated.
            // This way a recycled row opens the chat for the friend it now shows.
            holder.contentLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    PrivateMsgTalkingActivity.startActivity(PrivateSelectFriendActivity.this, friend);
                }
            });
            // The divider line shows only on the first row of search results.
            if (searching && position == 0) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Holds the view references of a row together with the user it currently shows. Its own
         * click handler switches on the view id but has no cases.
         */
        class FriendViewHolder extends NoDoubleClickListener {
            public LinearLayout sectionLayout;
            public TextView sectionView;
            public TextView nameView;
            public WebImageView avatarView;
            public View lineView;
            private BaseUser user;
            public RelativeLayout contentLayout;

            public FriendViewHolder(BaseUser user) {
                this.user = user;
            }

            public void setUser(BaseUser user) {
                this.user = user;
            }

            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {

                }
            }
        }
    }
}
