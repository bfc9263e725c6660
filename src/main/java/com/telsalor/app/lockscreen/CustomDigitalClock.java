/*
 * Shows the time in the device's time format and reposts itself about once a second while attached
 * to a window; detaching clears the flag and removes any queued tick, so the loop stops.
 */
package com.telsalor.app.lockscreen;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TextView;

/**
 * Shows the current time, kept current while attached to a window.
 */
public class CustomDigitalClock extends TextView {

	private boolean ticking;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (!ticking)
				return;
			setText(DateFormat.getTimeFormat(getContext()).format(System.currentTimeMillis()));
			// Waits until the next whole second: at a time ending in 345 ms it waits 1000 − 345 =
			// 655 ms.
			postDelayed(ticker, 1000 - System.currentTimeMillis() % 1000);
		}
	};

	public CustomDigitalClock(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ticking = true;
		ticker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ticking = false;
		removeCallbacks(ticker);
	}
}
