/*
 * Runs the gesture drawing screen: onCreate runs the promo checks, records the first start time
 * once, installs a RecognitionActivityView as the content and shows the welcome dialog. The
 * lifecycle callbacks forward to EasyTracker, Batch and the view, so the view's banner is paused,
 * resumed and destroyed with the activity. The static activityOnTop flag is true between onResume
 * and onPause and decides whether Back is intercepted. Back and the close button both go through
 * close(), while the settings button opens GestureManagerActivity.
 */
package com.taldezo.ui.recognitionactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.batch.android.Batch;
import com.taldezo.billing.IabHelper;
import com.taldezo.dialogs.DialogBuilder;
import com.taldezo.promo.AppGratis;
import com.taldezo.promo.AppTurbo;
import com.taldezo.promo.MyAppFree;
import com.taldezo.settings.UserSettings;
import com.taldezo.ui.gesturemanager.GestureManagerActivity;
import com.google.analytics.tracking.android.EasyTracker;

public class GesturesRecognitionActivity extends Activity implements RecognitionMenuBar.IMenuBarCallback {

	private RecognitionActivityView contentView;
	/**
	 * Static, so it is shared by every instance of this activity; set in onResume and cleared in
	 * onPause.
	 */
	public static boolean activityOnTop = false;
	/**
	 * Nothing in this class assigns it; while it is null, onActivityResult ignores every result.
	 */
	public static IabHelper mHelper;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		AppTurbo.promoCheck(this);
		// A stored value of -1 means no first start was recorded, so AppGratis.promoCheck runs
		// only on the launch that records it.
		if (UserSettings.getFirstStartDate(this) == -1) {
		    UserSettings.setFirstStartDate(this, System.currentTimeMillis());
		    AppGratis.promoCheck(this);
		}
		
		contentView = new RecognitionActivityView(this);
		setContentView(contentView);
		DialogBuilder.welcome(this);
		MyAppFree.promoCheck(this);
	} // onCreate
	
	@Override
	public void onStart() {
	  super.onStart(); // Call the superclass method first
	  EasyTracker.getInstance(this).activityStart(this);
	  Batch.onStart(this);
	}

	@Override
	public void onStop() {
	  	Batch.onStop(this);
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onDestroy() {
		Batch.onDestroy(this);
		// The banner is only created in free builds, so it is null otherwise.
		if (contentView.banner != null) {
			contentView.banner.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    Batch.onNewIntent(this, intent);
	    super.onNewIntent(intent);
	}

	public void onPause() {
		super.onPause();
		activityOnTop = false;
		contentView.onPause();
	} // onPause

	public void onResume() {
		super.onResume();		
		activityOnTop = true;
		contentView.onResume();
	} // onResume	
	
	/** Buttons **/
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only goes to close() while the screen is resumed, and is consumed there so the
		// default handling does not finish the activity under the rate dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && activityOnTop) {
			close();
			return true;
        }		
		return super.onKeyDown(keyCode, event);
	} // onKeyDown()
	
	@Override
	public void menuButtonCallback() {
		Intent intent = new Intent(this, GestureManagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	} // menuButtonCallback()
	
	@Override
	public void closeButtonCallback() {
		close();
	} // closeButtonCallback()
	
	/**
	 * Shows the rate dialog instead of finishing for as long as the app is not marked as rated, so
	 * closing only finishes directly once it is rated.
	 */
	public void close() {
	    if (!UserSettings.getAppRated(this)) {
	        DialogBuilder.rateDialog(this);
	    } else {
	        finish();
	    }
	}

	/** /Buttons **/
	
	/** In-App purchase **/
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            boolean handled = mHelper.handleActivityResult(requestCode, resultCode, data);
            // A result the helper does not claim finishes the activity.
            if (!handled) {
                this.finish();
            }
        }
    }
    
    /** /In-App purchase **/
    
} // GesturesRecognitionActivity
