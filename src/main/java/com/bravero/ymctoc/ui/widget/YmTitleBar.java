/*
 * Extends the SDK title bar with a second right button, resource-based setters and a lazily built
 * TitleBarMorePopupWindow behind the right button. showMoreInRight must be called to set up the
 * button; it picks the icon from the unread count at that moment and installs a click handler. On
 * the first tap, once an Activity can be found behind the view's context, that handler builds the
 * popup. The popup stays in morePopup and is reused until a call with a different ShowMoreType
 * drops it. Row taps pass from the popup's listener to onClickPopWindowListener, which is read at
 * tap time, so it may be set before or after setup.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.net.model.UnReadMsgCount;

/**
 * The app's title bar: the SDK title bar plus a second right button, title colour and the
 * "more" button on the right, which opens a {@link TitleBarMorePopupWindow}.
 */
public class YmTitleBar extends com.bravero.ymsdk.widget.YmTitleBar {

    /** Colour of the "more" icon, to suit a light (black) or a dark (white) bar. */
    public enum ShowDrawableType {
        black, white
    }

    /** Hears which row of the "more" popup was tapped. */
    public interface OnClickPopWindowListener {
        void onClick(int index);
    }

    public interface TitleBarLeftBtnClickListener extends View.OnClickListener {
    }

    public interface TitleBarRightBtnClickListener extends View.OnClickListener {
    }

    private ImageView rightSecondImage;
    private TextView rightSecondText;
    private TitleBarMorePopupWindow morePopup;
    private OnClickPopWindowListener onClickPopWindowListener;

    public YmTitleBar(Context context) {
        this(context, null);
    }

    public YmTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YmTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These views are looked up right after the super constructor, so that constructor must
        // already have put these ids into the bar.
        rightSecondImage = (ImageView) findViewById(R.id.iv_right_second);
        rightSecondText = (TextView) findViewById(R.id.tv_right_second);
    }

    public void setTitle(int stringRes) {
        setTitle(getResources().getString(stringRes));
    }

    /** Title text colour, given as a colour resource. */
    public void setTitleColor(int colorRes) {
        // The id goes through resolveColor before it reaches the inherited titleText.
        titleText.setTextColor(resolveColor(colorRes));
    }

    public TextView getTitleTv() {
        return titleText;
    }

    public View getLeftButton() {
        return leftBtnLayout;
    }

    public void setRightVisible(int visibility) {
        // Forwards to the inherited setRightVisiable.
        setRightVisiable(visibility);
    }

    /** Text of the right button from a string resource; 0 hides the text. */
    public void setRightText(int stringRes) {
        // 0 passes null on to the String overload.
        setRightText(stringRes == 0 ? null : getResources().getString(stringRes));
    }

    /** Image of the second right button (left of the right button); 0 hides it. */
    public void setRightSecondImage(int drawableRes) {
        if (drawableRes == 0) {
            rightSecondImage.setImageDrawable(null);
            rightSecondImage.setVisibility(View.GONE);
        } else {
            rightSecondImage.setImageResource(drawableRes);
            rightSecondImage.setVisibility(View.VISIBLE);
        }
    }

    /** Text of the second right button from a string resource; 0 hides it. */
    public void setRightSecondText(int stringRes) {
        if (stringRes == 0) {
            rightSecondText.setText(null);
            rightSecondText.setVisibility(View.GONE);
        } else {
            rightSecondText.setText(stringRes);
            rightSecondText.setVisibility(View.VISIBLE);
        }
    }

    public void setRightSecondBtnListener(View.OnClickListener listener) {
        // Both views get the same listener, so whichever of the image or the text is showing
        // answers the tap.
        rightSecondImage.setOnClickListener(listener);
        rightSecondText.setOnClickListener(listener);
    }

    public void setOnClickPopWindowListener(OnClickPopWindowListener listener) {
        this.onClickPopWindowListener = listener;
    }

    public void showMoreInRight() {
        showMoreInRight(TitleBarMorePopupWindow.ShowMoreType.common, ShowDrawableType.black);
    }

    /**
     * Puts the "more" button on the right (with the unread mark when there are unread messages);
     * tapping it opens the menu of the given type below the bar.
     */
    public void showMoreInRight(final TitleBarMorePopupWindow.ShowMoreType showMoreType, ShowDrawableType drawableType) {
        UnReadMsgCount count = YmApp.getInstance() == null ? null : YmApp.getInstance().getUnReadMsgCount();
        // The count is read only here, so the icon changes only when showMoreInRight is called
        // again, for example after new messages arrive.
        boolean unread = count != null && count.totalCount() > 0;
        if (drawableType == ShowDrawableType.white) {
            setRightDrawable(unread ? R.drawable.titlebar_more_notify_white : R.drawable.titlebar_more_white);
        } else {
            setRightDrawable(unread ? R.drawable.titlebar_more_notify_black : R.drawable.title_bar_more_black);
        }
        setRightVisiable(View.VISIBLE);
        // An open popup is refreshed first; then, if it was built for another type, it is
        // dismissed and dropped so that the next tap builds one with the new rows.
        if (morePopup != null) {
            if (morePopup.isShowing()) {
                morePopup.refreshData();
            }
            if (morePopup.getShowMoreType() != showMoreType) {
                morePopup.dismiss();
                morePopup = null;
            }
        }
        // Replaces any right-button listener set earlier; showMoreType is final so the handler can
        // capture it.
        setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built from an Activity; if none is behind the context, such as with
                // the application context, the tap does nothing.
                Activity activity = findActivity(getContext());
                if (activity == null) {
                    return;
                }
                // Built on the first tap and kept, so later taps reuse the same popup and its
                // rows.
                if (morePopup == null) {
                    morePopup = new TitleBarMorePopupWindow.Builder(activity).setShowMoreType(showMoreType).build();
                    morePopup.setOnClickMoreItemListener(new TitleBarMorePopupWindow.OnClickMoreItemListener() {
                        @Override
                        public void onClick(int index) {
                            if (onClickPopWindowListener != null) {
                                onClickPopWindowListener.onClick(index);
                            }
                        }
                    });
                }
                // Anchored to this bar, so the popup opens just below it.
                morePopup.showAtLocation(YmTitleBar.this);
            }
        });
    }

    public void dismissPopWindow() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it finds an Activity; a
     * ContextThemeWrapper around an Activity yields that Activity, and a chain that ends in a
     * non-wrapper returns null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
