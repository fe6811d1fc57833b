package uk.co.senab.photoview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for the zoomable image view library (a fork): an ImageView that loads its picture
 * from a URL with the image loader and reports single taps; it does not zoom.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher.OnViewTapListener onViewTapListener;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the picture at url; defaultResId (0 for none) while loading, on failure and for an
     * empty url. cacheOnDisk keeps the download in the loader's disk cache.
     */
    public void setImageUrl(String url, int defaultResId, boolean cacheOnDisk) {
        ImageLoader loader = ImageLoader.getInstance();
        if (TextUtils.isEmpty(url)) {
            if (defaultResId != 0) {
                setImageResource(defaultResId);
            } else {
                setImageDrawable(null);
            }
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .build();
        loader.displayImage(url, this, options);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean tapped = gestureDetector.onTouchEvent(event);
        boolean handled = super.onTouchEvent(event);
        return handled || tapped || onViewTapListener != null;
    }
}
