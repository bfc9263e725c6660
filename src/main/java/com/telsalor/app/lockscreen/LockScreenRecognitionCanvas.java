/*
 * Gesture canvas for the lock screen that waits for a pause before recognizing a gesture. Each
 * touch cancels any pending recognition, and lifting the finger schedules a
 * LockScreenRecognitionTask 500 ms later on a single background thread. Strokes drawn within half
 * a second of each other therefore count as one gesture.
 */
package com.telsalor.app.lockscreen;

import android.content.Context;
import android.view.MotionEvent;

import com.telsalor.app.ui.common.ImageViewCanvas;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Overriden RecognitionCanvas with delay
 */
public class LockScreenRecognitionCanvas extends ImageViewCanvas {
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private Context context;
    private Future<?> runningTask;

    public LockScreenRecognitionCanvas(Context context, int width, int height, int bgColor, int paintColor, int blurColor) {
        super(context, width, height, bgColor, paintColor, blurColor);
        this.context = context;

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void handleTouch(int action) {

        // Check if task is running
        if (runningTask != null) if (!runningTask.isCancelled()) runningTask.cancel(false);

        if (MotionEvent.ACTION_UP == action) {
            // Schedule to run after 500ms
            runningTask = executor.schedule(new LockScreenRecognitionTask(context), 500, TimeUnit.MILLISECONDS);
        }
    }

}
