/*
 * Turns the end of a drawn stroke into an automatic press of the patterns view's accept action.
 * Each touch event cancels any pending timer, and lifting the finger starts a new 1250 ms timer
 * whose task moves to the UI thread and calls rightClick.
 */
package com.taldezo.ui.newgestureactivity;

import android.view.MotionEvent;

import com.taldezo.ui.common.ImageViewCanvas;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AutoTeachCanvas extends ImageViewCanvas {

	private NewGestureActivity parent;
    private Future<?> runningTask;
    /**
     * One scheduler thread runs the delayed task, and the task then posts its real work to the UI
     * thread.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    
	public AutoTeachCanvas(NewGestureActivity parent, int width, int height, int canvasbackgroundColor, int simpleColor, int blurColor) {
		super(parent, width, height, canvasbackgroundColor, simpleColor, blurColor);

		this.parent = parent;
	}

	
	@Override
	protected void handleTouch(int whatToDo) {
		
		// cancel(false) does not interrupt a task that is already running, so only an add that has
		// not yet started is dropped.
		if (runningTask != null && !runningTask.isCancelled()) {
			runningTask.cancel(false);
		}
		if (MotionEvent.ACTION_UP == whatToDo) {
			// add the drawn gesture automatically after a short pause
			runningTask = executor.schedule(new AddGestureTask() , 1250, TimeUnit.MILLISECONDS);
		}
	}
	
	class AddGestureTask implements Runnable {

		@Override
		public void run() {
			
			parent.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					parent.patternsView.rightClick();
				}});
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The canvas leaves the window only with its activity, so its scheduler goes too
		executor.shutdownNow();
	}
}
