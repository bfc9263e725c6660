/*
 * Callback through which lock screen views ask their host to unlock.
 */
package com.taldezo.lockscreen;

public interface ILockScreenCallback {
	public void unlock(boolean onHomeScreen);
}
