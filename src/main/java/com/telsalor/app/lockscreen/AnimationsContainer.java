package com.telsalor.app.lockscreen;

import android.os.Handler;
import android.widget.ImageView;

import com.telsalor.app.R;

public class AnimationsContainer {
    /**
     * The frames run forward over the odd-numbered images and then back again, 17 in all. The last
     * frame matches the first, so the view ends where it started.
     */
    private int[] mSplashAnimFrames = new int[] {
        R.drawable.fingerprint_01, R.drawable.fingerprint_03, R.drawable.fingerprint_05,
        R.drawable.fingerprint_07, R.drawable.fingerprint_09, R.drawable.fingerprint_11,
        R.drawable.fingerprint_13, R.drawable.fingerprint_15, R.drawable.fingerprint_17,
        R.drawable.fingerprint_15, R.drawable.fingerprint_13, R.drawable.fingerprint_11,
        R.drawable.fingerprint_09, R.drawable.fingerprint_07, R.drawable.fingerprint_05,
        R.drawable.fingerprint_03, R.drawable.fingerprint_01
    };
    public int FPS = 30;  // animation FPS

    // Singleton stuff
    private static AnimationsContainer mInstance;

    private AnimationsContainer() {
    }

    /**
     * Return the AnimationsContainer instance.
     */
    public static AnimationsContainer getInstance() {
        // The instance is created lazily and the check is not synchronized.
        if (mInstance == null) {
            mInstance = new AnimationsContainer();
        }
        return mInstance;
    }

    /**
     * Creates the fingerprint frame animation on the given image view.
     */
    public FramesSequenceAnimation createSplashAnim(ImageView imageView) {
        return new FramesSequenceAnimation(imageView, mSplashAnimFrames, FPS);
    }

    /**
     * Plays a sequence of drawable frames on an image view once.
     */
    public class FramesSequenceAnimation {
        private int[] mFrames;//Animation frames
        private int mIndex;//Current frame index
        private boolean mShouldRun;//True if the animation should continue running. Used to stop the animation
        private boolean mIsRunning;//True if the animation currently running. prevents starting the animation twice
        private Handler mHandler;//Handler of the UI thread
        private int mDelayMillis;//Delay (in millis) between each frame
        private ImageView imageView;//imageView used as a placeholder for the animation.

        public OnAnimationStoppedListener mOnAnimationStoppedListener;

        public FramesSequenceAnimation(ImageView imageView, int[] frames, int fps) {
            this.imageView = imageView;
            // The Handler binds to the looper of the thread that creates the animation. Every
            // frame and the stopped listener run on that thread.
            mHandler = new Handler();
            mFrames = frames;
            mIndex = -1;
            mShouldRun = false;
            mIsRunning = false;
            // For example, 1000 / 30 gives 33 ms per frame because this is integer division. An
            // fps of 0 throws ArithmeticException, and an fps above 1000 gives no delay at all.
            mDelayMillis = 1000 / fps;

            // The first frame is shown immediately, so frames must not be empty.
            imageView.setImageResource(mFrames[0]);
        }

        /**
         * Returns the next frame resource, or -1 once past the end. mIndex never resets, so each
         * instance plays only once.
         */
        private int getNext() {
            mIndex++;
            if (mIndex >= mFrames.length)
                return -1;
            return mFrames[mIndex];
        }

        /**
         * Starts the animation
         */
        public synchronized void start() {
            // mShouldRun is set before the running check. Calling start() while a stop is pending
            // keeps the existing loop alive instead of posting a second one.
            mShouldRun = true;
            if (mIsRunning) {
                return;
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!mShouldRun) {//Should stop - stop invoking the handler
                        mIsRunning = false;

                        if (mOnAnimationStoppedListener != null) {
                            mOnAnimationStoppedListener.onAnimationStopped();
                        }

                        return;
                    }

                    mIsRunning = true;
                    // The next tick is posted before the frame is drawn. The tick after the last
                    // frame sees mShouldRun false and calls the listener, one delay after the last
                    // frame appears.
                    mHandler.postDelayed(this, mDelayMillis);

                    // While the view is hidden, ticks keep coming but the index stays put. The
                    // animation pauses rather than skipping frames.
                    if (imageView.isShown()) {
                        int imageRes = getNext();
                        if (imageRes != -1) {
                            imageView.setImageResource(imageRes);
                        } else {
                            mShouldRun = false;
                        }
                    }
                }
            };

            mHandler.post(runnable);
        }

        /**
         * Stops the animation
         */
        public synchronized void stop() {
            mShouldRun = false;
        }


    }
}
