/*
 * Fingerprint image that unlocks the screen after a short animation. The first touch-down disables
 * the view and plays a frame animation on it. Once the animation stops, the view restores the
 * fingerprint image and calls unlock on the callback.
 */
package com.taldezo.lockscreen;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telsalor.app.R;

public class FingerLock extends ImageView {
	
	public FingerLock(final Context context, final ILockScreenCallback callback, int width, int height) {
		super(context);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		setScaleType(ScaleType.CENTER_INSIDE);
		
		this.setBackgroundResource(R.drawable.fingerprint);
		this.setMaxHeight(height);
		this.setMaxWidth(width);
		this.setMinimumHeight(height);
		this.setMinimumWidth(width);
		
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// start animation
				if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled()) {
					setEnabled(false);
					AnimationsContainer.FramesSequenceAnimation anim = AnimationsContainer.getInstance().createSplashAnim(FingerLock.this);
					anim.mOnAnimationStoppedListener = new OnAnimationStoppedListener() {
						@Override
						public void onAnimationStopped() {
							// Runs 10 ms after the animation stops, posted on the view's message
							// queue.
							FingerLock.this.postDelayed(new Runnable() {
								@Override
								public void run() {
									FingerLock.this.setBackgroundResource(R.drawable.fingerprint);
					                callback.unlock(true);
								}
							}, 10);
						}
					};
					anim.start();
				}
				
				// Consumes every touch event, including those ignored above.
				return true;
			}
		});
	}
}
