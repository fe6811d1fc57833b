/*
 * Button that drives the shared AudioAction from touch gestures. Pressing shows the recording
 * dialog and starts recording. Dragging more than one button height above it switches to the
 * cancel prompt. Releasing then cancels, rejects takes under one second, or finishes and passes
 * the file to the hosting activity.
 */
package com.bravero.ymctoc.utility.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.activity.PermuteTalkActivity;
import com.bravero.ymctoc.ui.activity.PrivateMsgTalkingActivity;

public class AudioRecordButton extends Button {

	/**
	 * True while the finger is in the cancel zone above the button.
	 */
	private boolean isCancelState;
	private AudioAction audioAction;
	/**
	 * Copied from AudioAction when a recording finishes.
	 */
	public String outputFile;
	public float recodeTime=0.0f;

	public AudioRecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AudioRecordButton(Context context) {
		super(context);
	}
	
	/**
	 * Only the two known activity types are told to upload; other hosting contexts get nothing.
	 */
	private void finishRecording()
    {
		audioAction.stopRecording();
		recodeTime=audioAction.recodeTime;
		outputFile=audioAction.outputFile;
		// 录制完成，告诉activity,录制完成
		if (outputFile != null) {
			if(this.getContext() instanceof PrivateMsgTalkingActivity){
				((PrivateMsgTalkingActivity)(this.getContext())).upLoadingAudio();
			}else if(this.getContext() instanceof PermuteTalkActivity){
				((PermuteTalkActivity)(this.getContext())).upLoadingAudio();
			}
		}
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		audioAction = AudioAction.getInstance();
		// Runs on every touch event and sets the singleton's blankScreen to null, replacing any
		// callback a playback caller installed.
		audioAction.setmContext(AudioRecordButton.this.getContext(),null);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (audioAction.RECODE_STATE != AudioAction.RECORD_ING) {
				audioAction.showVoiceDialog(AudioRecordButton.this.getContext());
				AudioRecordButton.this
						.setBackgroundResource(R.drawable.btn_talk_record_normal);
			}
			// The callback fires when the 60-second limit ends the recording, finishing it without
			// waiting for release.
			audioAction.startRecordAudio(new AudioAction.DelayCallback() {
				@Override
				public void delayCallback() {
					AudioRecordButton.this.setBackgroundResource(R.drawable.btn_talk_record_press);
					audioAction.showTimeLongToast(AudioRecordButton.this.getContext());
					finishRecording();
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			// getY is relative to the button's top; with a height of 100, y = -150 enters the
			// cancel zone and any positive y leaves it.
			if (ev.getY() < -getHeight() && !isCancelState) {
				isCancelState = true;
				audioAction.showReleaseDialog(AudioRecordButton.this.getContext());
			} else if (ev.getY() > 0 && isCancelState) {
				isCancelState = false;
				audioAction.showVoiceDialog(AudioRecordButton.this.getContext());
			}

			break;
		case MotionEvent.ACTION_UP:

			if (isCancelState) {
				isCancelState = false;
				AudioAction.getInstance().cancelRecording();
				AudioRecordButton.this
						.setBackgroundResource(R.drawable.btn_talk_record_press);
			} else if (audioAction.RECODE_STATE == AudioAction.RECORD_ING) {
				if (audioAction.recodeTime < 1.0f) {
					audioAction.showWarnToast(AudioRecordButton.this.getContext());
					AudioRecordButton.this
							.setBackgroundResource(R.drawable.btn_talk_record_press);
				} else {// 正常录制结束
					AudioRecordButton.this
							.setBackgroundResource(R.drawable.btn_talk_record_press);
					finishRecording();
				}
			}

			break;

		}
		// Consuming every event keeps MOVE and UP events coming to this button.
		return true;
	}

}
