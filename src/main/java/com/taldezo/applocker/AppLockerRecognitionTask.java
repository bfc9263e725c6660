/*
 * Runs on the canvas's scheduler thread and checks the drawn gesture. It disables the canvas,
 * reads the strokes, builds a pattern, and compares it against the unlock gesture stored for the
 * overlay's package. On a match it records the unlock and runs LOCK_APP for that package.
 * Otherwise it shows the locked message inside the overlay and re-enables the canvas.
 */
package com.taldezo.applocker;

import android.content.Context;
import android.content.res.Resources;

import com.welridor.api.GesturePattern;
import com.welridor.api.IDatabaseManager;
import com.welridor.api.PointF;
import com.welridor.api.RecognitionSettings;
import com.welridor.api.Recognizer;
import com.taldezo.data.DatabaseManager;
import com.taldezo.utils.Tracker;
import com.beldario.api.GestureActionType;
import com.telsalor.app.R;

import java.util.List;

public class AppLockerRecognitionTask implements Runnable {

    private Context context;
    private AppLockerOverlayView view;
    private AppLockerRecognitionCanvas canvas;


    public AppLockerRecognitionTask(Context context,
                                    AppLockerOverlayView view, AppLockerRecognitionCanvas canvas) {
        this.canvas = canvas;
        this.context = context;
        this.view = view;
    }


    public void run() {
        try {
            recognize();
        } catch (Exception ex) {
            // Any failure during recognition hands the canvas back to the user so they can draw
            // again.
            view.enableCanvas();
        }
    }


    private void recognize() {
        view.disableCanvas();
        // disableCanvas only posts the change to the handler thread. This loop spins until that
        // change has been applied, so the image is read only after input is switched off.
        while (canvas.isEnabled()) {

        } // wait until the canvas has been disabled
        List<List<PointF>> image = canvas.getImage();
        RecognitionSettings settings = RecognitionSettings.getLockAppSettings();
        IDatabaseManager dbManager = new DatabaseManager(context);
        GesturePattern pattern = Recognizer.getPattern(settings, image);
        boolean match = Recognizer.recognizeUnlock(pattern,
                AppLockerOverlayView.forPackage, settings, dbManager);
        if (match) {
            Tracker.trackAppUnlocked(context);
            try {
                // Exceptions from the action are swallowed. On this path the canvas is not
                // re-enabled.
                GestureActionType.LOCK_APP.execute(context, AppLockerOverlayView.forPackage);
            } catch (Exception ignored) {}


        } else {
            Resources res = context.getResources();
            String unlockStr = res.getString(R.string.lockscreen_msg_locked);

            AppLockerOverlayView.toast(unlockStr);

            view.enableCanvas();
        }
    }

    ;
}
