/*
 * The ptrMode attribute is looked up by name at run time here, unlike the library, which declares
 * ptrMode in its own styleable and reads it from there.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the pull-to-refresh library (a fork): a vertical LinearLayout holding a header
 * {@link LoadingLayout}, the refreshable view T (inside a FrameLayout that also holds the empty
 * view) and a footer LoadingLayout.
 * <p>
 * Dragging down while T shows its top (the mode allows the start and setCanPullStart is not
 * false) shows the header; dragging up while T shows its end (the mode allows the end) shows the
 * footer. Released after {@link #PULL_THRESHOLD_DP} of pull, the refresh starts: the header or
 * footer stays shown with its refreshing label ({@link #isHeaderShown()} / {@link
 * #isFooterShown()} tell which end), the listener is called, and {@link #onRefreshComplete()}
 * hides it again. Subclasses also start an end refresh when the user scrolls to the end.
 * <p>
 * The mode comes from the layout attribute {@code ptrMode} when the app declares that attr (enum
 * or integer: disabled=0, pullFromStart=1, pullFromEnd=2, both=3; or those names as a string),
 * otherwise it is PULL_FROM_START; {@link #setMode(Mode)} changes it. Children written inside the
 * tag in a layout go into the refreshable view (for the ScrollView form).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Pull distance (after friction) that turns a pull into a refresh on release. */
    public static final int PULL_THRESHOLD_DP = 48;

    private static final float FRICTION = 2.0f;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /** Older name of PULL_FROM_END. */
        public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T refreshableView;
    private FrameLayout refreshableViewWrapper;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean canPullStart = true;
    private boolean showIndicator = true;
    private boolean refreshing;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private int touchSlop;
    private int pullThreshold;
    private float initialX;
    private float initialY;
    private boolean beingDragged;
    private boolean pullingFromStart;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout's padding belongs to the refreshable view, which gets the same attributes.
        setPadding(0, 0, 0, 0);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The threshold is a fixed distance here, whereas the library compares the pull with the
        // header's own height.
        pullThreshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);
        mode = readMode(context, attrs);

        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context, attrs);
        // The layout's id and visibility stay on this wrapper only.
        refreshableView.setVisibility(View.VISIBLE);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
    }

    /**
     * Creates the wrapped view; attrs are the layout's attributes (dividers, columns, ...).
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** The frame around the refreshable view, where an empty view is placed. */
    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    /** Allows or forbids pull-down refresh whatever the mode says. */
    public void setCanPullStart(boolean canPullStart) {
        this.canPullStart = canPullStart;
    }

    /** The pull arrows are not drawn by this stand-in; the flag is kept. */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** True while the header (pull from the start) is shown: pulling or refreshing. */
    public boolean isHeaderShown() {
        return headerLayout.getVisibility() == View.VISIBLE;
    }

    /** True while the footer (pull from the end) is shown: pulling or refreshing. */
    public boolean isFooterShown() {
        return footerLayout.getVisibility() == View.VISIBLE;
    }

    /** Ends the refreshing state and hides the header and footer. */
    public void onRefreshComplete() {
        refreshing = false;
        beingDragged = false;
        hideLoadingLayouts();
    }

    protected boolean isReadyForPullStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    /**
     * Starts a refresh from the end, as a finished pull-up does, if the mode allows it and no
     * refresh runs. Used when the user scrolls the view to its end.
     */
    protected void refreshFromEnd() {
        if (!refreshing && mode.permitsPullFromEnd()) {
            startRefresh(false);
        }
    }

    private void startRefresh(boolean fromStart) {
        if (onRefreshListener == null && onRefreshListener2 == null) {
            hideLoadingLayouts();
            return;
        }
        refreshing = true;
        LoadingLayout shown = fromStart ? headerLayout : footerLayout;
        LoadingLayout hidden = fromStart ? footerLayout : headerLayout;
        hidden.setVisibility(View.GONE);
        shown.setVisibility(View.VISIBLE);
        shown.refreshing();
        // The listener is called at once here, whereas the library calls it only after the header
        // has finished scrolling into view.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (fromStart) {
            onRefreshListener2.onPullDownToRefresh(this);
        } else {
            onRefreshListener2.onPullUpToRefresh(this);
        }
    }

    private void hideLoadingLayouts() {
        headerLayout.reset();
        footerLayout.reset();
        headerLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
    }

    private boolean canPullFromStart() {
        return canPullStart && mode.permitsPullFromStart();
    }

    /** Decides on a move whether a pull starts; true when one does. */
    private boolean checkStartPull(MotionEvent ev) {
        float dy = ev.getY() - initialY;
        float dx = ev.getX() - initialX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (dy > 0 && canPullFromStart() && isReadyForPullStart()) {
            pullingFromStart = true;
            beingDragged = true;
        } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            pullingFromStart = false;
            beingDragged = true;
        }
        return beingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkStartPull(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. an empty scroll view.
                initialX = ev.getX();
                initialY = ev.getY();
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && !checkStartPull(ev)) {
                    return true;
                }
                float pulled = Math.abs(ev.getY() - initialY) / FRICTION;
                LoadingLayout layout = pullingFromStart ? headerLayout : footerLayout;
                // Only the header or footer appears here and the content does not follow the
                // finger, whereas in the library the whole layout scrolls by the pulled distance
                // and eases back after release or onRefreshComplete.
                layout.setVisibility(View.VISIBLE);
                if (pulled >= pullThreshold) {
                    layout.releaseToRefresh();
                } else {
                    layout.pullToRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    beingDragged = false;
                    if (Math.abs(ev.getY() - initialY) / FRICTION >= pullThreshold) {
                        startRefresh(pullingFromStart);
                    } else {
                        hideLoadingLayouts();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    hideLoadingLayouts();
                }
                return true;
            default:
                return beingDragged;
        }
    }

    /** Children from a layout go into the refreshable view when it can hold them. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("The refreshable view cannot hold children");
        }
    }

    private static Mode readMode(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return Mode.PULL_FROM_START;
        }
        int attrId = context.getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
        if (attrId == 0) {
            return Mode.PULL_FROM_START;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
        try {
            TypedValue value = a.peekValue(0);
            if (value == null) {
                return Mode.PULL_FROM_START;
            }
            if (value.type == TypedValue.TYPE_STRING) {
                String name = String.valueOf(value.string);
                if ("disabled".equals(name)) {
                    return Mode.DISABLED;
                } else if ("pullFromEnd".equals(name) || "pullUpFromBottom".equals(name)) {
                    return Mode.PULL_FROM_END;
                } else if ("both".equals(name)) {
                    return Mode.BOTH;
                }
                return Mode.PULL_FROM_START;
            }
            // An integer of 4, the library's manualOnly, falls to PULL_FROM_START here.
            switch (a.getInt(0, 1)) {
                case 0:
                    return Mode.DISABLED;
                case 2:
                    return Mode.PULL_FROM_END;
                case 3:
                    return Mode.BOTH;
                default:
                    return Mode.PULL_FROM_START;
            }
        } finally {
            a.recycle();
        }
    }
}
