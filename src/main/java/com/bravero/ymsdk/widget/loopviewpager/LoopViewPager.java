/*
 * Wraps the caller's adapter, when looping is on, in a LoopAdapter that repeats its pages
 * LOOP_FACTOR times, and starts in the middle of that long row so the user can swipe far either
 * way. Every position the caller sees goes through toReal, which takes the inner position modulo
 * the real page count. That holds in getCurrentItem, in the wrapped page listener and in the
 * wrapper's instantiate and destroy calls. setCurrentItem turns a real target into a move relative
 * to the inner position. The loop flag and realAdapter are read by all of these, so enableLoop
 * sets the adapter again whenever the mode changes.
 */
package com.bravero.ymsdk.widget.loopviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that, with looping on, goes on from the last page to the first and back. Callers
 * see real pages only: getAdapter(), getCurrentItem(), setCurrentItem(int) and the page change
 * listener use positions of the adapter given; setCurrentItem(getCurrentItem() + 1) on the last
 * page moves on to the first. The adapter should have at least three pages for looping, since a
 * page's view is shown once at a time.
 */
public class LoopViewPager extends ViewPager {

    /** How many times the real pages repeat while looping. */
    private static final int LOOP_FACTOR = 1000;

    /**
     * Read by toReal, so it must change only together with setting the adapter again, as
     * enableLoop does.
     */
    private boolean loop;
    /**
     * The adapter as the caller gave it, even when the ViewPager actually holds a wrapper; its
     * count drives all position mapping.
     */
    private PagerAdapter realAdapter;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns looping on or off; an adapter already set is set again in the new way. */
    public void enableLoop(boolean enable) {
        if (loop == enable) {
            return;
        }
        loop = enable;
        if (realAdapter != null) {
            // Read before the switch, so it is the real position under the old mode; setting it
            // after the adapter is rebuilt keeps the same page in view.
            int current = getCurrentItem();
            setAdapter(realAdapter);
            setCurrentItem(current);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
        // Without looping, or when clearing the adapter, the ViewPager gets the adapter itself and
        // positions pass straight through.
        if (!loop || adapter == null) {
            super.setAdapter(adapter);
            return;
        }
        LoopAdapter wrapper = new LoopAdapter(adapter);
        super.setAdapter(wrapper);
        int count = adapter.getCount();
        if (count > 1) {
            // Starts on a multiple of the count so the real position is 0: with 4 pages the
            // wrapper has 4000 and the pager starts on 2000, leaving about 2000 pages of room each
            // way. With 0 or 1 pages nothing is repeated and no offset is set.
            super.setCurrentItem(count * (LOOP_FACTOR / 2), false);
        }
    }

    /** The adapter given, not the looping wrapper. */
    @Override
    public PagerAdapter getAdapter() {
        return realAdapter;
    }

    /** The real position of the page shown. */
    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    /** Moves to the real position, going forward past the last page to the first while looping. */
    @Override
    public void setCurrentItem(int item) {
        if (!loop || realAdapter == null || realAdapter.getCount() < 2) {
            super.setCurrentItem(item);
            return;
        }
        int inner = super.getCurrentItem();
        // Moves by the difference between the target and the current real position, so targets
        // past the end step forward. With 4 pages on inner 2003 (real 3), item 4 goes to 2004
        // (real 0), and item 0 goes back to 2000.
        super.setCurrentItem(inner + (item - toReal(inner)));
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener == null ? null : new RealPageListener(listener));
    }

    private int toReal(int inner) {
        if (!loop || realAdapter == null) {
            return inner;
        }
        int count = realAdapter.getCount();
        // An empty adapter maps every position to 0 instead of dividing by zero.
        return count == 0 ? 0 : inner % count;
    }

    /** Hands the listener real positions. */
    private class RealPageListener implements OnPageChangeListener {
        private final OnPageChangeListener listener;

        RealPageListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            listener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            listener.onPageSelected(toReal(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /** Repeats the real pages LOOP_FACTOR times. */
    private class LoopAdapter extends PagerAdapter {
        private final PagerAdapter real;

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            real.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Passes the real adapter's change on, so the ViewPager asks this wrapper for
                    // its count again; going from 4 to 5 pages makes it 5000.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            int count = real.getCount();
            // Fewer than two pages are shown once without repeating, which matches the count check
            // in setAdapter.
            return count < 2 ? count : count * LOOP_FACTOR;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The real adapter only ever gets positions below its own count, whatever inner
            // position is asked for.
            return real.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, toReal(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return real.getItemPosition(object);
        }

        @Override
        public Parcelable saveState() {
            return real.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            real.restoreState(state, loader);
        }
    }
}
