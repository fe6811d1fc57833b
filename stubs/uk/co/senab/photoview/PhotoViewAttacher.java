package uk.co.senab.photoview;

import android.view.View;

/**
 * Stand-in for the zoomable image view library (a fork): holds the tap callback type that
 * {@link PhotoView} calls; zooming is not provided.
 */
public final class PhotoViewAttacher {

    private PhotoViewAttacher() {
    }

    public interface OnViewTapListener {
        /** x and y are the tap's position in the view, in pixels. */
        void onViewTap(View view, float x, float y);
    }
}
