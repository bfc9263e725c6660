/*
 * Runnable that turns the strokes drawn on the lock-screen overlay into an action. It reads the
 * strokes from the static LockScreenOverlayView canvas and posts a canvas reset to the main
 * thread. It then matches the strokes against gestures stored through DatabaseManager and runs the
 * matched GestureActionType. The user is told the outcome through overlay toasts.
 */
package com.telsalor.app.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telsalor.app.R;
import com.telsalor.app.core.CannotExecuteException;
import com.telsalor.app.core.GestureAction;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.core.PointF;
import com.telsalor.app.core.RecognitionSettings;
import com.telsalor.app.core.Recognizer;
import com.telsalor.app.data.DatabaseManager;
import com.telsalor.app.utils.Tracker;

import java.util.List;

public class LockScreenRecognitionTask implements Runnable {
	private Context context;

	public LockScreenRecognitionTask(Context context) {
		this.context = context;
	}

	/**
	 * True when the database holds an action of the LOCK_SCREEN type. Each call opens its own
	 * DatabaseManager.
	 */
	private boolean isLockedByGesture() {
		DatabaseManager dbManager = new DatabaseManager(context);
		return dbManager.getActionByType(GestureActionType.LOCK_SCREEN.getTypeId()) != null;
	}

	@Override
	public void run() {
		// Any exception thrown by recognize is tracked and shown as the generic error toast
		// instead of leaving the runnable. This includes a failure to read the canvas, which
		// happens outside recognize's own try block.
		try {
			recognize();
		} catch (Exception ex) {
			Tracker.trackRecognitionError(context, ex);
			LockScreenOverlayView.toast(context.getResources().getString(R.string.msg_error), false);
		}
	}

	private void recognize() {
		// The strokes are read before the reset is posted, so the drawing is captured before the
		// main thread clears it.
		List<List<PointF>> image = LockScreenOverlayView.canvas.getImage();

		Runnable task = new Runnable() {
			public void run() {
				// Rechecked when the posted task runs, so the reset is skipped if the static
				// canvas is null by then.
				if (LockScreenOverlayView.canvas != null) {
					LockScreenOverlayView.canvas.clear();
					LockScreenOverlayView.canvas.drawHint();
				}
			}
		};

		// The clear and hint redraw go to the main looper, so they run on the UI thread whichever
		// thread runs this task.
		new Handler(Looper.getMainLooper()).post(task);

		RecognitionSettings settings = RecognitionSettings.getDefaultSettings();
		DatabaseManager dbManager = new DatabaseManager(context);
		GestureAction action = Recognizer.recognize(Recognizer.getPattern(settings, image), settings, dbManager);

		StringBuilder msg = new StringBuilder();

		if (action != null) {
			try {
				GestureActionType type = GestureActionType.getById(action.getTypeID());

				// A stored LOCK_SCREEN gesture makes it the only gesture honoured here. For
				// example, a recognized gesture of any other type shows the locked message and
				// returns before execute or tracking.
				if (isLockedByGesture() && !type.equals(GestureActionType.LOCK_SCREEN)) {
					String lockedMsg = context.getResources().getString(R.string.lockscreen_msg_locked);
					LockScreenOverlayView.toast(lockedMsg, false);
					return;
				}

				type.execute(context, action.getValue());

				Tracker.trackRecognized(context, String.valueOf(type));

				// Only types whose closeAfterAction is true dismiss the overlay; the others leave
				// it showing.
				if (type.closeAfterAction()) {
					LockScreenOverlayView.hide();
				}

			} catch (CannotExecuteException ex) {
				Tracker.trackRecognitionError(context, ex);
				// A CannotExecuteException message is shown to the user as is, while any other
				// failure shows the generic error text.
				msg.append(ex.getMessage());
			} catch (Exception ex) {
				Tracker.trackRecognitionError(context, ex);
				msg.append(context.getResources().getString(R.string.msg_error));
			}
		} else {
			Tracker.trackNotRecognized(context);
			msg.append(context.getResources().getString(R.string.msg_not_recognized));
		}

		// The message stays empty only after an action ran, so success shows no toast.
		if (msg.length() != 0) {
			LockScreenOverlayView.toast(msg.toString(), false);
		}
	}
}
