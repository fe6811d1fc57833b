/*
 * Builds the chat input bar in code. The text field and the hold-to-talk button share one slot,
 * and only one of them is visible at a time. The voice switch toggles voiceMode through
 * setVoiceMode. Both setVoiceMode and the text watcher call updateButtons, which shows send only
 * when the field has text outside voice mode, and shows the picture button otherwise. setErrorCode
 * turns the whole bar off or on, and the getters hand out the child views so screens can attach
 * their own handlers.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.utility.InputMethodUtils;
import com.bravero.ymctoc.utility.media.AudioRecordButton;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

/**
 * The input bar of a chat: a voice/keyboard switch, the text field (or in voice mode the
 * hold-to-talk button), the picture button and the send button. The send button shows while
 * there is text, the picture button while there is none. The screens set the click handling of
 * the send and picture buttons themselves.
 */
public class TalkingInput extends LinearLayout {

    private ImageView mVoiceSwitchTxt;
    private EditText mTalkingTxt;
    private AudioRecordButton mAudioRecordButton;
    private ImageView mTalkingPic;
    private TextView mSendButton;
    /**
     * True while the hold-to-talk button replaces the text field; it starts false.
     */
    private boolean voiceMode;

    public TalkingInput(Context context) {
        super(context);
        init();
    }

    public TalkingInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 6dp padding of the bar, also used for the gaps around the field and inside the send
        // button.
        int padding = DeviceInfoUtils.dip2px(context, 6);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.WHITE);
        int iconSize = DeviceInfoUtils.dip2px(context, 32);

        mVoiceSwitchTxt = new ImageView(context);
        mVoiceSwitchTxt.setImageResource(R.drawable.icon_talk_record_no);
        addView(mVoiceSwitchTxt, new LayoutParams(iconSize, iconSize));

        // Width 0 with weight 1 gives the field all the width the icons and send button leave
        // over.
        LayoutParams inputParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        inputParams.leftMargin = padding;
        inputParams.rightMargin = padding;
        mTalkingTxt = new EditText(context);
        mTalkingTxt.setHint(R.string.talking_input_hint);
        // The field grows to at most four lines.
        mTalkingTxt.setMaxLines(4);
        addView(mTalkingTxt, inputParams);

        mAudioRecordButton = new AudioRecordButton(context);
        mAudioRecordButton.setText("按住 说话");
        mAudioRecordButton.setBackgroundResource(R.drawable.btn_talk_record_press);
        // Hidden at first, because the bar opens in text mode.
        mAudioRecordButton.setVisibility(View.GONE);
        // A copy of the field's params, so the button fills the same slot when shown.
        addView(mAudioRecordButton, new LayoutParams(inputParams));

        mTalkingPic = new ImageView(context);
        mTalkingPic.setImageResource(R.drawable.add_pic_selector);
        addView(mTalkingPic, new LayoutParams(iconSize, iconSize));

        mSendButton = new TextView(context);
        mSendButton.setText("发送");
        mSendButton.setGravity(Gravity.CENTER);
        mSendButton.setTextColor(Color.WHITE);
        mSendButton.setBackgroundResource(R.drawable.btn_red_selector);
        mSendButton.setPadding(padding * 2, padding, padding * 2, padding);
        // Hidden at first because the field starts empty; the picture button shows instead.
        mSendButton.setVisibility(View.GONE);
        addView(mSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mVoiceSwitchTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode.
                setVoiceMode(!voiceMode);
            }
        });
        mTalkingTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText("") in setErrorCode, so the buttons
                // always follow the text.
                updateButtons();
            }
        });
    }

    /**
     * Voice mode shows the hold-to-talk button in place of the text field and hides the keyboard.
     */
    private void setVoiceMode(boolean voice) {
        voiceMode = voice;
        if (voice) {
            // Hides the keyboard before the field goes away, using the field's window token.
            InputMethodUtils.hideSoftInputMethod(getContext(), mTalkingTxt.getWindowToken());
            mTalkingTxt.setVisibility(View.GONE);
            mAudioRecordButton.setVisibility(View.VISIBLE);
            mVoiceSwitchTxt.setImageResource(R.drawable.icon_keyboard);
        } else {
            mAudioRecordButton.setVisibility(View.GONE);
            mTalkingTxt.setVisibility(View.VISIBLE);
            mTalkingTxt.requestFocus();
            mVoiceSwitchTxt.setImageResource(R.drawable.icon_talk_record_no);
        }
        // In voice mode hasText is false, so the picture button shows even if the field still
        // holds text.
        updateButtons();
    }

    private void updateButtons() {
        // Example: "hi" in text mode shows send and hides the picture button; the same text in
        // voice mode shows the picture button.
        boolean hasText = !voiceMode && !TextUtils.isEmpty(mTalkingTxt.getText());
        mSendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        mTalkingPic.setVisibility(hasText ? View.GONE : View.VISIBLE);
    }

    /**
     * The error code of the last conversation load: a user who is blocked by the other side
     * (SysConstant.ERROR_CODE_USER_BLOCK) can neither type, talk nor send; any other code enables
     * the bar again.
     */
    public void setErrorCode(int errorCode) {
        boolean blocked = errorCode == SysConstant.ERROR_CODE_USER_BLOCK;
        if (blocked) {
            // Leaves voice mode first, so the field is the visible control and shows the blocked
            // hint.
            setVoiceMode(false);
            // Clearing the text also triggers updateButtons through the watcher, which hides send.
            mTalkingTxt.setText("");
            mTalkingTxt.setHint(R.string.blocked_by_others);
        } else {
            mTalkingTxt.setHint(R.string.talking_input_hint);
        }
        // Disabled views ignore clicks and typing.
        mTalkingTxt.setEnabled(!blocked);
        mVoiceSwitchTxt.setEnabled(!blocked);
        mAudioRecordButton.setEnabled(!blocked);
        mTalkingPic.setEnabled(!blocked);
        mSendButton.setEnabled(!blocked);
    }

    /**
     * The getters return the live child views. A click listener set on one replaces any set here;
     * for example, a new listener on the voice switch replaces the mode toggle.
     */
    public ImageView getmVoiceSwitchTxt() {
        return mVoiceSwitchTxt;
    }

    public EditText getmTalkingTxt() {
        return mTalkingTxt;
    }

    public AudioRecordButton getmAudioRecordButton() {
        return mAudioRecordButton;
    }

    public ImageView getmTalkingPic() {
        return mTalkingPic;
    }

    public TextView getmSendButton() {
        return mSendButton;
    }
}
