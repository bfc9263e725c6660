package com.telsalor.app.floatingbutton;

import android.view.MotionEvent;

import com.telsalor.app.ui.common.ImageViewCanvas;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Drawing canvas that runs recognition 750 ms after the last stroke ends; any new touch cancels
 * the pending run.
 */
public class FloatingRecognitionCanvas extends ImageViewCanvas {

    private FloatingButtonService parent;

    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private Future<?> runningTask;

    public FloatingRecognitionCanvas(FloatingButtonService parent, int width, int height, int bgColor,
                                     int paintColor, int blurColor) {
        super(parent, width, height, bgColor, paintColor, blurColor);
        this.parent = parent;
    }

    @Override
    protected void handleTouch(int action) {
        // Cancel the pending recognition, if any
        if(runningTask != null && !runningTask.isCancelled()) {
            // cancel(false) does not interrupt a recognition that has already started.
            runningTask.cancel(false);
        }
        // If the user stops dragging the canvas, execute the recognition
        if(MotionEvent.ACTION_UP == action) {
            // The 750 ms delay leaves time to draw gestures with several strokes before
            // recognition.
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
