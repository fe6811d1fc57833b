/*
 * Lets the user type a keyword, runs a product search with it through SearchApis, and keeps the
 * last five keywords as a search history. The history is a LinkedList. saveHistory writes it to
 * ConfigUtils as Gson JSON, and loadHistory reads it back into the history adapter, which is shown
 * in the same list view as the results. The int state, together with showState, decides which of
 * the suggestion, loading, result and empty-hint views is visible. When state is 0, tapping a
 * history row fills the input and searches again. startActivityForResult passes a city, a city
 * flag and a NearbyLocationModel, which onCreate stores.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.SearchApis;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.http.response.SuggestResult;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
import com.bravero.ymctoc.utility.ClickUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchNearbyActivity extends BaseActivity implements View.OnClickListener, OnEditorActionListener {
    private TextView backButton;
    private TextView searchButton;

    /**
     * 清理搜索内容按钮
     */
    ImageView clearInputButton;
    EditText searchInput;

    ListView resultListView;
    private LinearLayout suggestLayout;
    private LinearLayout loadingLayout;
    private TextView searchLink;
    private TextView emptyHintView;
    private LinearLayout rootLayout;
    private SearchHistoryAdapter historyAdapter;
    SearchSuggestAdapter suggestAdapter;

    LinkedList<String> historyList;
    ArrayList<String> suggestList;

    private int page = 0;

    /**
     * 显示隐藏状态：0：历史，1：结果，2：建议，3：载入中
     */
    int state = 0;

    /**
     * Maps a state code to visibility: each of the four cases sets the suggestion layout, the
     * loading layout, the list and the empty hint, and any other code changes nothing. It never
     * stores s in state, so callers that need the item-click or text-watcher checks to follow must
     * set state themselves, as onSuccess and loadHistory do.
     */
    private void showState(int s) {
        switch (s) {
        case 0:
            suggestLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);

            // In the history case the hint shows when historyList is null or empty, so it replaces
            // nothing visible but sits beside an empty list.
            if (historyList == null || historyList.size() == 0) {
                emptyHintView.setVisibility(View.VISIBLE);
            } else {
                emptyHintView.setVisibility(View.GONE);
            }
            break;

        case 1:
            suggestLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
            emptyHintView.setVisibility(View.GONE);
            break;

        case 2:
            suggestLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            resultListView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
            break;

        case 3:
            suggestLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
            break;

        default:
        }
    }

    private void initAdapters() {
        // Focuses the input so the user can type at once. The adapters only get data later, from
        // loadHistory.
        searchInput.requestFocus();

        historyAdapter = new SearchHistoryAdapter(this);

        suggestAdapter = new SearchSuggestAdapter(this);
    }

    /*
     * =====================================================
     * 执行搜索
     */
    ResponseCallbackImpl<GoodsResult> productCallback = new ResponseCallbackImpl<GoodsResult>(true, false) {

        @Override
        public void onStart() {
            // Shows only the loading view while the request is out. state is left unchanged, so it
            // still holds the previous mode until onSuccess.
            showState(3);
        }

        @Override
        public void onSuccess(GoodsResult dataBean) {
            super.onSuccess(dataBean);
            // Setting state to 1 stops a later row click from being treated as a history pick.
            state = 1;
            showState(1);

        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
            super.onFailure(t, strMsg);

            // A failed search hides the loading view and the list and shows the empty hint. state
            // keeps its earlier value.
            loadingLayout.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

    };

    /**
     * 执行搜索
     */
    final void search() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before any check, so it closes even when the input is empty.
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // Removing the watcher before adding it keeps exactly one copy registered. A second add
        // would make it run twice per change.
        searchInput.removeTextChangedListener(textWatcher);
        searchInput.addTextChangedListener(textWatcher);// 重新添加文本改变监听
        // An empty input only shows a toast. Otherwise the raw text, page, a size of 20, 0 and
        // null go to searchProductByKey_Two with productCallback. The history-row and search-link
        // paths reach this point without the trimmed check that onClick and onEditorAction make.
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            showToast("\u8bf7\u8f93\u5165\u5173\u952e\u8bcd");
        } else {
            // request from net
            SearchApis.searchProductByKey_Two(searchInput.getText().toString(), page, 20, 0, null, productCallback);
        }

    }

    /**
     * 1.绑定视图
     */
    private void bindViews() {
        // Must run first in onCreate: bindListeners, initAdapters and loadHistory all use these
        // fields.
        backButton = (TextView) findViewById(R.id.back_button);
        clearInputButton = (ImageView) findViewById(R.id.clear_input_button);
        searchInput = (EditText) findViewById(R.id.search_input);
        resultListView = (ListView) findViewById(R.id.result_list_view);
        searchButton = (TextView) findViewById(R.id.search_button);
        suggestLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        searchLink = (TextView) findViewById(R.id.search_link);
        emptyHintView = (TextView) findViewById(R.id.emptyHintView);

        // The clear button starts hidden. textWatcher shows it once non-blank text is typed.
        clearInputButton.setVisibility(View.GONE);
    }

    /**
     * 2.绑定点击监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        clearInputButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);
        searchLink.setOnClickListener(this);

        // This is the first registration of textWatcher. search later removes and re-adds the same
        // instance.
        searchInput.addTextChangedListener(textWatcher);

        resultListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In state 0 the list holds historyAdapter rows, so position indexes historyList
                // directly. setText fires textWatcher before search runs, and this path does not
                // call saveHistory.
                if (state == 0) { // 历史记录
                    searchInput.setText(historyList.get(position));
                    search();
                } else if (state == 1) { // 跳到商品详情

                }
            }
        });

    }

    /*
     * ======================================================= 历史记录
     */
    /**
     * 保存搜索历史记录
     */

    final void saveHistory() {
        // Creates the list lazily in case saveHistory runs before any successful loadHistory.
        if (historyList == null) {
            historyList = new LinkedList<String>();
        }
        // The keyword is stored trimmed, so " shoes" and "shoes" count as one entry.
        String input = searchInput.getText().toString().trim();
        // 判断有无重复关键词
        historyList.remove(input);
        // The remove just above drops any equal earlier entry before the keyword is inserted at
        // index 0, so a repeated keyword moves to the front instead of appearing twice.
        historyList.add(0, input);
        // 最多5条
        for (int i = historyList.size(); i > 5; i--) {
            // Trims from the tail while more than five remain. With six entries, i starts at 6,
            // index 5 is removed, and the loop stops at 5.
            historyList.remove(i - 1);
        }

        Gson gson = new Gson();
        String history = gson.toJson(historyList);
        // loadHistory reads this same key and clearSearchHistory removes it, so all three must
        // stay in step.
        ConfigUtils.putString("com.bravero.ym.ui.fragment.SearchFragment.history", history);

    }

    /**
     * 读取搜索历史记录
     */
    final void loadHistory() {
        // showState(0) runs before historyList is replaced, so its empty-hint check sees the old
        // list. The branches below then set the hint again from the freshly read one.
        showState(0);
        state = 0;
        String history = ConfigUtils.getString("com.bravero.ym.ui.fragment.SearchFragment.history", "");
        Gson gson = new Gson();
        // Parses into a raw LinkedList. A JSON array of strings comes back as String elements, and
        // a null result is replaced just below.
        historyList = gson.fromJson(history, LinkedList.class);
        if (historyList == null) {
            historyList = new LinkedList<String>();
            // With nothing stored, the hint replaces the list view entirely.
            emptyHintView.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
        } else {
            emptyHintView.setVisibility(View.GONE);
        }
        // Hands over the same list object that saveHistory edits, and re-attaches historyAdapter
        // in case the list was showing another adapter.
        historyAdapter.setData(historyList);
        resultListView.setAdapter(historyAdapter);
    }

    /*
     * ========================================================= 后台搜索提示
     */
    ResponseCallbackImpl<SuggestResult> suggestCallback = new ResponseCallbackImpl<SuggestResult>(true, false) {
        @Override
        public void onSuccess(SuggestResult dataBean) {
            super.onSuccess(dataBean);
        }

    };

    TextWatcher textWatcher = new TextWatcher() {
        boolean begin;

        @Override
        public void afterTextChanged(Editable editable) {
            // Non-blank text shows the clear button and sets begin. Blank text clears begin and
            // hides the button with INVISIBLE, which keeps its space. In history mode it also
            // brings back the empty hint.
            if (editable.toString().trim().length() > 0) {
                clearInputButton.setVisibility(View.VISIBLE);
                if (!begin) {
                    begin = true;
                }
            } else {
                begin = false;
                clearInputButton.setVisibility(View.INVISIBLE);
                if (state == 0) {
                    emptyHintView.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    };

    String city;
    boolean cityFlag;
    NearbyLocationModel locationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The calls below are order-dependent: views are bound before listeners and adapters use
        // them, and initAdapters must precede loadHistory, which gives historyList to
        // historyAdapter.
        setContentView(R.layout.activity_search);
        // 绑定视图
        bindViews();
        // 绑定监听器
        bindListeners();
        // 初始化适配器
        initAdapters();
        // 加载搜索历史
        loadHistory();
        // 读取当前城市
        city = getIntent().getStringExtra("city");
        // The key "falgCity" must match the one startActivityForResult writes. The flag defaults
        // to false when it is missing.
        cityFlag = getIntent().getBooleanExtra("falgCity", false);
        locationModel = (NearbyLocationModel) getIntent().getSerializableExtra("location");
    }

    /*
     * ==============================================================================================================
     * 动画控制
     */
    private final int animDuration = 250;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            finish();
            break;
        case R.id.clear_input_button:
            // Clearing the text fires textWatcher, which hides the button. loadHistory then puts
            // the history list back with state 0.
            searchInput.setText("");
            loadHistory();
            break;
        case R.id.search_link:
            // Searches without the trim check and without saving the keyword to history.
            search();
            break;
        case R.id.search_button:
            // Ignores rapid repeat taps, so one keyword is not saved and searched twice.
            if (!ClickUtils.isFastDoubleClick()) {
                // The trimmed check rejects whitespace-only input. Otherwise the keyword is saved
                // to history before the search runs.
                if (searchInput.getText().toString().trim().length() < 1) {
                    YmToastUtils.showToast(this, "\u8bf7\u8f93\u5165\u5173\u952e\u5b57");
                } else {
                    saveHistory();
                    search();
                }
            }
            break;
        default:
            break;
        }
    }

    boolean exiting = false;

    public void back() {
        if (!exiting) {// 已经退出就不处理
            exiting = true;
            TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 0 - rootLayout.getHeight());
            ta.setDuration(animDuration);
            rootLayout.startAnimation(ta);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, animDuration);
        }
    }

    public void clearSearchHistory() {
        // Deletes the stored JSON so the next loadHistory finds nothing, and hides all four views.
        ConfigUtils.remove("com.bravero.ym.ui.fragment.SearchFragment.history");
        suggestLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
        emptyHintView.setVisibility(View.GONE);
    }

    Handler handler = new Handler();

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles every editor action, whatever its id. Blank input returns false, so the action
        // is not consumed. Otherwise the keyword is saved and searched, and true consumes the
        // action.
        boolean flag = true;
        if (v.getText().toString().trim().length() < 1) {
            YmToastUtils.showToast(this, "\u8bf7\u8f93\u5165\u5173\u952e\u5b57");
            flag = false;
        } else {
            saveHistory();
            search();
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the clear button when text survived while the screen was in the background.
        if (!TextUtils.isEmpty(searchInput.getText().toString())) {
            clearInputButton.setVisibility(View.VISIBLE);
        }
        // Runs on every resume, including the first, right after onCreate. It switches back to
        // state 0 and the history list even if results were showing.
        loadHistory();

    }

    /**
     * Opens the nearby search for the city (flagCity: whether the city was chosen rather than
     * located) and the location; the result comes back under requestCode.
     */
    public static void startActivityForResult(Activity activity, String city, boolean flagCity,
            NearbyLocationModel location, int requestCode) {
        // The extras use the keys "city", "falgCity" and "location" that onCreate reads. The
        // NearbyLocationModel travels as a Serializable extra.
        Intent intent = new Intent(activity, SearchNearbyActivity.class);
        intent.putExtra("city", city);
        intent.putExtra("falgCity", flagCity);
        intent.putExtra("location", location);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The saved keywords, newest first; row i is keyword i.
     */
    static class SearchHistoryAdapter extends BaseAdapter {
        private final Activity activity;
        private List<String> keywords = new LinkedList<String>();

        SearchHistoryAdapter(Activity activity) {
            this.activity = activity;
        }

        void setData(LinkedList<String> keywords) {
            // Null becomes an empty list, so getCount never sees null. The adapter keeps the
            // caller's list itself, so changes to historyList appear after the next notify.
            this.keywords = keywords != null ? keywords : new LinkedList<String>();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return keywords.size();
        }

        @Override
        public String getItem(int position) {
            return keywords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a row only when the ListView offers no recycled view. Recycled rows
                // just get new text.
                convertView = LayoutInflater.from(activity).inflate(R.layout.search_history_item_keyword, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.keyWord_txt)).setText(String.valueOf(keywords.get(position)));
            return convertView;
        }
    }

    /**
     * The server's suggestions for the typed text: the activity's suggestList.
     */
    static class SearchSuggestAdapter extends BaseAdapter {
        private final SearchNearbyActivity activity;

        SearchSuggestAdapter(SearchNearbyActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Reads the activity's suggestList on each call, and counts zero rows while it is
            // null.
            return activity.suggestList == null ? 0 : activity.suggestList.size();
        }

        @Override
        public String getItem(int position) {
            return activity.suggestList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.search_history_item_keyword, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.keyWord_txt)).setText(getItem(position));
            return convertView;
        }
    }
}
