/*
 * Checks the drawn gesture against the unlock gestures stored for the locked package, off the UI
 * thread. A match records the unlock and runs the LOCK_APP action for that package; a miss shows a
 * short message on the overlay and re-enables the canvas.
 */
package com.telsalor.app.applocker;

import android.content.Context;

import com.telsalor.app.R;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.core.PointF;
import com.telsalor.app.core.RecognitionSettings;
import com.telsalor.app.core.Recognizer;
import com.telsalor.app.data.DatabaseManager;
import com.telsalor.app.utils.Tracker;

import java.util.List;

public class AppLockerRecognitionTask implements Runnable {

	private Context context;

	private AppLockerRecognitionCanvas canvas;

	private AppLockerOverlayView view;

	public AppLockerRecognitionTask(Context context, AppLockerOverlayView view, AppLockerRecognitionCanvas canvas) {
		this.canvas = canvas;
		this.context = context;
		this.view = view;
	}
	
	@Override
	public void run() {
		try {
			recognize();
		} catch (Exception e) {
			// Any failure during recognition re-enables the canvas so another attempt can be
			// drawn.
			view.enableCanvas();
		}
	}

	private void recognize() {
		view.disableCanvas();
		
		List<List<PointF>> image = canvas.getImage();

		RecognitionSettings settings = RecognitionSettings.getLockAppSettings();
		DatabaseManager dbManager = new DatabaseManager(context);

		if (Recognizer.recognizeUnlock(Recognizer.getPattern(settings, image), AppLockerOverlayView.forPackage, settings, dbManager)) {
			Tracker.trackAppUnlocked(context);
			try {
				// Errors from the action are dropped, so the canvas isn't re-enabled on this path.
				GestureActionType.LOCK_APP.execute(context, AppLockerOverlayView.forPackage);
			} catch (Exception e) {
			}
		} else {
			String msg = context.getResources().getString(R.string.lockscreen_msg_locked);
			AppLockerOverlayView.toast(msg);
			view.enableCanvas();
		}
	}

}
