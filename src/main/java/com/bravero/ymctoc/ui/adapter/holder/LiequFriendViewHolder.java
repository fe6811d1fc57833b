/*
 * Holds the views of one friend row and sets their content from a BaseUser and the login state.
 * The public view fields are not assigned in this class, so the caller must fill them before
 * calling setClickListener, showFollowContent or showGeneralContent. showFollowContent picks the
 * follow controls from the logged-in user id and the user's follow flags, and showGeneralContent
 * fills the name, nickname and avatar.
 */
package com.bravero.ymctoc.ui.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

public class LiequFriendViewHolder implements View.OnClickListener{



    /**
     * Selects how follow state is shown: AllButton passes it to setFollowState, while ButtonText
     * uses the follow button or a status text.
     */
    public enum ShowButtonStatus{
        AllButton,
        ButtonText,
    }
    public RelativeLayout contentRelativeLayout;
    public LinearLayout sectionLinearLayout;
    public TextView sectionTextView;
    public ImageView userstatusImageView;
    public View topLine;
    public WebImageView headImageView;
    public TextView nameTextView;
    public TextView nickNameTextView;
    public ImageView privatemessageImageView;
    public Button addfollowButton;
    public Button addfollowedButton;
    public TextView followStatusTextView;
    private LiequFriendsViewHolderListener viewHolderListener;
    private BaseUser user;
    private Activity activity;

    private boolean aliasAsNickname;

    private int pendingViewId;

    /**
     * Only the private-message image id is handled; clicks on the two follow buttons, which are
     * also wired to this listener, match no case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_recommendfriend_privatemessage_imageView:
                requireLogin();
                break;
        }
    }

    public LiequFriendViewHolder(BaseUser user , Activity activity) {

        this.user = user;
        this.activity = activity;
    }

    public void setAliasAsNickname(boolean aliasAsNickname) {
        this.aliasAsNickname = aliasAsNickname;
    }

    /**
     * When no user is logged in, records the clicked view id in pendingViewId; when a user is
     * logged in, nothing happens here.
     */
    private void requireLogin(){
        if (!LoginUserManager.getInstance().isLogin()){
            pendingViewId = R.id.register_recommendfriend_privatemessage_imageView;
        }
    }

    /**
     * Each view is null-checked, so a row layout may leave out any of the three.
     */
    public void setClickListener(){
        if(privatemessageImageView!=null){
            privatemessageImageView.setOnClickListener(this);
        }
        if(addfollowButton!=null){
            addfollowButton.setOnClickListener(this);
        }
        if(addfollowedButton!=null){
            addfollowedButton.setOnClickListener(this);
        }
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    /**
     * Handles three cases: no logged-in user, the row showing the logged-in user, and any other
     * user. In the first two, the follow controls are hidden; INVISIBLE keeps the button's space
     * in the layout while GONE removes the second button.
     */
    public void showFollowContent(ShowButtonStatus buttonStatus){
        String userID = LoginUserManager.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(userID)) {
            addfollowButton.setVisibility(View.INVISIBLE);
            addfollowedButton.setVisibility(View.GONE);
            followStatusTextView.setVisibility(View.INVISIBLE);
        }
        else if (userID != null && userID.equals(user.id)){
            addfollowButton.setVisibility(View.INVISIBLE);
            addfollowedButton.setVisibility(View.GONE);
            if(followStatusTextView!=null)
                followStatusTextView.setVisibility(View.INVISIBLE);
        }
        else {
            // Both of the first two conditions reduce to isFollowedByMe, so AllButton passes true
            // when the logged-in user follows this user and false otherwise.
            if(buttonStatus==ShowButtonStatus.AllButton){
                if(user.isFollowedByMe && user.isFollowedByMe && user.isFollowingMe && user.isFollowingMe){
                    setFollowState(true);
                }else if(user.isFollowedByMe && user.isFollowedByMe){
                    setFollowState(true);
                }else{
                    setFollowState(false);
                }

            }
            else if (buttonStatus==ShowButtonStatus.ButtonText){
                // Mutual follow shows the follow_eachother text, one-way follow by the logged-in
                // user shows followed, and otherwise the follow button is shown labeled follow.
                addfollowedButton.setVisibility(View.GONE);
                if(user.isFollowedByMe && user.isFollowingMe){
                    addfollowButton.setVisibility(View.INVISIBLE);
                    followStatusTextView.setVisibility(View.VISIBLE);
                    followStatusTextView.setText(activity.getString(R.string.follow_eachother));
                }else if(user.isFollowedByMe ){
                    addfollowButton.setVisibility(View.INVISIBLE);
                    followStatusTextView.setVisibility(View.VISIBLE);
                    followStatusTextView.setText(activity.getString(R.string.followed));
                }
                else{
                    addfollowButton.setVisibility(View.VISIBLE);
                    followStatusTextView.setVisibility(View.INVISIBLE);
                    addfollowButton.setText(activity.getString(R.string.follow));
                }
            }
        }
    }

    private void setFollowState(boolean followingMe){
    }

    /**
     * With aliasAsNickname set, the nickname view shows user.name, so both text views show the
     * same value.
     */
    public void showGeneralContent(){
        if(aliasAsNickname){
            nickNameTextView.setText(user.name);
        }else {
            nickNameTextView.setText(user.nickname);
        }

        nameTextView.setText(user.name);
        userstatusImageView.setImageResource(R.drawable.default_avatar_200px);
        // user.avatar must be non-null; the avatar is drawn as a circle with default_avatar_200px
        // as the placeholder.
        headImageView.setImageUrl(user.avatar.getImageUrl(), R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
    }

    public void setViewHolderListener(LiequFriendsViewHolderListener viewHolderListener) {
        this.viewHolderListener = viewHolderListener;
    }

    /**
     * Callback the owner can register through setViewHolderListener to be asked to refresh the
     * row.
     */
    public interface LiequFriendsViewHolderListener{
        void onRefreshView();
    }

}
