/*
 * Restarts the app's background services: onReceive records the event through Tracker and then
 * calls startServices. startServices reads the saved settings, the running flag of each service
 * and whether the database holds a lock-app action. It then starts each of the three services that
 * is wanted but not yet running.
 */
package com.telsalor.app.recover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telsalor.app.applocker.AppLockerService;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.data.DatabaseManager;
import com.telsalor.app.floatingbutton.FloatingButtonService;
import com.telsalor.app.lockscreen.LockScreenService;
import com.telsalor.app.settings.UserSettings;
import com.telsalor.app.utils.Tracker;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Tracker.trackBootComplete(context);
		// Every broadcast delivered here takes the same path, because the intent itself is not
		// inspected.
		startServices(context);
	}
	
	public void startServices(Context context){
		boolean toStartFloating = UserSettings.getFloatingEnabled(context);
		boolean toStartLockScreen = UserSettings.getLockScreenEnabled(context);
		boolean isFloatingRunning = FloatingButtonService.enabled;
		boolean isLockScreenRunning = LockScreenService.isEnabled();

		DatabaseManager dbManager = new DatabaseManager(context);
		// The app locker has no switch of its own in UserSettings; it counts as in use once any
		// stored action has the lock-app type id.
		boolean isAppLockerUsed = dbManager.getActionByType(GestureActionType.LOCK_APP.getTypeId()) != null; 
		
		if(toStartFloating && !isFloatingRunning){
			// From Android O on, a background start must use startForegroundService, and the
			// started service must then call startForeground or the system stops it. Earlier
			// versions use plain startService, and the same split repeats for the other two
			// services.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
				context.startService(new Intent(context, FloatingButtonService.class));				
			}else{
				context.startForegroundService(new Intent(context, FloatingButtonService.class));
			}
		}
		if(toStartLockScreen && !isLockScreenRunning){
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
				context.startService(new Intent(context, LockScreenService.class));				
			}else{
				context.startForegroundService(new Intent(context, LockScreenService.class));
			}
		}
		if(isAppLockerUsed && !AppLockerService.isEnabled){
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
				context.startService(new Intent(context, AppLockerService.class));				
			}else{
				context.startForegroundService(new Intent(context, AppLockerService.class));
			}
		}
	}
}
