/*
 * Shows a fingerprint image that, when tapped, plays the fingerprint frame animation from
 * AnimationsContainer once and then dismisses the lock screen overlay. The view stays disabled
 * while the animation runs. It is re-enabled, with its still image restored, just before the
 * overlay is hidden.
 */
package com.telsalor.app.lockscreen;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.telsalor.app.R;

/**
 * Fingerlock image view
 */
public class FingerLock extends ImageView {

    public FingerLock(Context context, int w, int h) {
        super(context);

        setScaleType(ScaleType.FIT_XY);
        setImageResource(R.drawable.fingerprint);

        setMaxHeight(h);
        setMaxWidth(w);
        setMinimumHeight(h);
        setMinimumWidth(w);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // While disabled, the view ignores taps, so a second animation cannot start over
                // the first.
                FingerLock.this.setEnabled(false);

                AnimationsContainer.FramesSequenceAnimation anim = AnimationsContainer.getInstance().createSplashAnim(FingerLock.this);
                anim.mOnAnimationStoppedListener = new OnAnimationStoppedListener() {
                    @Override
                    public void onAnimationStopped() {
                        // The listener runs one tick after the last of 17 frames, each shown for
                        // 1000 / 30 = 33 ms; the reset and hide are then posted on the view's own
                        // queue 10 ms later.
                        FingerLock.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FingerLock.this.setImageResource(R.drawable.fingerprint);
                                FingerLock.this.setEnabled(true);
                                LockScreenOverlayView.hide();
                            }

                        }, 10);
                    }
                };

                anim.start();
            }
        });

    }
}
