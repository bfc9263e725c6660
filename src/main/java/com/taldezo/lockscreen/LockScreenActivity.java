/*
 * Activity shown over the keyguard while the device is locked. onCreate sets window flags and,
 * when a background image file is configured, decodes it at a reduced sample size to use as the
 * content view. onStart registers a call-state listener and shows the overlay; onStop undoes both.
 * Unlocking, whether through the overlay's callback or on a ringing or active call, hides the
 * overlay, clears the service's locked state and finishes the activity.
 */
package com.taldezo.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldezo.settings.UserSettings;
import com.taldezo.utils.Tracker;
import com.taldezo.utils.UiUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LockScreenActivity extends Activity implements ILockScreenCallback {
	private StateListener phoneStateListener;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // SHOW_WHEN_LOCKED lets the window appear above the keyguard, and DISMISS_KEYGUARD removes
        // a non-secure keyguard behind it.
        getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
        setBackground();
    }

	private void setBackground() {
		String bg = UserSettings.getLockScreenBackground(this);
		// With "transparent", a missing file or a failed decode, no content view is set here.
		if (!"transparent".equals(bg)) {
			File bg_file = new File(bg);
			if (bg_file.exists()) {
				Drawable bg_drawable = null;
				try {
					bg_drawable = decodeFile(bg_file.getAbsolutePath());
				} catch (Exception e) {
					// Decoding errors are only tracked, and the activity goes on without a
					// background.
					Tracker.trackErrorBitmap(this, e);
				}
				
				if (bg_drawable != null) {
					setContentView(getContentView(bg_drawable));
				}
			}
		}
	}
	
	private LinearLayout getContentView(Drawable img) {
		LinearLayout contentView = new LinearLayout(this);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		ImageView background = new ImageView(this);
		// CENTER_CROP fills the screen while keeping the image's aspect ratio, cropping whatever
		// overflows.
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		background.setImageDrawable(img);
		LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		contentView.addView(background, imgLp);
		
		return contentView;
	}

    private Drawable decodeFile(String path) throws IOException {
        // The longer screen side is the limit for the longer image side.
        final int IMAGE_MAX_SIZE = Math.max(UiUtils.screenHeight(this), UiUtils.screenWidth(this));
        
    	// Decode image size
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The first pass reads only the image dimensions and allocates no pixels.
        bitmapOptions.inJustDecodeBounds = true;
        
        FileInputStream fis = new FileInputStream(path);
        BitmapFactory.decodeStream(fis, null, bitmapOptions);
        fis.close();

        int scale = 1;
        if (bitmapOptions.outHeight > IMAGE_MAX_SIZE || bitmapOptions.outWidth > IMAGE_MAX_SIZE) {
            // Picks the smallest power of two that brings the longer image side within the limit:
            // for a 4000x3000 image and a limit of 1920, log(1920/4000)/log(0.5) is about 1.06,
            // ceil gives 2, so scale is 4 and the image decodes at 1000x750. An image already
            // within the limit keeps scale 1.
            scale = (int)Math.pow(2, (int) Math.ceil(Math.log(IMAGE_MAX_SIZE / (double) Math.max(bitmapOptions.outHeight, bitmapOptions.outWidth)) / Math.log(0.5)));
        }

        // Decode with inSampleSize
        BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
        // inSampleSize keeps every scale-th pixel along each side, so memory drops by the square
        // of scale.
        sampledOptions.inSampleSize = scale;

        // A second stream is opened because the bounds pass has already read the first one.
        FileInputStream sampledFis = new FileInputStream(path);
        Bitmap b = BitmapFactory.decodeStream(sampledFis, null, sampledOptions);
        sampledFis.close();
        
        return new BitmapDrawable(getResources(), b);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new listener is created on each start; onStop unregisters the one held in the field.
        registerPhoneListener();
        LockScreenOverlayView.show(this);
    	EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
	protected void onStop() {
		super.onStop();
        // onStart registers a new listener, so this one stops listening here
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        LockScreenOverlayView.hide();
    	EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void unlock(boolean onHomeScreen) {
		Tracker.trackScreenUnlocked(this);
        LockScreenOverlayView.hide();
        // Clears the lock state kept by the service.
        LockScreenService.setLocked(false);
        finish();
	}

    private void registerPhoneListener() {
        phoneStateListener = new StateListener();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
	
    private class StateListener extends PhoneStateListener {
        @Override  
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
	            // A call that is active or ringing unlocks, passing false; an idle state changes
	            // nothing.
	            case TelephonyManager.CALL_STATE_OFFHOOK:
	                unlock(false);
	                break;
	            case TelephonyManager.CALL_STATE_RINGING:
	               	unlock(false);
	                break;
	            case TelephonyManager.CALL_STATE_IDLE:
	                break;
            }
        }
    }
}
