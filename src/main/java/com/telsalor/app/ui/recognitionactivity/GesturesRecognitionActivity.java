/*
 * Hosts the gesture drawing screen. On create it stores the first start time once, installs a
 * RecognitionActivityView and shows the welcome dialog. It receives the menu bar's callbacks: the
 * settings button opens GestureManagerActivity, while the close button and Back both go through
 * close(). close() shows the rate dialog until the app is marked rated, and only after that
 * finishes the activity. The static activityOnTop is true between onResume and onPause, and Back
 * is intercepted only while it is set.
 */
package com.telsalor.app.ui.recognitionactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.telsalor.app.billing.IabHelper;
import com.telsalor.app.dialogs.DialogBuilder;
import com.telsalor.app.settings.UserSettings;
import com.telsalor.app.ui.gesturemanager.GestureManagerActivity;
import com.telsalor.app.utils.Tracker;

public class GesturesRecognitionActivity extends Activity implements RecognitionMenuBar.IMenuBarCallback {

	private RecognitionActivityView contentView;
	public static IabHelper mHelper;
	public static boolean activityOnTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The time is stored only while the saved first start date reads -1, so later launches
		// keep the first value.
		if (UserSettings.getFirstStartDate(this) == -1)
			UserSettings.setFirstStartDate(this, System.currentTimeMillis());
		
		contentView = new RecognitionActivityView(this);
		setContentView(contentView);
		DialogBuilder.welcome(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Tracker.trackScreenView(this, "RecognitionActivity");
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		activityOnTop = false;
		contentView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		activityOnTop = true;
		contentView.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back opens the rate dialog or finishes; the event is consumed so that super does not
	    // finish the activity under the dialog.
	    if (keyCode == KeyEvent.KEYCODE_BACK && activityOnTop) {
	        close();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void menuButtonCallback() {
		Intent intent = new Intent(this, GestureManagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	@Override
	public void closeButtonCallback() {
		close();
	}
	
	public void close() {
		boolean rated = UserSettings.getAppRated(this);
		if (!rated) {
			DialogBuilder.rateDialog(this);
		} else {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // With no mHelper the result is ignored; the activity finishes when the helper returns false
	  // for the result.
	  if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
		  finish();
	  }
	}
}
