/*
 * Keeps the lock overlay in front of locked apps. A Timer polls the foreground package every 500
 * ms while the screen is on, and each result goes through setCurrentPackage, which decides whether
 * to show or hide the overlay. The overlay calls are posted to a Handler on the service's main
 * thread. A screen receiver stops polling on screen off and restarts it on screen on. From Android
 * O the service runs in the foreground with an ongoing notification, and the static isEnabled lets
 * other code see that it is already running.
 */
package com.telsalor.app.applocker;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.telsalor.app.R;
import com.telsalor.app.data.DatabaseManager;
import com.telsalor.app.ui.gesturemanager.GestureManagerActivity;
import com.telsalor.app.ui.newgestureactivity.NewGestureActivity;
import com.telsalor.app.ui.recognitionactivity.GesturesRecognitionActivity;
import com.telsalor.app.utils.UsageStatsUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AppLockerService extends Service {

	public static boolean isEnabled = false;

	/**
	 * Last foreground package handled; a lock happens only when it changes, so after an unlock the
	 * same app stays open until the user leaves it and returns.
	 */
	private volatile static String currentPackage;

	static final String channelId = "telsaLor_notifications";
	static final int serviceID = 27033;

	/**
	 * Services are created on the main thread, so this Handler posts to the main looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Static and checked in startRefreshing, so onCreate and a screen-on broadcast never run two
	 * timers.
	 */
	private static Timer timer;
	
	private DatabaseManager dbManager;
	
	private BroadcastReceiver screenReceiver;

	private boolean isForeground = false;
	
	@Override
	public void onCreate() {
		super.onCreate();

		isEnabled = true;

		dbManager = new DatabaseManager(this);
		
		registerScreenReceiver();
		startRefreshing();

		this.isForeground = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			startForegroundService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterScreenReceiver();
		
		isEnabled = false;

		stopRefreshing();

		stopForegroundService();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/* REFRESHING CURRENT PACKAGE */

	private void startRefreshing() {
		if (timer != null) return;

		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public synchronized void run() {
				String pkg = getCurrentPackage();
				// A null or empty result is skipped, so a failed lookup keeps the previous state.
				if (pkg != null && !"".equals(pkg))
					setCurrentPackage(pkg);
			}
		}, 0, 500);
	}

	private void stopRefreshing() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private String getCurrentPackage() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		String packageName = null;
		// From API 21 the top package comes from usage stats, passing 10000, unless
		// UsageStatsRequired reports true; otherwise it comes from getRunningTasks, where a
		// failure leaves null.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && ! UsageStatsUtils.UsageStatsRequired(this)) {
			packageName = UsageStatsUtils.getTopPackage(this, 10000);
		} else {
			try {
				packageName = manager.getRunningTasks(1).get(0).topActivity.getPackageName();
			} catch (Exception e) {
			}
		}
		return packageName;
	}

	/* SCREEN RECEIVER */

	private void registerScreenReceiver() {
		screenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					startRefreshing();
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					stopRefreshing();
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

		registerReceiver(screenReceiver, intentFilter);
	}

	private void unregisterScreenReceiver() {
		if (screenReceiver != null)
			unregisterReceiver(screenReceiver);
	}

	/* SET CURRENT PACKAGE */

	private void setCurrentPackage(String packageName) {
		//first of all check if we are on the keyguard: in case
		//we are forced to close
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			if (AppLockerOverlayView.isVisible) {
				unlock();
				// Clearing currentPackage means the app that was locked counts as new once the
				// device is unlocked, so the overlay comes back.
				this.currentPackage = "";
			}
			return;
		}

		//if the lock view is already visible do nothing
		if (AppLockerOverlayView.isVisible) {
			// While the overlay is up nothing is tracked, so currentPackage still names the locked
			// app.
			return;
		}

		boolean ourPackage = getPackageName().equals(packageName);
		boolean shouldBlock = dbManager.isAppLocked(packageName);

		//special case: if the settings are in front bring the lock
		if (ourPackage && shouldBlock && GestureManagerActivity.activityOnTop && !GestureManagerActivity.ignoreLock) {
			lock();
			GestureManagerActivity.ignoreLock = true;
		}
		if (!ourPackage || GesturesRecognitionActivity.activityOnTop || NewGestureActivity.activityOnTop) {
			GestureManagerActivity.ignoreLock = false;
		}

		//if the current package is the same, do nothing
		if (packageName.equals(this.currentPackage)) {
			return;
		}

		this.currentPackage = packageName;

		// Our own package is never locked here, only by the case above.
		if (shouldBlock && !ourPackage) {
			lock();
		}

	}

	private void lock() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// currentPackage is read when the post runs, not when it was queued.
				AppLockerOverlayView.show(AppLockerService.this, currentPackage, handler);
			}
		});
	}

	private void unlock() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AppLockerOverlayView.hide(false);
			}
		});
	}

	/* FOREGROUND SERVICE */

	private void startForegroundService() {
		Notification notification;
		Intent notificationIntent = new Intent(this, GesturesRecognitionActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		String appName = getResources().getString(R.string.app_name);
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setContentTitle(appName).setContentText("Apps locker enabled")
				.setWhen(System.currentTimeMillis()).setAutoCancel(false)
				.setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_MIN)
				.setContentIntent(pendingIntent)
				.setLargeIcon(icon)
				.setSmallIcon(android.R.color.transparent);
			notification = builder.build();
		}
		else {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// The channel is created once; IMPORTANCE_LOW makes its notification silent.
			if (notificationManager.getNotificationChannel(channelId) == null) {
				String channelName = "telsaLor notifications";
				NotificationChannel channel = new NotificationChannel(channelId, channelName,
						NotificationManager.IMPORTANCE_LOW);

				notificationManager.createNotificationChannel(channel);
			}

			Notification.Builder builder = new Notification.Builder(this, channelId);

			builder.setContentTitle(appName).setContentText("Apps locker enabled")
					.setWhen(System.currentTimeMillis()).setAutoCancel(false)
					.setOngoing(true)
					.setContentIntent(pendingIntent)
					.setLargeIcon(icon)
					.setSmallIcon(android.R.color.transparent)
					.setChannelId(channelId);
			notification = builder.build();
		}

		notification.flags |= Notification.FLAG_NO_CLEAR;

		// Calling this from onCreate meets the rule that a service started with
		// startForegroundService must enter the foreground shortly after.
		startForeground(serviceID,notification);

		this.isForeground = true;
	}
	
	private void stopForegroundService() {
		// Removes the notification too, and only if this instance went foreground.
		if (this.isForeground) stopForeground(true);
	}
}
