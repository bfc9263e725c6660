/*
 * Runs one gesture recognition pass for the floating view. It freezes the drawing canvas, turns
 * its strokes into a pattern, looks up a matching action in the gesture database and runs that
 * action. The canvas is re-enabled after the pass, and a failure or a missed match ends in a
 * toast. run wraps recognize and catches anything the recognition steps themselves throw.
 */
package com.taldezo.floatingbutton;

import com.welridor.api.GestureAction;
import com.welridor.api.GesturePattern;
import com.welridor.api.IDatabaseManager;
import com.welridor.api.PointF;
import com.welridor.api.RecognitionSettings;
import com.welridor.api.Recognizer;
import com.taldezo.data.DatabaseManager;
import com.taldezo.utils.Tracker;
import com.beldario.api.CannotExecuteException;
import com.beldario.api.GestureActionType;
import com.telsalor.app.R;

import java.util.List;

public class FloatingRecognitionTask implements Runnable {
	private FloatingButtonService context;
	private FloatingRecognitionCanvas canvas;

	public FloatingRecognitionTask(FloatingButtonService context, FloatingRecognitionCanvas canvas) {
		this.canvas = canvas;
		this.context = context;
	}

	public void run() {
		try {
			// Exceptions from executing a matched action are caught inside recognize, so this
			// catch sees failures from reading the canvas, building the pattern or querying the
			// database.
			recognize();
		} catch (Exception e) {
			Tracker.trackRecognitionError(context, e);
			context.enableCanvas();
			context.toast(context.getResources().getString(R.string.msg_error));
		}
	}
	
	private void recognize() {
		context.disableCanvas();
		// Spins until the canvas reports itself disabled, so the strokes are read only once
		// drawing has stopped.
		while (canvas.isEnabled()) { }
		List<List<PointF>> image = canvas.getImage();
		
		RecognitionSettings settings = RecognitionSettings.getDefaultSettings();
		IDatabaseManager dbManager = new DatabaseManager(context);
		GesturePattern pattern = Recognizer.getPattern(settings, image);
		// Null means no stored gesture matched the drawn pattern.
		GestureAction action = Recognizer.recognize(pattern, settings, dbManager);
		
		StringBuilder errorMsg = new StringBuilder();
		
		if (action != null) {
			try {
				GestureActionType actionType = GestureActionType.getById(action.getTypeID());
				
	    		actionType.execute(context, action.getValue());
	    		Tracker.trackRecognized(context, String.valueOf(actionType));
	    		// Hides the floating view only for action types that ask to close; other types
	    		// leave it open for another gesture.
	    		if (actionType.closeAfterAction()) {
	    			context.hideView();
	    		}
			} catch (CannotExecuteException e) {
				Tracker.trackRecognitionError(context, e);
				errorMsg.append(e.getMessage());
			} catch (Exception e) {
				Tracker.trackRecognitionError(context, e);
				String errMsg = context.getResources().getString(R.string.msg_error);
				errorMsg.append(errMsg);
			}
		} else {
			Tracker.trackNotRecognized(context);
			String errMsg = context.getResources().getString(R.string.msg_not_recognized);
			errorMsg.append(errMsg);
		}
		
		// Re-enabled before the toast, so the canvas is cleared and ready again whichever branch
		// ran above.
		context.enableCanvas();

		// Empty only when an action ran without error, so a successful action shows no toast.
		if (errorMsg.length() != 0) {
			context.toast(errorMsg.toString());
		}
	}
}
