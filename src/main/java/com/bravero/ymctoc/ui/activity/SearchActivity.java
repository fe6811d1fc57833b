/*
 * Shows a search entry screen with saved-history tags, server hot keywords and a live suggestion
 * list, then hands the chosen keyword to ProductResultActivity. Typing fires suggestion requests
 * through searchTextWatcher; every programmatic setText first removes that watcher, and doSearch
 * re-attaches it, so only real typing fetches suggestions. History is a JSON list in ConfigUtils
 * that refreshHistory reloads and saveHistory rewrites when a SearchHistoryEvent arrives over
 * EventBus. nearbyMode, set in initData from the launch intent, picks the nearby endpoints and a
 * district filter, so initData must run before initViews and loadHotKeywords.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.eventbus.SearchHistoryEvent;
import com.bravero.ymctoc.liequnet.api.NearbyApis;
import com.bravero.ymctoc.liequnet.api.SearchApis;
import com.bravero.ymctoc.net.http.request.SearchKeyword;
import com.bravero.ymctoc.net.http.response.SearchHotResult;
import com.bravero.ymctoc.net.http.response.SuggestResult;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.TopSearchView;
import com.bravero.ymsdk.net.HttpManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implementing OnEditorActionListener lets the keyboard's action key start a search through
 * onEditorAction.
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private RelativeLayout topLayout;
    private TopSearchView topSearchView;
    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;
    private LinearLayout historyLayout;
    private TextView backButton;
    private TextView reloadButton;
    private TextView noHistoryText;

    private LinearLayout hotSearchLayout;//热门搜索总的layout

    private LinearLayout hotSearchContainer;//热门搜索container

    private LinearLayout currentRow;//热门搜索每一行
    private ImageView deleteButton;
    private EditText searchEdit;
    private ListView resultListView;
    private SuggestAdapter suggestAdapter;
    private LinkedList<String> historyList;
    private ArrayList<String> suggestList;

    /**
     * Read from the launch intent and passed unchanged to ProductResultActivity on every search.
     */
    private Search.SEARCH_FROM searchFrom;
    private static final int MODE_NORMAL = 0;
    private static final int MODE_SUGGEST = 1;
    /**
     * Tells the list item click handler whether rows are history entries (MODE_NORMAL) or
     * suggestions (MODE_SUGGEST); suggestCallback sets MODE_SUGGEST and refreshHistory resets it
     * to MODE_NORMAL.
     */
    private int viewMode = MODE_NORMAL;
    /**
     * Set true when a keyword tag is clicked and false on typing, on the editor action and after a
     * history save.
     */
    private boolean suggestClicked;

    private NearbyLocationModel location;
    YMCtoCArea nearbyCity;
    /**
     * True only when the intent carried a nearby city with a non-empty name; it selects the nearby
     * suggestion, hot-keyword and filtered-search paths.
     */
    private boolean nearbyMode;

    boolean fromCity;
    /**
     * Request code used when starting ProductResultActivity and matched in onActivityResult.
     */
    private int requestCode = 8002;
    /**
     * Usable pixel width of one tag row, computed in initData and used by fillKeywordViews to wrap
     * tags.
     */
    private int rowWidth;
    /**
     * LinkedList copy of hotKeywords, since fillKeywordViews takes a LinkedList.
     */
    private LinkedList<String> hotKeywordList;
    /**
     * Server hot keywords; refreshHistory shows the hot section only while this holds at least one
     * entry.
     */
    private List<String> hotKeywords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must come before initViews because the hint depends on nearbyMode, and views
        // must exist before hot keywords or history are drawn into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initData();
        initViews();
        initListeners();
        loadHotKeywords();
        refreshHistory();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, then cancels requests tied to this activity so
        // late callbacks do not reach its views.
        EventBus.getDefault().unregister(this);
        HttpManager.cancelRequests(this, true);
    }


    /**
     * Index 0 shows history, 1 the suggestion list, 2 the empty layout and 3 the error layout;
     * callers pass MODE_NORMAL and MODE_SUGGEST, which equal 0 and 1.
     */
    private void showPanel(int index) {
        switch (index) {
            case 0:
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                resultListView.setVisibility(View.GONE);
                // Case 0 leaves hotSearchLayout alone; refreshHistory and showHotKeywords set its
                // visibility themselves.
                historyLayout.setVisibility(View.VISIBLE);
                if (historyList == null || historyList.size() == 0) {
                    noHistoryText.setVisibility(View.VISIBLE);
                } else {
                    noHistoryText.setVisibility(View.GONE);
                }
                break;
            case 1:
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
                hotSearchLayout.setVisibility(View.GONE);
                noHistoryText.setVisibility(View.GONE);
                break;
            case 2:
                emptyLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                resultListView.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                hotSearchLayout.setVisibility(View.GONE);
                noHistoryText.setVisibility(View.GONE);
                break;
            case 3:
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                hotSearchLayout.setVisibility(View.GONE);
                noHistoryText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Backs the suggestion list; setData must be called before the adapter is attached, since
     * getCount reads suggestData directly.
     */
    class SuggestAdapter extends BaseAdapter {

        private ArrayList<String> suggestData;

        public void setData(ArrayList<String> data) {
            this.suggestData = data;
        }

        @Override
        public int getCount() {
            // One extra row sits at position 0 echoing the typed text, so three suggestions give a
            // count of four and suggestion k appears at row k+1.
            return suggestData.size() + 1;

        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            SuggestViewHolder suggestViewHolder;
            if (convertView == null) {
                suggestViewHolder = new SuggestViewHolder();
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_history_item_keyword, viewGroup, false);
                suggestViewHolder.keywordText = (TextView) convertView.findViewById(R.id.keyWord_txt);
                convertView.setTag(suggestViewHolder);
            } else {
                suggestViewHolder = (SuggestViewHolder) convertView.getTag();
            }
            // Row 0 always shows the current field text in the search prompt; other rows shift
            // back by one into suggestData.
            if (i == 0) {
                suggestViewHolder.keywordText.setText("搜索\""+searchEdit.getText().toString()+"\"");
            }else {
                suggestViewHolder.keywordText.setText(suggestData.get(i - 1));
            }
            return convertView;
        }
    }

    class SuggestViewHolder {
        TextView keywordText;
    }


    /**
     * Drives the switch between history view and suggestion view as the user types.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            suggestClicked=false;
            // Clearing the field hides the clear button and returns to history and hot keywords.
            if (TextUtils.isEmpty(searchEdit.getText())) {
                topSearchView.showClearButton(false);
                refreshHistory();
            } else if(!suggestClicked){
                // Hides the top area while suggestions are shown; refreshHistory makes it visible
                // again.
                topLayout.setVisibility(View.GONE);
                // A fresh adapter per keystroke; suggestCallback later fills it and attaches it to
                // the list.
                suggestAdapter = new SuggestAdapter();
                topSearchView.showClearButton(true);
                if (nearbyMode) {
                    SearchApis.suggest_nearby(charSequence.toString(), suggestCallback);
                } else {
                    SearchApis.suggest(charSequence.toString(), suggestCallback);
                }
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private void initListeners() {
        backButton.setOnClickListener(new ButtonClickListener());
        deleteButton.setOnClickListener(new ButtonClickListener());
        searchEdit.setOnEditorActionListener(this);
        reloadButton.setOnClickListener(new ButtonClickListener());
        searchEdit.addTextChangedListener(searchTextWatcher);
        // Handles taps on resultListView rows in both history and suggestion modes, then searches.
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removed so the setText calls below do not fire a suggestion request; doSearch
                // adds it back.
                searchEdit.removeTextChangedListener(searchTextWatcher);
                if (viewMode == MODE_NORMAL) {
                    // Position 0 is not a history entry and is ignored.
                    if (position == 0) {
                        return;
                    }
                    // The row just past the last history entry acts as a clear-history command,
                    // e.g. with 4 entries position 5 clears.
                    if (position == historyList.size() + 1) {
                        clearSearchHistory();
                        return;
                    }
                    searchEdit.setText("");
                    searchEdit.setText(historyList.get(position - 1));
                    searchEdit.setSelection(searchEdit.getText().length());

                } else {
                    // Position 0 is the echo row, so the typed text stays as is and is searched;
                    // higher positions copy suggestion position-1 into the field.
                    if (position > 0) {
                        searchEdit.setText("");
                        searchEdit.setText(suggestList.get(position - 1));
                        searchEdit.setSelection(searchEdit.getText().length());
                    }
                }
                // Resets to history mode before leaving, so returning from the result screen shows
                // history rather than stale suggestions.
                refreshHistory();
                doSearch();
            }
        });
    }


    /**
     * 添加搜索历史记录
     */
    private void saveHistory() {
        // Text longer than 15 characters, measured before trimming, is never stored.
        if (searchEdit.getText().toString().length() > 15) {
            return;
        }
        if (historyList == null) {
            historyList = new LinkedList();
        }
        String keyword = searchEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            // Removing first and inserting at the front keeps each keyword once, most recent
            // first; saving "c" into [a, b, c] gives [c, a, b].
            historyList.remove(keyword);
            historyList.add(0, keyword);
            // Caps the list at 10 by trimming from the tail; with 10 entries, adding a new one
            // makes 11 and index 10 is removed.
            for (int i = historyList.size(); i > 10; i--) {
                historyList.remove(i - 1);
            }
            // Persists the whole list as JSON under the key refreshHistory and clearSearchHistory
            // use.
            ConfigUtils.putString("com.bravero.ym.ui.activity.SearchActivity.history", new Gson().toJson(historyList));
            // 显示搜索历史记录
            fillKeywordViews(historyList, false);
        }
    }


    /**
     * 根据历史记录数据创建搜索历史标签view,以及热门搜索词汇
     */
    @SuppressLint("InflateParams")
    private void fillKeywordViews(LinkedList<String> list, boolean flagHotKeyword) {
        LinearLayout parentLayout;
        if (flagHotKeyword) {
            parentLayout = hotSearchContainer;
        } else {
            parentLayout = historyLayout;
        }
        // The container is rebuilt from scratch on every call, so repeated fills do not duplicate
        // tags.
        parentLayout.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each tag gets an 8dp right margin, which is also subtracted from the remaining row width
        // below.
        layoutParams.setMargins(0, 0, DeviceInfoUtils.dip2px(this, 8), 0);
        // A negative leftWidth means a new row must be started before placing the next tag.
        int leftWidth = -1;
        for (int i = 0; i < list.size(); i++) {
            // Hot keywords use as many rows as needed; history stops placing tags once its layout
            // holds three rows.
            if (flagHotKeyword || parentLayout.getChildCount() != 3) {
                if (leftWidth < 0) {
                    leftWidth = rowWidth;
                    currentRow = new LinearLayout(this);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowParams.setMargins(0, 0, 0, DeviceInfoUtils.dip2px(this, 8));
                    currentRow.setLayoutParams(rowParams);
                    currentRow.setOrientation(LinearLayout.HORIZONTAL);
                    // Measured with UNSPECIFIED specs so widths are known before layout; see
                    // widthSpec and heightSpec.
                    currentRow.measure(widthSpec, heightSpec);
                    parentLayout.addView(currentRow);
                }
                final TextView keywordView = (TextView) LayoutInflater.from(this).inflate(R.layout.textview, null);
                // Blank keywords get no tag and are skipped.
                if (TextUtils.isEmpty(list.get(i).toString())) {
                    continue;
                }
                keywordView.setText(list.get(i).toString());

                // Clicking a tag puts its text in the field and searches right away.
                keywordView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        suggestClicked=true;
                        String keyword = keywordView.getText().toString();
                        // Detached so setting the text does not start a suggestion request;
                        // doSearch re-attaches it.
                        searchEdit.removeTextChangedListener(searchTextWatcher);
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                        doSearch();
                    }
                });
                keywordView.measure(widthSpec, heightSpec);
                // Worked example: rowWidth 300, tags 100 wide and a 16px margin leave 184, then
                // 68, then -48, so the third tag moves to a new row.
                leftWidth = leftWidth - keywordView.getMeasuredWidth() - DeviceInfoUtils.dip2px(this, 8);
                // A tag wider than a whole row is still placed when the row is empty, so no word
                // is dropped for being too long.
                if (leftWidth >= 0 || currentRow.getChildCount() == 0) {
                    currentRow.addView(keywordView, layoutParams);
                } else {
                    // 当前行放不下，换到新的一行重新放置该词
                    leftWidth = -1;
                    // Stepping the index back retries the same word, which then opens a new row
                    // because leftWidth is -1.
                    i--;
                }
            }
        }
    }

    /**
     * UNSPECIFIED specs let views report their natural size with no parent limit.
     */
    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);


    /**
     * 刷新历史记录
     */
    private synchronized void refreshHistory() {
        // Resets the screen to history mode and rebuilds tags from storage each time; also called
        // from onResume, so history saved while on the result screen shows on return.
        showPanel(0);//设置显示历史记录的panel
        viewMode = MODE_NORMAL;
        topLayout.setVisibility(View.VISIBLE);
        String json = ConfigUtils.getString("com.bravero.ym.ui.activity.SearchActivity.history", "");
        // Parsed as a raw LinkedList; if nothing stored parses to a list, the result is null and
        // the branch below uses an empty list.
        historyList = new Gson().fromJson(json, LinkedList.class);
        if (hotKeywords != null && hotKeywords.size() > 0) {
            hotSearchLayout.setVisibility(View.VISIBLE);
        } else {
            hotSearchLayout.setVisibility(View.GONE);
        }

        // With no stored history, the delete icon and history area are hidden and the no-history
        // text is shown.
        if (historyList == null) {
            historyList = new LinkedList<>();
            noHistoryText.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            resultListView.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        } else {
            noHistoryText.setVisibility(View.GONE);
            resultListView.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            fillKeywordViews(historyList, false);
        }

    }


    private void showHotKeywords() {
        // MODE_NORMAL is 0, which selects the history panel in showPanel.
        showPanel(MODE_NORMAL);//设置显示历史记录的panel
        viewMode = MODE_NORMAL;
        hotKeywordList = new LinkedList<String>();
        for (int i = 0; i < hotKeywords.size(); i++) {
            hotKeywordList.add(hotKeywords.get(i));
        }
        hotSearchLayout.setVisibility(View.VISIBLE);
        fillKeywordViews(hotKeywordList, true);
    }



    /**
     * 搜索框的点击类
     */
    class ButtonClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            // Dispatches by view id; the back, delete and reload views share this listener.
            switch (v.getId()) {
                case R.id.btn_back:
                    SearchActivity.this.finish();
                    break;
                case R.id.search_del:
                    // Clears stored history and the field, then redraws so the empty-history state
                    // appears.
                    clearSearchHistory();
                    searchEdit.setText("");
                    refreshHistory();
                    break;
                case R.id.search_reload_button:
                    doSearch();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 搜索建议的请求回调函数
     */
    ResponseCallbackImpl<SuggestResult> suggestCallback = new ResponseCallbackImpl(SuggestResult.class) {
        @Override
        public Object getContextOrFragment() {
            return SearchActivity.this;
        }

        public void handleSuggestResult(SuggestResult suggestResult) {

            // Switching to MODE_SUGGEST makes list taps read suggestList instead of historyList.
            viewMode = MODE_SUGGEST;
            suggestList = suggestResult.suggestList;
            if (null != suggestList) {
                // If the field was cleared before the reply arrived, the list is left alone so
                // history stays on screen.
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    resultListView.setVisibility(View.VISIBLE);
                    if (suggestList.size() > 0) {
                        suggestAdapter.setData(suggestList);
                        resultListView.setAdapter(suggestAdapter);
                        showPanel(MODE_SUGGEST);//设置显示搜索建议的模式
                    } else {
                        suggestAdapter.setData(suggestList);
                        resultListView.setAdapter(suggestAdapter);
                        showPanel(MODE_SUGGEST);
                    }
                }
            } else {
                // With no list in the reply, the suggestion panel shows with whatever adapter is
                // already attached.
                showPanel(MODE_SUGGEST);
            }
        }

        @Override
        public void onSuccess(Object result) {

            handleSuggestResult((SuggestResult) result);
        }

        @Override
        public void onFailed(Throwable t, int errorNo) {
            // On failure the suggestion panel still shows, rather than the error layout.
            viewMode = MODE_SUGGEST;
            showPanel(MODE_SUGGEST);

        }

    };

    private void initData() {
        // Registered once here; onEvent receives SearchHistoryEvent until onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        nearbyCity = (YMCtoCArea) getIntent().getSerializableExtra("nearby_city");
        searchFrom = (Search.SEARCH_FROM) getIntent().getSerializableExtra("search_from");
        fromCity = getIntent().getBooleanExtra("falgCity", false);
        location = (NearbyLocationModel) getIntent().getSerializableExtra("location");
        // Without a nearby_city extra, nearbyMode keeps its default of false.
        if (nearbyCity != null) {
            nearbyMode = !TextUtils.isEmpty(nearbyCity.getName());
        }
        // Screen width minus 15dp padding on each side; e.g. 1080px at density 3 gives 1080 - 90 =
        // 990px per row.
        rowWidth = DeviceInfoUtils.getScreenWidth(this) - DeviceInfoUtils.dip2px(SearchActivity.this, 15) * 2;
    }

    private void loadHotKeywords() {

        // A non-empty list is stored and drawn as tags; an empty list or a failure hides the hot
        // section, and a null result leaves it unchanged.
        ResponseCallbackImpl hotCallback = new ResponseCallbackImpl(SearchHotResult.class) {
            @Override
            public Object getContextOrFragment() {
                return SearchActivity.this;
            }

            public void handleHotResult(SearchHotResult result) {
                if (result != null) {
                    if (result.getSearchHotList() != null && result.getSearchHotList().size() > 0) {
                        hotKeywords = result.getSearchHotList();
                        showHotKeywords();
                    } else {
                        hotSearchLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleHotResult((SearchHotResult) result);
            }

            @Override
            public void onFailed(Throwable t, int errorNo) {
                hotSearchLayout.setVisibility(View.GONE);
            }
        };
        // Nearby searches read hot keywords from the nearby endpoint, all others from the general
        // one.
        if (nearbyMode) {
            NearbyApis.getNearByHotKey(hotCallback);
        } else {
            SearchApis.searchHot(hotCallback);
        }

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        historyLayout = (LinearLayout) findViewById(R.id.keyayout);
        topLayout = (RelativeLayout) findViewById(R.id.serach_home_top);
        hotSearchLayout = (LinearLayout) findViewById(R.id.key_hot_search_layout);
        hotSearchContainer = (LinearLayout) findViewById(R.id.key_hot_search);
        backButton = (TextView) findViewById(R.id.btn_back);
        topSearchView = (TopSearchView) findViewById(R.id.view_top_search);
        topSearchView.setRightButtonText(R.string.search);
        topSearchView.setEnableInput(true);
        topSearchView.setOnClickRightButtonListener(new TopSearchView.OnClickRightButtonListener() {
            @Override
            public void onClickRightButton() {
                // Whitespace-only input is rejected with a toast instead of searching.
                if (searchEdit.getText().toString().trim().length() < 1) {
                    YmToastUtils.showToast(SearchActivity.this, "请输入关键字");
                } else {
                    doSearch();
                }
            }
        });
        // The clear button empties the field and goes back to history and hot keywords.
        topSearchView.setOnClickClearButtonListener(new TopSearchView.OnClickClearButtonListener() {
            @Override
            public void onClickClearButton() {
                searchEdit.setText("");
                refreshHistory();
            }
        });
        searchEdit = topSearchView.getSearchEdit();
        // nearbyMode must already be set, which is why initData runs first.
        searchEdit.setHint(nearbyMode ? R.string.search_city_products : R.string.common_search_hint);
        searchEdit.setCursorVisible(true);//设置EDITTEXT显示光标
        resultListView = (ListView) findViewById(R.id.keylist);
        emptyLayout = (LinearLayout) findViewById(R.id.search_empty_layout);
        errorLayout = (LinearLayout) findViewById(R.id.search_error_layout);
        reloadButton = (TextView) findViewById(R.id.search_reload_button);
        noHistoryText = (TextView) findViewById(R.id.no_history_textview);

        topSearchView.showClearButton(false);
        deleteButton = (ImageView) findViewById(R.id.search_del);
        // Focus starts in the field so the user can type at once.
        searchEdit.requestFocus();
        historyLayout.setVisibility(View.VISIBLE);
    }

    private void doSearch() {

        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before leaving for the result screen.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        // Removing before adding leaves exactly one watcher attached, whether or not a caller
        // detached it.
        searchEdit.removeTextChangedListener(searchTextWatcher);
        searchEdit.addTextChangedListener(searchTextWatcher);
        // Only a fully empty field is rejected here; the button and editor-action callers already
        // reject whitespace-only text.
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            showToast("请输入关键词");
        } else {
            topSearchView.showClearButton(true);
            SearchKeyword searchKeyword = new SearchKeyword();
            searchKeyword.setKeyword(searchEdit.getText().toString().trim());
            // Nearby searches pass a FilterOptions whose district is the nearby city; others pass
            // only the keyword.
            if (nearbyMode) {
                FilterOptions filterOptions = new FilterOptions();
                filterOptions.setDistrict(nearbyCity);
                ProductResultActivity.startActivity(this, searchFrom, filterOptions, searchKeyword, requestCode);
            } else {
                ProductResultActivity.startActivity(this, searchFrom, searchKeyword, requestCode);
            }
        }
    }

    /**
     * Starts the screen without a nearby city, so nearbyMode stays false.
     */
    public static void startSearchActivity(Context from, Search.SEARCH_FROM searchFrom) {
        startSearchActivity(from, searchFrom, null);
    }

    public static void startSearchActivity(Context from, Search.SEARCH_FROM searchFrom, YMCtoCArea nearbyCity) {
        Intent intent = new Intent(from, SearchActivity.class);
        intent.putExtra("search_from", searchFrom);
        // Added only when present; initData reads it back to decide nearbyMode.
        if (null != nearbyCity) {
            intent.putExtra("nearby_city", nearbyCity);
        }
        from.startActivity(intent);
    }

    /**
     * Removes the stored history and shows the no-history text; the in-memory list is replaced on
     * the next refreshHistory, which reloads from storage.
     */
    public void clearSearchHistory() {
        ConfigUtils.remove("com.bravero.ym.ui.activity.SearchActivity.history");
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
        noHistoryText.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Whitespace-only input shows a toast and returns false so the editor keeps its default
        // handling.
        if (v.getText().toString().trim().length() < 1) {
            YmToastUtils.showToast(this, "请输入关键字");
        } else {
            suggestClicked=false;
            doSearch();
            // Returning true marks the action as handled once a search starts.
            return true;
        }
        return false;
    }

    @Subscribe
    public void onEvent(SearchHistoryEvent event) {
        // Saves the current field text to history whenever a SearchHistoryEvent is posted.
        if (event != null) {
            saveHistory();
            suggestClicked=false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the clear button if the field kept text from before, e.g. after returning from
        // the result screen.
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            topSearchView.showClearButton(true);
        }
        refreshHistory();
    }
}
