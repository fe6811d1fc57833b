/*
 * Singleton that records voice notes to a file and plays them back, switching playback between
 * loudspeaker and earpiece from the proximity sensor. setmContext must run first, because it
 * fetches the audio and sensor services the other methods use. For recording, showVoiceDialog sets
 * RECODE_STATE to RECORD_ING and startRecordAudio starts the recorder and a timer thread. That
 * thread polls every 200 ms and posts to ShowVolumeHandler, which refreshes the volume image or
 * runs the time-limit callback. For playback, startPlaying registers the sensor listener and
 * preparePlaying swaps the mask view for an animation once the player is ready. Each proximity
 * change restarts the same clip through startPlayingSensor with new routing.
 */
package com.bravero.ymctoc.utility.media;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravero.ymctoc.R;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.io.File;
import java.util.HashMap;

public class AudioAction {

	/**
	 * Limit in seconds, compared against recodeTime by the timer thread.
	 */
	public final static int MAX_TIME = 60;
	public final static int MIN_TIME = 1;
	
	/**
	 * Values held by RECODE_STATE.
	 */
	public static final int RECORD_NO = 0;
	public static final int RECORD_ING = 1;
	public static final int RECODE_ED = 2;
	
	/**
	 * Shared between the UI thread and RecordTimerThread, whose loop runs only while this is
	 * RECORD_ING.
	 */
	public int RECODE_STATE = 0;
	private Dialog dialog;
	private static int sampleRate = 8000;
	private Sensor proximitySensor;
	/**
	 * Elapsed recording seconds, reset when the timer thread starts and raised by 0.2 per 200 ms
	 * tick.
	 */
	public float recodeTime=0.0f;
	/**
	 * Latest raw max amplitude sampled by the timer thread; setDialogImage maps it to a volume
	 * picture.
	 */
	public double voiceValue=0.0;
	private ImageButton dialogImage;
	private Context context;
	private MediaRecorder mediaRecorder;
	private ShowVolumeHandler volumeHandler;
	public static final String TAG = AudioAction.class.getSimpleName();
	private boolean playing=false;
	public String outputFile;
	private MediaPlayer mediaPlayer;
	SensorManager sensorManager; // 传感器管理器
	/**
	 * Views of the clip now playing, under the keys "old_voice_anim_ing" and
	 * "old_voice_anim_mask"; filled only once that clip is prepared.
	 */
	HashMap<String, WebImageView> viewMap=new HashMap<String, WebImageView>();
	/**
	 * Identify the current clip so a sensor-driven restart can replay it.
	 */
	private int playingPosition;
	private String playingPath;
	private int maxVolume;
	/**
	 * Music volume captured when the sensor listener is registered, restored in stopPlayingSensor.
	 */
	private int originalVolume;
	private long lastSensorTime;
	/**
	 * First proximity reading after startPlaying, used as the baseline for the speaker or earpiece
	 * choice.
	 */
	private float proximityValue;
	private boolean awaitingFirstSensorValue=false;
	private static AudioAction instance;

	public IBlankScreen blankScreen;
	public interface IBlankScreen {
		public void setBlankScreen(boolean isOpen);
	}

	private AudioManager audioManager;
	/**
	 * On transient or permanent focus loss it only gives the focus up; playback and recording
	 * carry on.
	 */
	AudioManager.OnAudioFocusChangeListener afChangeListener=new OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				audioManager.abandonAudioFocus(afChangeListener);
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				audioManager.abandonAudioFocus(afChangeListener);
				break;
			}
		}
	};

	/**
	 * Run on the handler's thread when the timer reaches MAX_TIME.
	 */
	private DelayCallback pendingCallback;

	public interface DelayCallback {
		public void delayCallback();
	}

	private AudioAction() { }
	
	public static synchronized AudioAction getInstance() {
		if (AudioAction.instance == null) {	    	
			if (AudioAction.instance == null) {
				AudioAction.instance = new AudioAction();
			}
	    }
	    return AudioAction.instance;
	}
	
	/**
	 * Must run before playback or cancelRecording, which call audioManager without a null check; a
	 * null blankScreen turns off the screen toggling.
	 */
	public void setmContext(Context mContext,IBlankScreen blankScreen){
		this.blankScreen=blankScreen;
		this.context = mContext;
		
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// 距离感应器
		proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	/**
	 * Tapping the clip that is already playing stops it and starts nothing. A new clip starts only
	 * if both its path and its position differ from the current ones.
	 */
	public void startPlaying(int position, WebImageView mask,
			WebImageView view, String path) {
		// Makes the next proximity reading the new baseline.
		awaitingFirstSensorValue = true;
		if (!playing) {
			registerSensorListener();
			preparePlaying(position, mask, view, path);
		} else {
			if (mediaPlayer.isPlaying()){
				WebImageView playView = viewMap.get("old_voice_anim_ing");
				WebImageView maskView = viewMap.get("old_voice_anim_mask");
				if (playView!=null){
					AnimationDrawable anim = (AnimationDrawable) playView
							.getBackground();
					anim.stop();
					playView.setVisibility(View.GONE);
					maskView.setVisibility(WebImageView.VISIBLE);
				}
				stopPlaying();
			}
			if (!playingPath.equals(path) && playingPosition != position) {
				stopPlaying();
				registerSensorListener();
				preparePlaying(position, mask, view, path);
			}
		}
	}
	
	/**
	 * Creates a fresh player for the path and prepares it asynchronously; the listeners start and
	 * stop the view animation around playback.
	 */
	private void preparePlaying(final int position,
			final WebImageView maskView, final WebImageView animView,
			final String path) {
		// Until this clip is prepared, setOpenSpeaker finds no views and so does not restart
		// anything.
		this.viewMap.clear();
		this.playing = true;
		playingPosition = position;
		playingPath = path;
		// A zero time lets the first sensor event after preparing act on the speaker choice.
		this.lastSensorTime = 0;
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Hide the static mask and run the animation, keeping both views so a later
					// stop can reverse the swap.
					maskView.setVisibility(WebImageView.GONE);
					animView.setVisibility(WebImageView.VISIBLE);
					AnimationDrawable anim = (AnimationDrawable) animView
							.getBackground();
					anim.start();
					viewMap.put("old_voice_anim_ing", animView);
					viewMap.put("old_voice_anim_mask", maskView);
					// 请求音频焦点
                    audioManager.requestAudioFocus(afChangeListener, 
		                    // Use the music stream.
		                    AudioManager.STREAM_MUSIC,
		                    // Request transient focus.
		                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releases the player and sensor, then puts the mask back in place of the
					// animation.
					stopPlaying();
					AnimationDrawable anim = (AnimationDrawable) animView
							.getBackground();
					anim.stop();
					animView.setVisibility(WebImageView.GONE);
					maskView.setVisibility(WebImageView.VISIBLE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// A path that fails to load is released and the file at that path is deleted.
			stopPlaying();
			File file = new File(path);
			file.delete();
		}
	}
	
	/**
	 * Volumes are read before any routing change, so originalVolume is the user's own level.
	 */
	private void registerSensorListener() {
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		originalVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		sensorManager.registerListener(sensorListener, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);

	}
	//开始录音
	public void startRecordAudio(DelayCallback pendingCallback) {
		this.pendingCallback = pendingCallback;
		// The handler binds to the looper of the thread that first calls this method.
		if (volumeHandler == null)
			volumeHandler = new ShowVolumeHandler();
		startRecording();
		RecordTimerThread recordTimerThread = new RecordTimerThread();
		if (audioManager!=null){
			// 请求音频焦点
            audioManager.requestAudioFocus(afChangeListener, 
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
		
		recordTimerThread.start();
	}
	
	/**
	 * Each call picks a new output file. The recorder is configured only when null, and stop and
	 * cancel release it and set it to null.
	 */
	private void startRecording() {
		File file = AudioUtils.generateAudioFilePath();
		outputFile=file.getAbsolutePath();
		if (null == mediaRecorder) {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// AMR narrowband encodes at 8 kHz.
			mediaRecorder.setAudioSamplingRate(sampleRate);// 8000
			mediaRecorder.setOutputFile(outputFile);
		}
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			// Failures are only logged; RECODE_STATE is left unchanged.
			e.printStackTrace();
		}
	}
	
	/**
	 * Full teardown: releases focus, the player and the sensor listener, restores normal mode and
	 * lights the screen. Does nothing if no player exists.
	 */
	public void stopPlaying() {
		if (mediaPlayer != null) {
			audioManager.abandonAudioFocus(afChangeListener);
			stopPlayingSensor();
			sensorManager.unregisterListener(sensorListener);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			if (blankScreen != null) {
				blankScreen.setBlankScreen(false);
			}
		}
	}
	
	/**
	 * Releases the player and restores the volume but leaves the sensor registered, so a routing
	 * switch can restart playback.
	 */
	public void stopPlayingSensor() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
			this.playing = false;
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					originalVolume, 0);
		}
	}
	
	//结束录音操作
	public void stopRecording() {
		if(this.dialog!=null&&this.dialog.isShowing()){
			this.dialog.dismiss();
			this.dialog=null;
		}
		this.RECODE_STATE = RECODE_ED;
		
		try {
			if (mediaRecorder != null) {
				try {
					// MediaRecorder.stop throws RuntimeException when stopped too soon after
					// start; the recorder is still released.
					mediaRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mediaRecorder.release();
				mediaRecorder = null;
				voiceValue = 0.0;
			}
			
			if(audioManager!=null){
				// 释放音频焦点
	            audioManager.abandonAudioFocus(afChangeListener);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//取消录音
	public void cancelRecording() {
		if(this.dialog!=null&&this.dialog.isShowing()){
			this.dialog.dismiss();
			this.dialog=null;
		}
		this.RECODE_STATE = RECODE_ED;
		
		try {
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mediaRecorder.release();
				mediaRecorder = null;
				File file=new File(this.outputFile);
				file.delete();
			}
			

			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		
		// 释放音频焦点
        audioManager.abandonAudioFocus(afChangeListener);
	}
	
	/**
	 * getMaxAmplitude reports the peak since its previous call, so every call also resets that
	 * peak.
	 */
	public double getAmplitude() {
		if (mediaRecorder != null) {
			return mediaRecorder.getMaxAmplitude();
		}
		return 0.0;
	}
	
	public double getAmplitudeE() {
		if (mediaRecorder != null) {
			return mediaRecorder.getMaxAmplitude()/2700.0;
		}
		return 0.0;
	}
	
	
	/**
	 * Runs until RECODE_STATE leaves RECORD_ING. After about 300 ticks of 0.2 s, recodeTime
	 * reaches 60 and the thread sends message 16; the continue then ends the loop because the
	 * state is now RECODE_ED.
	 */
	private class RecordTimerThread extends Thread{
		public void run(){
			recodeTime=0.0f;
			while(AudioAction.this.RECODE_STATE==RECORD_ING)	{
				if (recodeTime >= MAX_TIME) {
					AudioAction.this.RECODE_STATE = AudioAction.RECODE_ED;
					volumeHandler.sendEmptyMessage(16);
					continue;
				}
				try {
					Thread.sleep(200);
					recodeTime += 0.2;
					// Volume is sampled only while the recording dialog's image exists, so the
					// cancel dialog gets no updates.
					if (AudioAction.this.RECODE_STATE == RECORD_ING && AudioAction.this.dialogImage != null) {
						voiceValue = getAmplitude();
						volumeHandler.sendEmptyMessage(17);
					}
				} catch(InterruptedException e){
					e.printStackTrace();
				}
				
			}		
		}
	}
	
	//录音时显示Dialog
	public void showVoiceDialog(Context context) {
		RECODE_STATE=AudioAction.RECORD_ING;
		if(this.dialog!=null && this.dialog.isShowing()){
			this.dialog.dismiss();
		}
		this.dialog=new Dialog(context,R.style.RecordDialogStyle);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.talk_layout);
		this.dialogImage=(ImageButton)dialog.findViewById(R.id.talk_logo);
		dialog.show();
	}
	//提示超过60秒的Toast
	public void showTimeLongToast(Context context){
		Toast toast=new Toast(context);
		LinearLayout ll=new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(20, 20, 20, 20);

		ImageView image=new ImageView(context);
		image.setImageResource(R.drawable.icon_talk_record_no);	
		
		TextView tv=new TextView(context);
		tv.setText("时间不能超过60秒");
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(0, 10, 0, 0);
		ll.addView(tv);
		
		ll.setGravity(Gravity.CENTER);
		ll.setBackgroundResource(R.drawable.record_bg);
		
		toast.setView(ll);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	//显示预备取消Dialog
	public void showReleaseDialog(Context context) {
		if(this.dialog!=null&&this.dialog.isShowing()){
			this.dialog.dismiss();
			this.dialogImage=null;
			this.dialog=null;
		}
		this.dialog=new Dialog(context,R.style.RecordDialogStyle);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.talk_layout_release);
		dialog.show();
	}
	//录音时间不够显示
	public void showWarnToast(Context context){
		cancelRecording();
		Toast toast=new Toast(context);
		LinearLayout ll=new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(20, 20, 20, 20);

		ImageView image=new ImageView(context);
		image.setImageResource(R.drawable.icon_talk_record_no);	
		
		TextView tv=new TextView(context);
		tv.setText("时间太短   录音失败");
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(0, 10, 0, 0);
		
		
		ll.addView(image);
		ll.setGravity(Gravity.CENTER);
	
		toast.setView(ll);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
	}
	
	/**
	 * Picks one of six images in bands of 1200; for example a voiceValue of 3000 shows
	 * record_animate_03.
	 */
	public void setDialogImage(){
		if(dialogImage==null){
			return;
		}
		if (voiceValue<1200.0){
			dialogImage.setImageResource(R.drawable.record_animate_01);
		}else if(voiceValue>1200.0 && voiceValue<2400.0){
			dialogImage.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue>2400.0 && voiceValue<3600.0){
			dialogImage.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue>3600.0 && voiceValue<4800.0){
			dialogImage.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue>4800.0 && voiceValue<6000.0){
			dialogImage.setImageResource(R.drawable.record_animate_05);
		} else if (voiceValue>6000.0 && voiceValue<7200.0){
			dialogImage.setImageResource(R.drawable.record_animate_06);
		} else if (voiceValue>7200.0){
			dialogImage.setImageResource(R.drawable.record_animate_06);
		}
	}

	private double smoothedAmplitude = 0;
	public double getAmplitudeEMA() {
		double amp = getAmplitudeE();
		// Moving average weighting the new sample 0.6; from 0 with two samples of 1.0 it gives 0.6
		// and then 0.84.
		smoothedAmplitude = 0.6 * amp + (1-0.6) * smoothedAmplitude;
		return smoothedAmplitude;
	}
	
	/**
	 * Message 16 means the time limit was reached and 17 requests a volume image refresh.
	 */
	public class ShowVolumeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 16:
				if (pendingCallback!=null)
					pendingCallback.delayCallback();
				break;
			case 17:
				setDialogImage();
				break;
			}
		}
	}

	SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				if (awaitingFirstSensorValue){
					awaitingFirstSensorValue = false;
					proximityValue = event.values[0];
				}
				float value = event.values[0];
				long currentTime = System.currentTimeMillis();
				// lastSensorTime is updated on every event, so a decision is made only when the
				// gap since the previous event counts as at least one second.
				long seconds = DateTimeUtils.getSeconds(currentTime, lastSensorTime);
				if (seconds >= 1) {
					// With a near baseline, speaker means the reading still equals the baseline.
					// Otherwise speaker means the reading is at maximum range. For example, with a
					// baseline of 5.0 equal to max range, a reading of 0 selects the earpiece.
					if (proximityValue < proximitySensor.getMaximumRange()) {
						if (value == proximityValue) {
							setOpenSpeaker(true);
						} else {
							setOpenSpeaker(false);
						}
					} else {
						if (value == proximitySensor.getMaximumRange()) {
							setOpenSpeaker(true);
						} else {
							setOpenSpeaker(false);
						}
					}
				}
				lastSensorTime = currentTime;
			}
		}
	};
	
	// 设置扬声器 
	public void setOpenSpeaker(boolean setSpeaker) {			
		if (blankScreen!=null)
			blankScreen.setBlankScreen(!setSpeaker);
		
		if (setSpeaker){   //扬声器播放
			if (viewMap.get("old_voice_anim_mask") != null )
				startPlayingSensor(playingPosition,viewMap.get("old_voice_anim_mask"),viewMap.get("old_voice_anim_ing"),playingPath,true);
		}else{
			if (viewMap.get("old_voice_anim_mask") != null )
				startPlayingSensor(playingPosition,viewMap.get("old_voice_anim_mask"),viewMap.get("old_voice_anim_ing"),playingPath,false);
		}
	}
	
	/**
	 * Stops a running clip, sets the routing, then prepares the same path again, so playback
	 * restarts from the beginning. Speaker uses normal mode at full volume; earpiece uses in-call
	 * mode at five steps below maximum.
	 */
	public void startPlayingSensor(final int position,
			final WebImageView maskView, final WebImageView animView,
			final String path,boolean setSpeaker) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			stopPlayingSensor();
		}
		if (setSpeaker) {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		}else{			
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume-5, 0);
		}
		
		preparePlaying(position, maskView, animView, path);
	}
}
