/*
 * Drawing surface on the lock overlay that starts recognition 500 ms after the finger lifts, on
 * its own scheduler. Any touch first cancels a pending task, so a gesture may span several strokes
 * as long as each begins within 500 ms of the last lift.
 */
package com.telsalor.app.applocker;

import android.content.Context;
import android.view.MotionEvent;

import com.telsalor.app.ui.common.ImageViewCanvas;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppLockerRecognitionCanvas extends ImageViewCanvas {

	private Context context;

	private AppLockerOverlayView view;
	
	/**
	 * One thread, so recognitions never run in parallel.
	 */
	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

	private Future<?> runningTask;

	public AppLockerRecognitionCanvas(Context context, AppLockerOverlayView view, int width, int height, int bgColor, int paintColor, int blurColor) {
		super(context, width, height, bgColor, paintColor, blurColor);
		this.context = context;
		this.view = view;

		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	@Override
	protected void handleTouch(int action) {
		if (runningTask != null && ! runningTask.isCancelled()) {
			// cancel(false) doesn't interrupt a task that has already started running.
			runningTask.cancel(false);
		}

		if (MotionEvent.ACTION_UP == action) {
			runningTask = executor.schedule(new AppLockerRecognitionTask(context, view, this), 500, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Each overlay builds its own canvas, so the scheduler goes with the overlay
		executor.shutdownNow();
	}
	
}
