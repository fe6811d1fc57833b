/*
 * ListView that draws a copy of the current section header over its top. Each constructor installs
 * the class's own scroll listener. That listener forwards every event to the listener the caller
 * set, then calls updatePinnedSection. updatePinnedSection finds the nearest header at or above
 * the first visible row, builds and measures a copy when the section changes, and works out how
 * far the next header pushes the copy up. dispatchDraw paints the copy over the rows at that
 * offset, and a new adapter drops it.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header row of the section being scrolled pinned at its top; the next
 * header pushes it up. Its adapter tells which view types are headers through
 * PinnedSectionListAdapter. The pinned copy comes from getPinnedView, or from getView when that
 * gives null.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        /** True for the view type of section header rows. */
        boolean isItemViewTypePinned(int viewType);

        /** The view to pin for the header at position, or null to use getView. */
        View getPinnedView(int position, View convertView, ViewGroup parent);
    }

    /**
     * The caller's listener. setOnScrollListener stores it here because the real listener slot
     * holds onScrollListener.
     */
    private OnScrollListener delegateOnScrollListener;
    private View pinnedView;
    /**
     * Adapter position of the header held in pinnedView, or -1 when nothing is pinned.
     */
    private int pinnedPosition = -1;
    /**
     * Vertical shift of the pinned copy in pixels; always zero or negative.
     */
    private int pinnedOffset;

    private final OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Runs after the caller's listener, with the same positions.
            updatePinnedSection(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        // Calls super because this class's own override only stores the delegate.
        super.setOnScrollListener(onScrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(onScrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(onScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The internal listener stays installed and passes each event on to this one.
        delegateOnScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A copy built from the old adapter would show a row that is not in the new one.
        destroyPinnedView();
        super.setAdapter(adapter);
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        // With any other adapter nothing is pinned.
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinnedPosition(PinnedSectionListAdapter adapter, int position) {
        // Out-of-range positions count as not pinned, so callers can probe past the end safely.
        return position >= 0 && position < adapter.getCount()
                && adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedSection(int firstVisibleItem, int visibleItemCount) {
        PinnedSectionListAdapter adapter = getPinnedAdapter();
        // No adapter, no data or no visible rows clears any pinned copy.
        if (adapter == null || adapter.getCount() == 0 || visibleItemCount == 0) {
            destroyPinnedView();
            return;
        }
        int sectionPosition = -1;
        // Scans back from the first visible row, capped at the last item, to the nearest header.
        // With headers at 0 and 5 and first visible row 7, the result is 5.
        for (int i = Math.min(firstVisibleItem, adapter.getCount() - 1); i >= 0; i--) {
            if (isPinnedPosition(adapter, i)) {
                sectionPosition = i;
                break;
            }
        }
        View firstChild = getChildAt(0);
        // No section above, or the section row itself is fully shown at the top: nothing to pin.
        if (sectionPosition < 0 || (sectionPosition == firstVisibleItem && firstChild != null
                && firstChild.getTop() >= getPaddingTop())) {
            destroyPinnedView();
            return;
        }
        // Rebuilds only when the section changes or no copy exists; otherwise the measured copy is
        // reused while scrolling.
        if (sectionPosition != pinnedPosition || pinnedView == null) {
            createPinnedView(adapter, sectionPosition);
        }
        // createPinnedView may have found no view and cleared the copy.
        if (pinnedView == null) {
            return;
        }
        // The next section header pushes the pinned one up.
        pinnedOffset = 0;
        int pinnedHeight = pinnedView.getHeight();
        for (int i = 1; i < visibleItemCount; i++) {
            int position = firstVisibleItem + i;
            if (isPinnedPosition(adapter, position)) {
                View next = getChildAt(i);
                if (next != null) {
                    int top = next.getTop() - getPaddingTop();
                    // Example: the next header's top is 30px below the padding and the copy is
                    // 48px tall, so pinnedOffset becomes 30 - 48 = -18 and the copy slides up
                    // 18px. At 48px or more the offset stays 0.
                    if (top < pinnedHeight) {
                        pinnedOffset = top - pinnedHeight;
                    }
                }
                // Only the first header below the top row matters.
                break;
            }
        }
        // Redraws so dispatchDraw paints the copy at its new offset.
        invalidate();
    }

    private void createPinnedView(PinnedSectionListAdapter adapter, int position) {
        // A null convertView makes the adapter build a new view, separate from the rows in the
        // list.
        View view = adapter.getPinnedView(position, null, this);
        if (view == null) {
            view = adapter.getView(position, null, this);
        }
        if (view == null) {
            destroyPinnedView();
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int heightSpec;
        // A fixed positive height is kept exactly. MATCH_PARENT, WRAP_CONTENT or missing params
        // measure the copy at its content's own height.
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        // The copy spans the list's inner width, between the left and right padding.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // Laid out at the origin because dispatchDraw moves the canvas to the right place.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedView = view;
        pinnedPosition = position;
    }

    private void destroyPinnedView() {
        if (pinnedView != null) {
            // Invalidates only when something was pinned, so repeated calls cost nothing.
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the rows puts the copy on top of them.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int count = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            // The clip keeps the copy's drawing within its own bounds.
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            pinnedView.draw(canvas);
            // Restores the canvas so later drawing is not shifted.
            canvas.restoreToCount(count);
        }
    }
}
