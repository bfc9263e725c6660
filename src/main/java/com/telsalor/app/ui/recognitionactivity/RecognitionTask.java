/*
 * Background job that recognizes the strokes on a RecognitionCanvas and performs the matched
 * action. It runs on the canvas's scheduler thread, so each canvas change and toast is posted to
 * the UI thread through runOnUiThread. The canvas is disabled first. The strokes are then turned
 * into a pattern with the default settings, matched against stored actions through
 * DatabaseManager, and the outcome is reported to Tracker. Each path ends with the canvas cleared,
 * its hint redrawn and input enabled again.
 */
package com.telsalor.app.ui.recognitionactivity;

import android.app.Activity;
import android.widget.Toast;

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

public class RecognitionTask implements Runnable {
	
	private Activity context;
	private RecognitionCanvas canvas;
	
	public RecognitionTask(Activity context, RecognitionCanvas canvas) {
		this.canvas = canvas;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			recognize();
		} catch (Exception e) {
			Tracker.trackRecognitionError(context, e);
			enableCanvas();
			toast(context.getResources().getString(R.string.msg_error));
		}		
	}
	
	private void recognize() {
		disableCanvas();
		List<List<PointF>> image = canvas.getImage();
		RecognitionSettings settings = RecognitionSettings.getDefaultSettings();
		DatabaseManager dbManager = new DatabaseManager(context);

		GestureAction gestureAction = Recognizer.recognize(Recognizer.getPattern(settings, image), settings, dbManager);
		
		StringBuilder toastMessage = new StringBuilder();
		
		// null means no stored action matched the drawing.
		if (gestureAction != null) {
			//action to be executed
			try {
				GestureActionType actionType = GestureActionType.getById(gestureAction.getTypeID());
				actionType.execute(context, gestureAction.getValue());
				Tracker.trackRecognized(context, String.valueOf(actionType));
				// Action types that ask for it close the screen after they run.
				if (actionType.closeAfterAction()) {
					context.finish();
				}
			} catch (CannotExecuteException cannotExecuteEx) {
				// The static type picks Tracker's CannotExecuteException overload, which logs the
				// reason; the exception's message is what the user sees.
				Tracker.trackRecognitionError(context, cannotExecuteEx);
				toastMessage.append(cannotExecuteEx.getMessage());
			} catch (Exception e) {
				Tracker.trackRecognitionError(context, e);
				toastMessage.append(context.getResources().getString(R.string.msg_error));
			}
		} else {
			Tracker.trackNotRecognized(context);
			toastMessage.append(context.getResources().getString(R.string.msg_not_recognized));
		}
		
		enableCanvas();
		
		// A successful action leaves the builder empty, so no toast is shown.
		if (toastMessage.length() != 0) {
			toast(toastMessage.toString());
		}
	}
	
	private void disableCanvas() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				canvas.setEnabled(false);
			}
		});
	}

	private void enableCanvas() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				canvas.clear();
				canvas.drawHint();
				canvas.setEnabled(true);
			}
		});
	}
	
	private void toast(final String message) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
