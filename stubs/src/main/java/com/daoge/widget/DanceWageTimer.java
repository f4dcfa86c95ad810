/** Stand-in for the DanceWageTimer widget: counts the number shown in a TextView up from 0 to a
 * value over a time, with two decimals. */
package com.daoge.widget;

import java.text.DecimalFormat;

import android.os.CountDownTimer;
import android.widget.TextView;

public class DanceWageTimer extends CountDownTimer {

	/** At most this many steps, so a large value still counts up quickly. */
	private static final int MAX_STEPS = 30;

	private final long totalMillis;
	private final TextView target;
	private final float value;
	private final DecimalFormat fmt = new DecimalFormat("0.00");

	/** The time of a count up to value: one step of stepMillis per whole unit, at most MAX_STEPS steps. */
	public static long getTotalExecuteTime(float value, int stepMillis) {
		int steps = (int) Math.min(Math.abs(value), MAX_STEPS) + 1;
		return (long) steps * stepMillis;
	}

	public DanceWageTimer(long totalMillis, long intervalMillis, TextView target, float value) {
		super(totalMillis, intervalMillis);
		this.totalMillis = totalMillis;
		this.target = target;
		this.value = value;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		target.setText(fmt.format(value * (totalMillis - millisUntilFinished) / totalMillis));
	}

	@Override
	public void onFinish() {
		target.setText(fmt.format(value));
	}
}
