/*
 * Gesture canvas for the overlay. After each touch state reported by ImageViewCanvas, it cancels
 * any pending recognition, and for state 1 it schedules an AppLockerRecognitionTask 750 ms later
 * on a single background thread. A new stroke that starts within that delay cancels the pending
 * check, so a multi-stroke gesture is recognized only once. Each canvas owns its scheduler.
 */
package com.taldezo.applocker;

import android.content.Context;

import com.taldezo.ui.common.ImageViewCanvas;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppLockerRecognitionCanvas extends ImageViewCanvas {
    private ScheduledExecutorService executor;
    private Future<?> runningTask;
    private Context context;
    private AppLockerOverlayView view;


    public AppLockerRecognitionCanvas(Context context,
                                      AppLockerOverlayView view, int w, int h, int bgColor, int simpleColor, int blurColor) {
        super(context, w, h, bgColor, simpleColor, blurColor);
        executor = Executors.newScheduledThreadPool(1);
        this.context = context;
        this.view = view;

        setFocusable(true);
        setFocusableInTouchMode(true);
    }


    @Override
    protected void handleTouch(int state) {
        // cancel(false) does not interrupt a task that is already running. It only drops one that
        // is still waiting. For example, a lift at 0 ms followed by a touch at 500 ms cancels it.
        if (runningTask != null && !runningTask.isCancelled()) {
            runningTask.cancel(false);
        }

        // recognize shortly after the finger is lifted
        if (state == 1) {
            runningTask = executor.schedule(new AppLockerRecognitionTask(context, view, this), 750, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each overlay builds its own canvas, so the scheduler goes with the overlay
        executor.shutdownNow();
    }
}
