/*
 * Sets up the process when it starts: it installs a crash handler, initializes mobile ads and
 * analytics, and starts the floating button, lock screen and app locker services. Each service is
 * started only when its feature is on and a static flag on its class doesn't already show it
 * running.
 */
package com.telsalor.app.app;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telsalor.app.applocker.AppLockerService;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.data.DatabaseManager;
import com.telsalor.app.floatingbutton.FloatingButtonService;
import com.telsalor.app.lockscreen.LockScreenOverlayView;
import com.telsalor.app.lockscreen.LockScreenService;
import com.telsalor.app.settings.UserSettings;
import com.telsalor.app.utils.Tracker;

public class telsaLorApp extends Application {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		// Installed before super.onCreate, so exceptions thrown anywhere later in startup also
		// reach it.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
				Tracker.trackCrash(getApplicationContext(), paramThrowable);

				LockScreenOverlayView.hide(); //make sure the lock screen view is closed

				// The process exits with status 1 right after tracking; the previously installed
				// default handler is never called.
				System.exit(1);
			}
		});

		super.onCreate();

		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		startServices();

        FirebaseAnalytics.getInstance(this);
	}

	private void startServices() {
		boolean floatingButtonEnabled = UserSettings.getFloatingEnabled(telsaLorApp.this);
		boolean floatingButtonAlreadyEnabled = FloatingButtonService.enabled;
		boolean lockScreenEnabled = UserSettings.getLockScreenEnabled(telsaLorApp.this);
		boolean lockScreenAlreadyEnabled = LockScreenService.isEnabled();
		boolean lockAppAlreadyEnabled = AppLockerService.isEnabled;

		// The app locker has no on/off setting here: it counts as wanted whenever at least one
		// LOCK_APP action is stored.
		boolean lockAppAnyActive = (new DatabaseManager(telsaLorApp.this).getActionByType(GestureActionType.LOCK_APP.getTypeId()) != null);

		if (floatingButtonEnabled && !floatingButtonAlreadyEnabled) {
			// From Android O, startForegroundService is needed to start a service from the
			// background, and the service must then call startForeground soon after, as
			// AppLockerService does in its onCreate.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
				startService(new Intent(telsaLorApp.this, FloatingButtonService.class));
			else
				startForegroundService(new Intent(telsaLorApp.this, FloatingButtonService.class));
		}

		if (lockScreenEnabled && !lockScreenAlreadyEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
				startService(new Intent(telsaLorApp.this, LockScreenService.class));
			else
				startForegroundService(new Intent(telsaLorApp.this, LockScreenService.class));
		}

		if (lockAppAnyActive && !lockAppAlreadyEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
				startService(new Intent(telsaLorApp.this, AppLockerService.class));
			else
				startForegroundService(new Intent(telsaLorApp.this, AppLockerService.class));
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
