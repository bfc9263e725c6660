package com.taldezo.floatingbutton;

import android.view.MotionEvent;

import com.taldezo.ui.common.ImageViewCanvas;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

 /**
  * Canvas inside the floating view that starts recognition a short delay after the last stroke
  * ends.
  */
 public class FloatingRecognitionCanvas extends ImageViewCanvas {

	private FloatingButtonService parent;

    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private Future<?> runningTask;

	public FloatingRecognitionCanvas(FloatingButtonService context, int width,int height,int bgcolor, int simpleColor, int blurColor) {
		super(context, width,height,bgcolor,simpleColor,blurColor);
		parent = context;
	}

    @Override
	protected void handleTouch(int eventAction) {

        // cancel the previous task that didn't execute (if two gestures are quickly executed that way)
	    if (runningTask!=null && !runningTask.isCancelled())
	        runningTask.cancel(false);

	    // pop a function after 750 ms after the last pen up event in the scheduled executor
		if (eventAction == MotionEvent.ACTION_UP) {
            // The task to be executed. If this is canceled, the task didn't fire
		    runningTask = executor.schedule(new FloatingRecognitionTask(parent, this), 750, TimeUnit.MILLISECONDS);
        }
	}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The canvas is dropped when the panel is rebuilt or removed, so its scheduler goes too
        executor.shutdownNow();
    }
}
