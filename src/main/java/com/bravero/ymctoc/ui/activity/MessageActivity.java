/*
 * Shows the message centre as a screen of its own. The static starters put a back-arrow flag and,
 * optionally, a list type into the intent. onCreate builds a bare container and adds one
 * MessagesFragment to it. onStart then runs once that fragment's view is in place and puts the
 * back arrow on its title bar when the flag asks for it.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.fragment.MessagesFragment;
import com.bravero.ymctoc.ui.widget.YmTitleBar;

/**
 * The message centre on a screen of its own (private messages, notifications, trade reminders),
 * for screens outside the main tabs. It holds a MessagesFragment; with showBack the fragment's
 * title bar gets a back arrow, which closes this screen.
 */
public class MessageActivity extends BaseActivity {

    /**
     * Extra keys shared by the starters and onCreate; both sides must use the same strings.
     */
    private static final String EXTRA_SHOW_BACK = "showBack";
    private static final String EXTRA_MSG_TYPE = "msgtype";

    private boolean showBack;

    /**
     * Leaves the type extra out, so onCreate reads -1 for it.
     */
    public static void startActivity(Activity activity, boolean showBack) {
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra(EXTRA_SHOW_BACK, showBack);
        activity.startActivity(intent);
    }

    /**
     * On the list of the given type (MessagesFragment.setType: 0 trade reminders, 1 notifications,
     * 2 private messages; -1 the fragment's own choice), as a push asks.
     */
    public static void startActivity(Activity activity, boolean showBack, int msgType) {
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra(EXTRA_SHOW_BACK, showBack);
        intent.putExtra(EXTRA_MSG_TYPE, msgType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBack = getIntent().getBooleanExtra(EXTRA_SHOW_BACK, false);
        // The layout is built in code as a single FrameLayout with the main_content id, so the
        // fragment transaction below has a container to add into.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.main_content);
        setContentView(container);
        // After a recreation the fragment manager already holds the fragment, so adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
            MessagesFragment fragment = new MessagesFragment();
            fragment.setType(getIntent().getIntExtra(EXTRA_MSG_TYPE, -1));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, fragment)
                    .commit();
        }
    }

    /**
     * The fragment's view exists once the activity has started; its title bar has no back arrow of
     * its own (it is a main tab too), so it is given one here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs the committed add now, so the fragment's view, and with it title_bar, is attached
        // before the lookup below.
        getSupportFragmentManager().executePendingTransactions();
        View titleBar = findViewById(R.id.title_bar);
        // The instanceof test also covers a missing view, where findViewById returns null.
        if (showBack && titleBar instanceof YmTitleBar) {
            ((YmTitleBar) titleBar).setLeftDrawable(R.drawable.icon_back);
        }
    }
}
