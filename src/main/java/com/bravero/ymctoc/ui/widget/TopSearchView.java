/*
 * Shows a top bar holding a back button, a search box, a clear button, a right-hand text button, a
 * title and a divider, all inflated from one layout into this view. While input is disabled, which
 * is the default, a touch inside the search area is taken before the child views see it. It then
 * logs an analytics event and either finishes the current search screen or starts SearchActivity
 * with the configured searchFrom. The back, clear and right buttons share one click listener that
 * acts only when the view sits in a BaseActivity. Callers set the labels, listeners and visibility
 * through setters after construction.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.SearchActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

public class TopSearchView extends FrameLayout {
    public interface OnClickRightButtonListener {
        public void onClickRightButton();
    }

    public interface OnClickClearButtonListener {
        public void onClickClearButton();
    }

    private View backButton;
    private Search.SEARCH_FROM searchFrom;
    private EditText searchEdit;
    private ImageView clearButton;
    private View searchLayout;
    private TextView titleText;
    private OnClickClearButtonListener clearButtonListener;
    private TextView rightButton;
    private OnClickRightButtonListener rightButtonListener;
    private View divider;
    private boolean fromSearch;
    /**
     * Starts false, so the search box acts as a tap target that opens search rather than as a
     * field for typing. setEnableInput(true) lets touches pass through to the EditText.
     */
    private boolean inputEnabled = false;

    private OnClickBeforeListener clickBeforeListener;
    private String eventLabelName;

    public TopSearchView(Context context) {
        super(context);
        initView();
    }

    public TopSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's children to this FrameLayout.
        // bindListeners must run afterwards because its findViewById calls can only find children
        // that already exist.
        LayoutInflater.from(getContext()).inflate(R.layout.view_top_search, this);
        bindListeners();
    }

    private void bindListeners() {
        NoDoubleClickListener clickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Clicks are handled only when the context is a BaseActivity. In any other
                // context, back, clear and right-button taps do nothing, and the two listeners are
                // never called.
                if (getContext() instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) getContext();
                    switch (view.getId()) {
                        case R.id.btn_back:
                            activity.finish();
                            break;
                        case R.id.button_search_clear:
                            if (clearButtonListener != null) {
                                clearButtonListener.onClickClearButton();
                            }
                            break;
                        case R.id.button_search:
                            if (rightButtonListener != null) {
                                rightButtonListener.onClickRightButton();
                            }
                            break;
                    }
                }
            }
        };

        searchLayout = findViewById(R.id.rl_search);
        backButton = findViewById(R.id.btn_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        rightButton = (TextView) findViewById(R.id.button_search);
        searchEdit = (EditText) findViewById(R.id.text_search_keyword);
        clearButton = (ImageView) findViewById(R.id.button_search_clear);
        divider = findViewById(R.id.line);

        backButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // This path runs only while input is disabled. getHitRect gives the search area's bounds
        // in its parent's coordinates, and these are tested against the event's coordinates
        // relative to this view. Returning true steals the gesture from the children, so the
        // EditText never gets focus. Returning false for touches outside the area lets them reach
        // their children, such as the back button. With input enabled, the default FrameLayout
        // behaviour applies.
        if (searchLayout != null && !inputEnabled) {
            Rect rect = new Rect();
            searchLayout.getHitRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                if (!TextUtils.isEmpty(eventLabelName)) {
                    YmAnalysisUtils.customEventWithLable(getContext(), "95", eventLabelName);
                }

                // When this bar is already on the search screen, tapping the box closes that
                // screen instead of stacking a second SearchActivity.
                if (fromSearch) {
                    Context context = getContext();
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).finish();
                    }
                } else {
                    SearchActivity.startSearchActivity(getContext(), searchFrom);
                }

                // Despite its name, this listener fires after the finish or start call has been
                // made, just before the event is consumed.
                if (clickBeforeListener != null) {
                    clickBeforeListener.onClickBefore();
                }
                return true;
            }
            return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    public void setEventLabelName(String eventLabelName) {
        this.eventLabelName = eventLabelName;
    }

    public void setIsFromSearch(boolean fromSearch) {
        this.fromSearch = fromSearch;
    }

    public void setRightButtonText(int id) {
        // Zero is skipped because it is not a valid resource id, so the layout's text stays.
        if (id != 0) {
            rightButton.setText(id);
        }
    }

    public void setEnableInput(boolean enabled) {
        inputEnabled = enabled;
    }

    public void setSearchText(String text) {
        searchEdit.setText(text);
    }

    public void setSearchFrom(Search.SEARCH_FROM searchFrom) {
        this.searchFrom = searchFrom;
    }

    public void setOnClickRightButtonListener(OnClickRightButtonListener listener) {
        rightButtonListener = listener;
    }

    public void setOnClickClearButtonListener(OnClickClearButtonListener listener) {
        this.clearButtonListener = listener;
    }

    public void setOnClickBeforeListener(OnClickBeforeListener clickBeforeListener) {
        this.clickBeforeListener = clickBeforeListener;
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }

    public void hideBackBtn() {
        backButton.setVisibility(View.GONE);
    }

    public void hideFilterButton() {
        rightButton.setVisibility(View.GONE);
    }

    public void hideLine() {
        divider.setVisibility(View.GONE);
    }

    public void showClearButton(boolean need) {
        clearButton.setVisibility(need ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String title) {
        // An empty or null title is ignored. A non-empty title replaces the search area with the
        // title text, and nothing in this view shows the search area again. A hidden search area
        // also stops the touch interception above from matching.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }
    }

    public interface OnClickBeforeListener {
        public void onClickBefore();
    }
}
