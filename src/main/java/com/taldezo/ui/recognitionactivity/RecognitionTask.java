/*
 * Runs one recognition on the canvas's scheduler thread. It disables the canvas, waits until that
 * has taken effect, reads the strokes and builds a pattern. It then looks the pattern up through
 * DatabaseManager and executes the matched action. Afterwards it re-enables and clears the canvas
 * and toasts any error. Every change to views is posted with runOnUiThread. Exceptions that escape
 * recognize are tracked and reported with the generic error message.
 */
package com.taldezo.ui.recognitionactivity;

import android.app.Activity;
import android.widget.Toast;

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

public class RecognitionTask implements Runnable {
	
	private RecognitionCanvas canvas;
	private Activity context;
	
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
	        // recognize may have failed after disabling the canvas, so it is re-enabled here as
	        // well.
	        enableCanvas();
	        toast(context.getResources().getString(R.string.msg_error));
	    }
	}
	
	private void recognize() {
		disableCanvas();
	    // Spins until the posted setEnabled(false) has run on the UI thread, so the image is read
	    // only after the canvas is disabled.
	    while (canvas.isEnabled()) { }

		// prepare
		
		List<List<PointF>> image = canvas.getImage();	    	
    	RecognitionSettings settings = RecognitionSettings.getDefaultSettings();
    	IDatabaseManager dbManager = new DatabaseManager(context);
    	
    	// recognize & execute
    	    	
    	GesturePattern pattern = Recognizer.getPattern(settings, image);
    	// A null result means no stored gesture matched the pattern.
    	GestureAction action = Recognizer.recognize(pattern, settings, dbManager);
    	
    	StringBuilder errorMsg = new StringBuilder();
    	
    	if (action != null) {
    		try {
    			// A CannotExecuteException's own message is shown to the user, while any other
    			// failure shows the generic error string.
    			GestureActionType actionType = GestureActionType.getById(action.getTypeID()); 
    			actionType.execute(context, action.getValue());
    			
    			Tracker.trackRecognized(context, String.valueOf(actionType));
    			
        		// When the action type asks for it, the activity is finished after a successful
        		// action.
        		if (actionType.closeAfterAction()) {
        			context.finish();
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
    	
    	// Runs on every path here, success included, so the next drawing starts on a cleared
    	// canvas.
    	enableCanvas();
		// The builder is empty only when the action ran without an exception, and in that case no
		// toast is shown.
		if (errorMsg.length() != 0) {
			toast(errorMsg.toString());
		}
	}
	
	private void disableCanvas() {
		context.runOnUiThread(new Runnable() {
	    	public void run() {
	    		canvas.setEnabled(false);
	    	}
	    });	
	}
	
	private void enableCanvas() {
		context.runOnUiThread(new Runnable() {
	    	public void run() {
	    		// Clearing, redrawing the hint and then enabling gives the user a blank canvas
	    		// with its hint before input is accepted again.
	    		canvas.clear();
	    		canvas.drawHint();
				canvas.setEnabled(true);
	    	}
	    });	
	}
	
	private void toast(final String message) {
	  	context.runOnUiThread(new Runnable() {
	    	public void run() {
	    		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	    	}
	    });	
	}
	
} // RecognitionTask
