/*
 * Shows a contact page whose title bar has a back button and a "more" button, and whose message
 * link opens a private chat. Tapping the message text builds a User with a fixed id and a nickname
 * taken from string resources, then passes it to PrivateMsgTalkingActivity.startActivity.
 */
package com.bravero.ymctoc.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;

public class ContactBraveroActivity extends BaseActivity {

    private YmTitleBar titleBar;

    private void initTitleBar() {
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setBackgroundResource(R.color.white);
        showRightMore(titleBar);
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setRightVisible(View.VISIBLE);
        titleBar.setRightDrawable(R.drawable.title_bar_more_black);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_contact_bravero);

        // Runs after setContentView, so findViewById can find the title bar.
        initTitleBar();
        TextView contactMsgTV = (TextView)findViewById(R.id.contact_message);
        contactMsgTV.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Only id and nickname are filled in; the other User fields keep their defaults.
                BaseUser user = new User();
                user.id = "704833";
                user.nickname = getResources().getString(R.string.contact_account_value);
                PrivateMsgTalkingActivity.startActivity(ContactBraveroActivity.this, user);
            }
        });
    }
}
