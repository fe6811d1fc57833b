/*
 * A countdown that reports the time left once per second as zero-padded hour, minute and second
 * strings through OnCountDownListener, and reports "00","00","00" followed by a finished callback
 * at the end. The listener must be set before start() is called, because ticks and the finish call
 * are dropped while it is null.
 */
package com.bravero.ymctoc.utility;

import android.os.CountDownTimer;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DiscountCountDownTimer extends CountDownTimer {

	private OnCountDownListener countDownListener;

	public DiscountCountDownTimer(int totalTime) {
		// The total is in seconds, and its absolute value is used, so -90 counts down 90 seconds.
		super(Math.abs(totalTime) * 1000L, 1000L);
	}

	@Override
	public void onFinish() {
		if (countDownListener == null) {
			return;
		}
		countDownListener.onCountDown("00", "00", "00");
		countDownListener.onCountDownFinished();
	}

	@Override
	public void onTick(long restTime) {
		if (countDownListener != null) {
			SimpleDateFormat res = new SimpleDateFormat("HH:mm:ss");
			// Formatting in GMT+00:00 makes the millisecond count read as a duration with no zone
			// offset.
			res.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			String convert = res.format(restTime);
			String[] obj = convert.split(":");
			// The hour comes from integer division rather than the formatted "HH", so durations of
			// 24 hours or more do not wrap. For example, 90061000 ms formats as "01:01:01", but
			// the hour is 25, giving "25","01","01".
			String hour = String.format("%02d", restTime / (1000 * 60 * 60));
			countDownListener.onCountDown(hour, obj[1], obj[2]);
		}
	}

	public void setOnCountDownListener(OnCountDownListener listener) {
		countDownListener = listener;
	}

	public interface OnCountDownListener {
		public void onCountDown(String hour, String minute, String second);

		public void onCountDownFinished();
	}

}
