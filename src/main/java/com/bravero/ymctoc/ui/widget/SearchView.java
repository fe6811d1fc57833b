/*
 * A search bar built around an AutoCompleteTextView, with clear and cancel buttons and a
 * result-count label. Typing runs through a TextWatcher that toggles the clear button, starts a
 * search on each change when realTimeSearch is on, and feeds optional suggestions from the cached
 * followings. When realTimeSearch is off, the keyboard action starts the search instead, throttled
 * by searchInterval. Events reach the host through the SearchViewActionListener set with
 * setActionListener.
 */
package com.bravero.ymctoc.ui.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.CTOCFollowing;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymctoc.utility.InputMethodUtils;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.util.ArrayList;

public class SearchView extends LinearLayout {

    private Context context;

    private AutoCompleteTextView searchEditText;
    private ImageView clearButton;
    private TextView cancelButton;
    private TextView searchCountText;

    private SearchViewActionListener actionListener;

    /**
     * When true, each non-blank text change searches. When false, only the keyboard action
     * searches.
     */
    private boolean realTimeSearch = true;
    /**
     * Time of the last accepted keyboard action in milliseconds. Starting at 0 lets the first
     * press through.
     */
    private long lastSearchTime = 0;
    private long searchInterval = 1000;//查询的时间间隔 防止用户按回车多次查询
    private boolean showSuggestion = false;

    /**
     * Nicknames shown in the dropdown, rebuilt on each suggestion update.
     */
    private ArrayList<String> suggestionNames;
    private ArrayList<CTOCFollowing> followings;


    public SearchView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.search_view, this);
        searchEditText = (AutoCompleteTextView) layout.findViewById(R.id.publish_contact_input_editText);
        cancelButton = (TextView) layout.findViewById(R.id.publish_contact_cancel_button);
        searchCountText = (TextView) layout.findViewById(R.id.searchfriends_search_result_count_textView);
        clearButton = (ImageView) layout.findViewById(R.id.publish_contact_input_delete_imageView);
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button, blanks the
                // count and calls onSearchContentChanged.
                searchEditText.setText("");
            }
        });
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Clears the text, which has the same watcher effects as the clear button. It then
                // hides itself, calls onCancelSearch and closes the soft keyboard.
                searchEditText.setText("");
                searchCountText.setText("");
                cancelButton.setVisibility(View.GONE);
                if (actionListener != null) {
                    actionListener.onCancelSearch();
                }

                InputMethodUtils.hideSoftInputMethod(context, searchEditText.getWindowToken());
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the field still handles the touch and gets focus and cursor as
                // usual.
                if (event.getAction() == MotionEvent.ACTION_UP && actionListener != null) {
                    actionListener.onSearchViewClick();
                }
                return false;
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean isTrue = false;

                long currentTime = System.currentTimeMillis();
                // Example with a 1000 ms interval: of presses at 5000 and 5600 ms the second is
                // rejected (600 < 1000), and a press at 6000 ms is accepted. The timestamp is
                // updated before the content is checked, so even a press with a blank query starts
                // a new window.
                if ((currentTime - lastSearchTime) >= searchInterval) {

                    lastSearchTime = currentTime;

                    // In non-realtime mode the action is consumed by returning true, after either
                    // starting a search or showing a toast. In realtime mode the keyboard only
                    // closes and false is returned, as it is for throttled presses, so default
                    // editor-action handling still runs.
                    if (!realTimeSearch) {

                        String content = searchEditText.getText().toString();

                        // Text made only of whitespace counts as empty here; see
                        // searchContentIsEmpty.
                        if (!searchContentIsEmpty()) {
                            if (actionListener != null) {
                                actionListener.onStartSearch(content);
                            }
                            cancelButton.setVisibility(View.VISIBLE);

                        } else {//搜索内容为空时
                            YmToastUtils.showToast(context, context.getString(R.string.searchfriends_search_content_need));
                        }

                        InputMethodUtils.hideSoftInputMethod(context, getSearchEditText().getWindowToken());
                        isTrue = true;
                    } else {
                        InputMethodUtils.hideSoftInputMethod(context, getSearchEditText().getWindowToken());
                    }
                }
                return isTrue;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // 显示或者隐藏清除关键字按钮
                if (!searchContentIsEmpty()) {
                    clearButton.setVisibility(View.VISIBLE);
                    //开始搜索
                    if (realTimeSearch) {
                        if (actionListener != null)
                            actionListener.onStartSearch(editable.toString());
                    }

                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    searchCountText.setText("");
                }

                // Called for every change, blank or not, after any realtime search.
                if (actionListener != null) {
                    actionListener.onSearchContentChanged(editable.toString());
                }

                if (showSuggestion) {
                    updateSuggestions(editable.toString());
                }
            }
        });
        setXGLayoutTransition();
    }

    //更新推荐关键字组件中数据
    private void updateSuggestions(String keyStr) {

        // An empty key leaves the current adapter in place.
        if (TextUtils.isEmpty(keyStr)) return;

        // With cached followings, the nickname list is rebuilt from those that
        // CTOCUtils.isMatchUser accepts, and a new adapter is installed each time. With no
        // followings, the cache is reset to an empty list.
        if (followings != null && followings.size() > 0) {
            if (suggestionNames == null) {
                suggestionNames = new ArrayList<>();
            } else {
                suggestionNames.clear();
            }

            for (CTOCFollowing following : followings) {
                if (CTOCUtils.isMatchUser(following.user, keyStr)) {
                    suggestionNames.add(following.user.nickname);
                }
            }

            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context,
                    R.layout.search_view_autocomplete_item, suggestionNames);
            getSearchEditText().setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
        } else {
            clearFollowings();
        }
    }

    //重置缓存的关注列表
    private void clearFollowings() {
        followings = new ArrayList<>();
    }

    /**
     * Resets the text, the count and the cancel button, but does not call onCancelSearch or hide
     * the keyboard. The text reset still fires the watcher.
     */
    public void cancelSearch() {
        setSearchContent("");
        setSearchCount(0);
        setCancelButtonVisibility(View.GONE);
    }

    public String getSearchContent() {
        return searchEditText.getText().toString();
    }

    public AutoCompleteTextView getSearchEditText() {
        return searchEditText;
    }

    public boolean searchContentIsEmpty() {
        String content = searchEditText.getText().toString();
        // Example: "  " has a trimmed length of 0, so it counts as empty.
        if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public void setActionListener(SearchViewActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setCancelButtonVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    public void setInputHint(int resId) {
        searchEditText.setHint(resId);
    }

    public void setRealTimeSearch(boolean realTimeSearch) {
        this.realTimeSearch = realTimeSearch;
    }

    public void setSearchContent(String searchContent) {
        searchEditText.setText(searchContent);
        // Moves the cursor to the end of the new text.
        searchEditText.setSelection(searchEditText.getText().length());
    }

    public void setSearchCount(int count) {
        // Zero or negative counts blank the label. A count of 5, for example, is formatted into
        // searchfriends_search_count.
        if (count <= 0) {
            searchCountText.setText("");
        } else {
            searchCountText.setText(String.format(context.getString(R.string.searchfriends_search_count), count));
        }

    }

    public void setSearchHint(int resId) {
        searchEditText.setHint(resId);
    }

    public void setShowSuggestion(boolean showSuggestion) {
        this.showSuggestion = showSuggestion;
        // Turning suggestions on resets the followings cache to an empty list.
        if (this.showSuggestion) {
            clearFollowings();
        }
    }


    public void setXGLayoutTransition() {
        // Animates children that appear or disappear, such as the cancel button, over 50 ms.
        LayoutTransition lt = new LayoutTransition();
        lt.setDuration(50);
        this.setLayoutTransition(lt);
    }


    public interface SearchViewActionListener {
        void onSearchViewClick();

        void onSearchContentChanged(String searchContent);

        void onStartSearch(String searchContent);

        void onCancelSearch();
    }
}
