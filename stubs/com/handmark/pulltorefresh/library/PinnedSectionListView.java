/*
 * The pinned row is drawn fixed at the top, with no shadow, is never pushed up as the next section
 * arrives and gets no touches, unlike the public PinnedSectionListView, which does all three.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the pull-to-refresh library (a fork): a ListView whose current section row stays
 * drawn at the top once the section has scrolled past it. Section rows are the positions whose
 * view type the {@link PinnedSectionListAdapter} reports as pinned.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;
    private ListAdapter observedAdapter;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View pinned = findPinnedView();
        if (pinned != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            pinned.draw(canvas);
            canvas.restore();
        }
    }

    private View findPinnedView() {
        if (!(observedAdapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return null;
        }
        PinnedSectionListAdapter sections = (PinnedSectionListAdapter) observedAdapter;
        ListAdapter shown = getAdapter();
        int first = getFirstVisiblePosition();
        int section = -1;
        for (int position = first; position >= 0; position--) {
            if (sections.isItemViewTypePinned(shown.getItemViewType(position))) {
                section = position;
                break;
            }
        }
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return null;
        }
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = shown.getView(section, null, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        return pinnedView;
    }
}
