/*
 * Offers four ways to invite friends. The contacts and Weibo options open other screens through
 * UiNavigation; WeChat and QQ shares are sent from here. The view fields are bound by
 * Injector.inject from their @From ids, which has to run after setContentView and before any
 * listener is set. Both shares use the invite_friend_content text formatted with the logged-in
 * user's name, the invite title and the download link.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.utility.thirdparty.qq.QQUtility;
import com.bravero.ymsdk.utility.thirdparty.wx.WXSendParam;
import com.bravero.ymsdk.utility.thirdparty.wx.WXUtility;

public class InviteFriendListActivity extends BaseActivity implements View.OnClickListener
{
    @From(R.id.invite_titlebar)
    private YmTitleBar titleBar;

    @From(R.id.text_view_find_friend_contact)
    private TextView contactView;

    @From(R.id.text_view_find_friend_sina_weibo)
    private TextView weiboView;

    @From(R.id.text_view_find_friend_weixin)
    private TextView weixinView;

    @From(R.id.text_view_find_friend_qq)
    private TextView qqView;

    private void setClickListeners() {
        contactView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        weixinView.setOnClickListener(this);
        qqView.setOnClickListener(this);
    }

    private void initTitleBar() {
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                InviteFriendListActivity.this.finish();
            }
        });

        showRightMore(titleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_friend);
        // Binds the @From fields from the layout just set; initTitleBar and setClickListeners
        // below rely on them.
        Injector.inject(this);

        initTitleBar();
        setClickListeners();

        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v)
    {
        // One handler serves all four views, branching on the id of the clicked view.
        switch(v.getId())
        {
            case R.id.text_view_find_friend_contact:
                UiNavigation.startInviteContactFriend(this);
                break;
            case R.id.text_view_find_friend_sina_weibo:
                UiNavigation.startInviteWeiboFriend(this);
                break;
            case R.id.text_view_find_friend_weixin:
                shareToWeixin();
                break;
            case R.id.text_view_find_friend_qq:
                shareToQQ();
                break;
        }
    }

    private void shareToWeixin() {
        // invite_friend_content is used as a format string, with the current user name as its
        // argument.
        String content = String.format(getString(R.string.invite_friend_content), LoginUserManager.getInstance().getCurrentUserName());
        // The WeChat message carries the launcher icon decoded as a bitmap, the invite title and
        // the download page URL.
        WXSendParam param = new WXSendParam.Builder(3, content, false)
                .bitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .title(getString(R.string.invite_friend_title))
                .webUrl(getResources().getString(R.string.url_download))
                .build();

        WXUtility.getInstance().sendMessage(this, param);
    }

    private void shareToQQ() {
        String content = String.format(getString(R.string.invite_friend_content), LoginUserManager.getInstance().getCurrentUserName());
        // QQ takes the icon as a URL string resource instead of a bitmap, plus the app name. The
        // listener shows a toast on success or error and does nothing on cancel.
        QQUtility.getInstance().shareToQQ(this,
                getString(R.string.invite_friend_title),
                content,
                getResources().getString(R.string.url_download),
                getString(R.string.url_icon),
                getString(R.string.app_name),
                new IUiListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete(Object response) {
                        showToast(R.string.invite_friends_invited_success_no_arg);
                    }

                    @Override
                    public void onError(UiError error) {
                        // Shows the error text that QQ returned, not a fixed string resource.
                        showToast(error.errorMessage);
                    }
                });
    }

}
