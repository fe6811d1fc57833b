/*
 * A comment input dialog anchored to the bottom of the screen, which shows itself and the keyboard
 * as soon as it is constructed. The constructor wires an EditText capped at 140 characters and a
 * send button. The button takes the reply target from the SendCommentParam and hands the text and
 * ids to CommendSendCallback.OnSendComment, while cancelling the dialog calls the callback's
 * cancel. The dialog sends nothing itself; all network work belongs to the callback.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.YMComment;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

public class DetailSendCommentDialog extends Dialog {

    private Context context;
    private EditText commentEdit;
    private TextView sendButton;
    private SendCommentParam commentParam;
    private final CommendSendCallback sendCallback;



    /**
     * OnSendComment receives the send button itself, the target user id, the text, the id of the
     * comment being answered and the product id; both ids are empty strings for a new top-level
     * comment.
     */
    public interface CommendSendCallback {
        public void OnSendComment(TextView free,String Touserid,String comment,String ComentId, String ProductID);
        public void cancel();
    }

    /**
     * 参数
     */
    public static class SendCommentParam {
        public String productId;    //产品ID
        public YMComment comment;   //信息
    }

    public DetailSendCommentDialog(Context context, int theme, SendCommentParam commentParam, CommendSendCallback sendCallback, int height) {
        super(context, theme);

        this.context = context;
        final SendCommentParam param=commentParam;
        final CommendSendCallback callback=sendCallback;
        View mainView = (View) RelativeLayout.inflate(context, R.layout.talking_input, null);
        this.setContentView(mainView);

        this.getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        this.setCanceledOnTouchOutside(true); // 外部点击取消
        // 设置宽度为屏宽、靠近屏幕底部。

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = DeviceInfoUtils.getScreenWidth(context); // 宽度
        // Height is taken as given by the caller, while width spans the whole screen.
        lp.height = height;

        this.getWindow().setAttributes(lp);
        // ADJUST_RESIZE keeps the input above the keyboard, and STATE_VISIBLE together with the
        // showSoftInput call below opens the keyboard right away.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); // 显示软键盘
        this.commentEdit = (EditText) mainView.findViewById(R.id.talking_edit);
        this.commentEdit.setFocusable(true);
        this.commentEdit.setFocusableInTouchMode(true);
        this.commentEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(commentEdit, 0);

        // Replying to a comment whose author is known shows a hint with that author's nickname;
        // any other case shows the generic hint that states the 140-character limit.
        if(commentParam != null && commentParam.comment != null && commentParam.comment.user != null) {
            this.commentEdit.setHint("回复" + commentParam.comment.user.nickname);
        } else {
            this.commentEdit.setHint("说点什么吧… 140个字以内");
        }

        this.sendButton = (TextView) mainView.findViewById(R.id.send_button);
        this.sendButton.setText(context.getString(R.string.send_comment));
        this.sendButton.setClickable(true);
        this.commentParam = commentParam;
        this.sendCallback = sendCallback;

        this.commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 超过140字时截断
                String coment = commentEdit.getText().toString();
                // Example: pasting 150 characters cuts the text to the first 140 and moves the
                // cursor to the end; setText re-enters this watcher, but the second pass sees 140
                // characters and changes nothing, so it does not loop.
                if (!TextUtils.isEmpty(coment)) {
                    if(coment.length()>140){
                        coment = coment.substring(0,140);
                        commentEdit.setText(coment);
                        commentEdit.setSelection(coment.length());
                    }
                }
                // The button is enabled after every edit, even when the text becomes empty.
                sendButton.setEnabled(true);
            }
        });

        // NoDoubleClickListener filters repeated taps, so one press sends once.
        sendButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String touserid = "";
                String commentId = "";

                // When replying, the target user id is taken from comment.user if it is present.
                if(param.comment!=null) {
                    if(param.comment.user!=null) {
                        touserid = param.comment.user.id;
                    }
                    // Example: for a comment with no user, touserid stays "" while commentId still
                    // takes that comment's id.
                    commentId = param.comment.id;
                }
                // The text is passed exactly as typed, not trimmed, so an empty string can reach
                // the callback.
                String comment = commentEdit.getText().toString();
                // 调用回调函数
                callback.OnSendComment(sendButton, touserid, comment, commentId, param.productId);
            }
        });

        // Fires on a back press or an outside touch, not on dismiss(), so closing through dismiss
        // does not call callback.cancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.cancel();
            }
        });

        // Display happens here, so callers should not call show() again.
        this.show();
    }

}
