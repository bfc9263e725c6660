package com.telsalor.app.ui.newgestureactivity;

import android.view.MotionEvent;

import com.telsalor.app.ui.common.ImageViewCanvas;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Canvas that submits the drawn gesture automatically once the finger has stayed lifted for 1250
 * ms.
 */
public class AutoTeachCanvas extends ImageViewCanvas {
	private Future<?> runningTask;

	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

	private NewGestureActivity parent;

	public AutoTeachCanvas(NewGestureActivity parent, int width, int height, int bgColor, int paintColor, int blurColor) {
		super(parent, width, height, bgColor, paintColor, blurColor);
		this.parent = parent;
	}

	@Override
	protected void handleTouch(int action) {
		// Any new touch cancels a pending submit, so drawing another stroke within the delay keeps
		// the gesture open; cancel(false) lets an already started task finish.
		if (runningTask != null && !runningTask.isCancelled()) {
			runningTask.cancel(false);
		}
		// Once the finger is lifted, accept the drawn gesture after a short delay.
		if (MotionEvent.ACTION_UP == action) {
			// The task runs on the single executor thread and must hop to the UI thread.
			runningTask = executor.schedule(new AddGestureTask(), 1250, TimeUnit.MILLISECONDS);
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The canvas leaves the window only with its activity, so its scheduler goes too
		executor.shutdownNow();
	}

	class AddGestureTask implements Runnable {

		@Override
		public void run() {
			// rightClick touches views, so it is posted to the UI thread instead of running on the
			// executor thread.
			parent.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					parent.patternsView.rightClick();
				}
			});

		}

	}

}
