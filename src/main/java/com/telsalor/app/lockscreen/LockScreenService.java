/*
 * Service that keeps the gesture lock overlay in place while it runs. onCreate marks it enabled,
 * disables the system keyguard, and registers a screen on/off receiver and a call-state listener;
 * onDestroy undoes each of these and hides and clears the overlay. Screen broadcasts show
 * LockScreenOverlayView unless it is already visible or a call is ringing or active. PhoneListener
 * hides the overlay during a call and restores it once the call ends. On Android O and later the
 * service also runs in the foreground with an ongoing notification that opens
 * GesturesRecognitionActivity.
 */
package com.telsalor.app.lockscreen;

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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telsalor.app.R;
import com.telsalor.app.ui.recognitionactivity.GesturesRecognitionActivity;

public class LockScreenService extends Service {

	private BroadcastReceiver screenStateReceiver;
	private PhoneListener phoneStateListener;
	/**
	 * Bound to the main looper, so toasts posted through toast() reach the overlay on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private KeyguardManager.KeyguardLock lock;

	/**
	 * Becomes true only after startForeground, so stopForegroundService calls stopForeground only
	 * when the service actually entered the foreground.
	 */
	private boolean isForeground = false;

	/**
	 * Notification id passed to startForeground.
	 */
	final static int serviceID = 27023;
	final static String channelId = "telsaLor_notifications";

	/**
	 * Volatile, so callers on other threads see the value last written by onCreate or onDestroy.
	 */
	private static volatile boolean isEnabled;

	@Override
	public void onCreate() {
		super.onCreate();

		LockScreenService.setEnabled(true);
		registerScreenReceiver();
		registerPhoneListener();
		// Stores the keyguard lock that reenableKeyGuard later dereferences, so onDestroy depends
		// on this call having run.
		disableKeyGuard();

		isForeground = false;

		// The foreground promotion is made only on Android O and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		LockScreenService.setEnabled(false);
		// unregisterReceiver is called without a null check, so teardown relies on
		// registerScreenReceiver having run in onCreate.
		unregisterScreenReceiver();
		unregisterPhoneListener();
		LockScreenOverlayView.hide();
		LockScreenOverlayView.clearCache();
		reenableKeyGuard();

		stopForegroundService();
	}

	private void registerPhoneListener() {
		// Without telephony, phoneStateListener stays null; unregisterPhoneListener uses that to
		// skip unregistering.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			return;
		}

		phoneStateListener = new PhoneListener(LockScreenService.this);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Signal strength updates are requested too, but PhoneListener overrides only the
		// call-state callback.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void unregisterPhoneListener() {
		if (phoneStateListener == null) {
			return;
		}

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		phoneStateListener = null;
	}

	private void registerScreenReceiver() {
		screenStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				// Both screen-on and screen-off show the overlay, so it is already up when the
				// device wakes. It is skipped when already visible or when a call is ringing or
				// off-hook.
				if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_OFF)) {
					if (!isScreenLocked() && !isPhoneRinging()) {
						LockScreenOverlayView.show(LockScreenService.this);
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenStateReceiver, filter);
	}

	private void unregisterScreenReceiver() {
		unregisterReceiver(screenStateReceiver);
		screenStateReceiver = null;
	}

	private void disableKeyGuard() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		lock = keyguardManager.newKeyguardLock("IN");
		// The system keyguard stays disabled through this lock object until reenableKeyGuard is
		// called.
		lock.disableKeyguard();
	}

	private void reenableKeyGuard() { //enable KeyGuard
		lock.reenableKeyguard();
		lock = null;
	}

	public static boolean isEnabled() {
		return isEnabled;
	}
	
	private static void setEnabled(boolean value) {
		isEnabled = value;
	}

	/**
	 * Here "locked" simply means the overlay view is currently visible.
	 */
	public static boolean isScreenLocked() {
		return LockScreenOverlayView.getVisible();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service runs only in the started state.
		return null;
	}

	private boolean isPhoneRinging() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			return false;
		}

		TelephonyManager telephonyManager = (TelephonyManager) LockScreenService.this.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing and off-hook both count as a call in progress, so the overlay is not shown over
		// an active call.
		return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING ||
			telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
	}

	public void toast(final String message) {
		Runnable showToast = new Runnable() {
			public void run() {
				LockScreenOverlayView.toast(message, false);
			}
		};

		handler.post(showToast);
	}

	/**
	 * Hides the overlay for a call and remembers to restore it. For example: the overlay is
	 * visible and RINGING hides it, setting shouldLock; OFFHOOK then sees no visible overlay and
	 * does nothing; IDLE shows the overlay and resets the flag. If the overlay was hidden when the
	 * call began, IDLE leaves it hidden.
	 */
	class PhoneListener extends PhoneStateListener {
		private Context context;
		private boolean shouldLock = false;

		public PhoneListener(Context context) {
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (shouldLock) {
					shouldLock = false;
					LockScreenOverlayView.show(context);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (LockScreenOverlayView.getVisible()) {
					shouldLock = true;
					LockScreenOverlayView.hide();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (LockScreenOverlayView.getVisible()) {
					shouldLock = true;
					LockScreenOverlayView.hide();
				}
				break;
			default:
				break;
			}
		}
	}

	private void startForegroundService() {
		String title = getResources().getString(R.string.app_name);
		String message = getResources().getString(R.string.switch_lockscreen);
		Intent notificationIntent = new Intent(this, GesturesRecognitionActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		Bitmap largeNotificationIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

		Notification foregroundNotification;

		// Before O, NotificationCompat is used with minimum priority; from O on, the notification
		// must name a channel.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setContentTitle(title)
			.setContentText(message)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(false)
			.setOngoing(true)
			.setPriority(Notification.PRIORITY_MIN)
			.setContentIntent(notificationPendingIntent)
			.setLargeIcon(largeNotificationIcon)
			.setSmallIcon(android.R.color.transparent);
			foregroundNotification = builder.build();
		} else {
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

			// The channel is created on the first start only and reused afterwards.
			if (notificationManager.getNotificationChannel(channelId) == null) {
				NotificationChannel channel = new NotificationChannel(channelId, "telsaLor notifications", NotificationManager.IMPORTANCE_LOW);
				notificationManager.createNotificationChannel(channel);
			}

			Notification.Builder builder = new Notification.Builder(this, channelId);
			builder.setContentTitle(title)
			.setContentText(message)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(false)
			.setOngoing(true)
			.setContentIntent(notificationPendingIntent)
			.setLargeIcon(largeNotificationIcon)
			.setSmallIcon(android.R.color.transparent)
			.setChannelId(channelId);

			foregroundNotification = builder.build();
		}

		// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
		foregroundNotification.flags |= Notification.FLAG_NO_CLEAR;

		startForeground(serviceID, foregroundNotification);
		
		isForeground = true;
	}

	private void stopForegroundService() {
		if (isForeground) {
			// Passing true also removes the foreground notification.
			stopForeground(true);
		}
	}
}
