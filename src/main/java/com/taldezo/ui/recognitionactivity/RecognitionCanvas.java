/*
 * Turns touch input into delayed recognition: each touch action reported by ImageViewCanvas
 * cancels any pending RecognitionTask, and ACTION_UP schedules a new one 750 ms later. A stroke
 * started within 750 ms of lifting the finger therefore adds to the same drawing, and only the
 * final lift triggers recognition.
 */
package com.taldezo.ui.recognitionactivity;

import android.app.Activity;
import android.view.MotionEvent;

import com.taldezo.ui.common.ImageViewCanvas;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RecognitionCanvas extends ImageViewCanvas {

	/**
	 * A single thread, so at most one task runs at a time.
	 */
	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
	private Activity parent;
	private Future<?> runningTask;
	
	public RecognitionCanvas(
			Activity context, 
			int width, 
			int height, 
			int bgColor,
			int simpleColor, 
			int blurColor) {
		super(context, width, height, bgColor, simpleColor, blurColor);
		parent = context;
	}
	
	@Override
	protected void handleTouch(int action) {
		// cancel(false) does not interrupt a task that is already running; it only stops one that
		// is still waiting for its delay.
		if (runningTask != null && !runningTask.isCancelled()) {
			runningTask.cancel(false);
		}		
		if (MotionEvent.ACTION_UP == action) {
			// Example: a lift at 0 ms schedules a run at 750 ms; touching again at 500 ms cancels
			// it, and the next lift at 900 ms schedules a run at 1650 ms.
			runningTask = executor.schedule(
					new RecognitionTask(parent, this), 750, TimeUnit.MILLISECONDS);
		}
	}
	
	

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The canvas leaves the window only with its activity, so its scheduler goes too
		executor.shutdownNow();
	}
} // RecognitionCanvas
