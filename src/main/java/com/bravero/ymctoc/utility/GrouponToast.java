/*
 * Shows a non-focusable popup over an activity's window at a position set beforehand, filled from
 * one groupon. The usual order is setLocation, then setGroupon, then show. Show arms a main-thread
 * timer that calls dismiss after three seconds, and a tap on the content opens the groupon's
 * detail screen and dismisses as well. Show and dismiss share the handler, the dismiss runnable
 * and the popup, so showing again restarts the timer instead of stacking a second one.
 */
package com.bravero.ymctoc.utility;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.OtherGroupon;
import com.bravero.ymctoc.ui.activity.GroupOnDetailActivity;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

/**
 * A small notice over the top left of a screen telling that someone else joined a groupon; it
 * hides itself after a few seconds and opens that groupon when tapped.
 */
public class GrouponToast {

    /**
     * Milliseconds the notice stays up after each show call.
     */
    private static final long SHOW_DURATION = 3000;

    private final Activity activity;
    private final PopupWindow popupWindow;
    private final WebImageView avatarView;
    private final TextView infoView;
    /**
     * Bound to the main looper, so the delayed dismiss always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int x;
    private int y;
    private OtherGroupon groupon;

    /**
     * A single shared instance, so removeCallbacks in show and dismiss can cancel a pending timer.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public GrouponToast(Activity activity) {
        this.activity = activity;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.view_groupon_float_layer, null);
        avatarView = (WebImageView) contentView.findViewById(R.id.iv_avatar);
        infoView = (TextView) contentView.findViewById(R.id.tv_groupon_info);
        // Listens for taps on the whole content view; with no groupon or no id, a tap only hides
        // the notice.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupon != null && groupon.getGrouponId() != null) {
                    GroupOnDetailActivity.start(GrouponToast.this.activity, groupon.getGrouponId());
                }
                dismiss();
            }
        });
        // The last argument, false, makes the popup non-focusable, so it does not take key focus
        // from the screen under it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
    }

    /**
     * Where the notice's top left corner goes, in pixels from the screen's top left.
     */
    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Fills the notice with the groupon's user and text; returns this so show() can follow.
     */
    public GrouponToast setGroupon(OtherGroupon groupon) {
        this.groupon = groupon;
        // A null groupon clears the field but leaves the last text and avatar in the views; show
        // then refuses to open.
        if (groupon != null) {
            infoView.setText(groupon.getContent());
            if (groupon.getUser() != null && groupon.getUser().avatar != null) {
                // The thumbnail URL goes to the image view together with the default avatar
                // resource and circle processing.
                avatarView.setImageUrl(groupon.getUser().avatar.getThumb_url(),
                        R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
            } else {
                avatarView.setImageResource(R.drawable.default_avatar_200px);
            }
        }
        return this;
    }

    /**
     * Shows the notice for a few seconds; nothing happens without a groupon or when the screen is
     * closing.
     */
    public void show() {
        // Checked before touching the popup, so a finishing activity never gets a new window
        // added.
        if (groupon == null || activity.isFinishing()) {
            return;
        }
        // Drops any pending timer, so a second show while visible keeps the popup up and starts a
        // fresh three seconds.
        handler.removeCallbacks(dismissRunnable);
        try {
            if (!popupWindow.isShowing()) {
                // Anchored to the decor view with TOP | LEFT gravity, so x and y count from the
                // window's top left corner.
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, x, y);
            }
            handler.postDelayed(dismissRunnable, SHOW_DURATION);
        } catch (RuntimeException e) {
            // the screen's window is not ready (or gone): no notice this time
        }
    }

    public void dismiss() {
        // Cancels the timer first, so a manual dismiss leaves no stray callback behind.
        handler.removeCallbacks(dismissRunnable);
        if (popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (RuntimeException e) {
                // the window went away with its screen
            }
        }
    }
}
