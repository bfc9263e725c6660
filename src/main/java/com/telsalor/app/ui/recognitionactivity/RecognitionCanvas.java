/*
 * Drawing canvas that starts recognition once the finger is lifted and the user pauses. Each touch
 * action cancels any pending recognition, and ACTION_UP schedules a RecognitionTask 500 ms later
 * on a one-thread scheduler, so a new stroke begun within that half second drops the earlier
 * attempt.
 */
package com.telsalor.app.ui.recognitionactivity;

import android.app.Activity;
import android.view.MotionEvent;

import com.telsalor.app.ui.common.ImageViewCanvas;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RecognitionCanvas extends ImageViewCanvas {
	
	private Future<?> runningTask;
	private ScheduledExecutorService executor;
	private Activity parent;
	
	public RecognitionCanvas(Activity context, int bitmapWidth,
			int bitmapHeight, int bgColor, int paintColor,
			int blurColor) {
		super(context, bitmapWidth, bitmapHeight, bgColor, paintColor, blurColor);
		executor = Executors.newScheduledThreadPool(1);
		parent = context;
	}

	@Override
	protected void handleTouch(int action) {
		if ((runningTask != null) && !(runningTask.isCancelled())) {
			// cancel(false) stops only a task still waiting; one already running goes on to the
			// end.
			runningTask.cancel(false);
		}
		if (MotionEvent.ACTION_UP == action) {       	
		    runningTask = executor.schedule(new RecognitionTask(parent, this), 500, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The canvas leaves the window only with its activity, so its scheduler goes too
		executor.shutdownNow();
	}
}
