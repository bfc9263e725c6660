/*
 * Declares one callback, onAnimationStopped, taking no arguments and returning nothing.
 */
package com.telsalor.app.lockscreen;

public interface OnAnimationStoppedListener {
	void onAnimationStopped();
}
