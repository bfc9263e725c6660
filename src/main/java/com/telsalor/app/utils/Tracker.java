/*
 * Reports app events to two analytics services at once: each event is logged to Firebase Analytics
 * and sent as an event hit through one Google Analytics tracker, built lazily and shared by every
 * call. Most public methods only build a category string and often an action string, then pass
 * them to one of two private track overloads. With a category alone, the category doubles as the
 * action and as the Firebase event name; otherwise the action becomes the Firebase event name.
 * Error events embed the message and full stack trace through getErrorMessage, and trackScreenView
 * sends a screen view hit and flushes queued hits.
 */
package com.telsalor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telsalor.app.core.CannotExecuteException;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Tracker {
	
	private static com.google.android.gms.analytics.Tracker mTracker;
	private static final String TRACKING_ID = "YOUR_TRACKING_ID";
	
	/**
	 * Synchronized so that UI and background threads racing on first use create only one tracker.
	 * Automatic activity tracking is off, so screen views come only from trackScreenView.
	 */
	private synchronized static com.google.android.gms.analytics.Tracker getDefaultTracker(Context context) {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			mTracker = analytics.newTracker(Tracker.TRACKING_ID);
			mTracker.enableAutoActivityTracking(false);
			mTracker.enableExceptionReporting(true);
		}
		return mTracker;
	}
	
	public static void trackRecognized(Context context, String recognized) {
		String category = "RECOGNIZED";
		// e.g. recognized X gives category RECOGNIZED and action RECOGNIZED_X.
		String action = category + "_" + recognized;
		track(context, category, action);
	}
	
	public static void trackNotRecognized(Context context) {
		String category = "NOT_RECOGNIZED";
		track(context, category);
	}
	
	/**
	 * Overload for any Throwable; an argument whose static type is CannotExecuteException gets the
	 * more specific overload below, chosen at compile time.
	 */
	public static void trackRecognitionError(Context context, Throwable error) {
		String category = "REC_ERROR";
		String action = category + ": " + getErrorMessage(error);
		track(context, category, action);
	}
	
	/**
	 * Sends the exception's reason instead of its message and stack trace.
	 */
	public static void trackRecognitionError(Context context, CannotExecuteException error) {
		String category = "REC_ERROR";
		String action = category + ": " + error.getReason();
		track(context, category, action);
	}
	
	public static void trackFloatingClick(Context context) {
		String category = "FLOATING_CLICK";
		track(context, category);
	}
	
	public static void trackFloatingEnabled(Context context) {
		String category = "SWITCH_FLOATING_ON";
		track(context, category);
	}
	
	public static void trackFloatingDisabled(Context context) {
		String category = "SWITCH_FLOATING_OFF";
		track(context, category);
	}
	
	public static void trackLockScreenEnabled(Context context) {
		String category = "SWITCH_LOCK_SCREEN_ON";
		track(context, category);
	}
	
	public static void trackLockScreenDisabled(Context context) {
		String category = "SWITCH_LOCK_SCREEN_OFF";
		track(context, category);
	}
	
	public static void trackLockScreenBackground(Context context, boolean transparent) {
		String category = "LOCK_SET_BG";
		// e.g. transparent true sends action LOCK_SET_BG: TRANSPARENT.
		String background = category + ": " + (transparent ? "TRANSPARENT" : "IMAGE");
		track(context, category, background);
	}
	
	public static void trackScreenLocked(Context context) {
		String category = "SCREEN_LOCKED";
		track(context, category);
	}
	
	public static void trackScreenUnlocked(Context context) {
		String category = "SCREEN_UNLOCKED";
		track(context, category);
	}
	
	public static void trackAppUnlocked(Context context) {
		String category = "APP_UNLOCKED";
		track(context, category);
	}
	
	public static void trackBootComplete(Context context) {
		String category = "BOOT_COMPLETE";
		track(context, category);
	}
	
	public static void trackDialogWelcome(Context context) {
		String category = "DLG_WELCOME";
		track(context, category);
	}
	
	public static void trackDialogWelcomeYes(Context context) {
		// Shares the DLG_WELCOME category with trackDialogWelcome; only the action DLG_WELCOME_YES
		// tells the two apart.
		String category = "DLG_WELCOME";
		String action = category + "_YES";
		track(context, category, action);
	}
	
	public static void trackDialogPremium(Context context) {
		String category = "DLG_PREMIUM";
		track(context, category);
	}
	
	public static void trackDialogRate(Context context) {
		String category = "DLG_RATE";
		track(context, category);
	}
	
	public static void trackRateFromDialog(Context context) {
		String category = "RATE";
		String action = category + "_FROM_DLG";
		track(context, category, action);
	}
	
	public static void trackNewAction(Context context, String actionType) {
		String category = "NEW_ACTION";
		// Unlike most actions here, this one does not start with its category: type X gives NEW_X.
		String action = "NEW_" + actionType;
		track(context, category, action);
	}
	
	public static void trackRemoveAction(Context context) {
		String category = "REMOVE_ACTION";
		track(context, category);
	}
	
	public static void trackErrorSave(Context context, Throwable error) {
		String category = "SAVE_ERROR";
		String action = category + ": " + getErrorMessage(error);
		track(context, category, action);
	}
	
	public static void trackErrorImagePath(Context context, Intent data) {
	}
	
	public static void trackBillingError(Context context, String errorMsg) {
		String category = "BILLING_ERROR";
		String action = category + ": " + errorMsg;
		track(context, category, action);
	}
	
	public static void trackPremiumPurchase(Context context, boolean subscription) {
		// The purchase kind is carried by the category itself, with no separate action.
		String category = subscription ? "PREMIUM_SUBSCRIPTION" : "PREMIUM_ULTIMATE";
		track(context, category);
	}
	
	public static void trackPremiumSubscriptionExpired(Activity context) {
		String category = "SUBSCRIPTION_EXPIRED";
		track(context, category);
	}
	
	public static void trackPremiumRecover(Context context) {
		String category = "PREMIUM_RECOVER";
		track(context, category);
	}
	
	public static void trackBillingInitialized(Context context) {
		String category = "BILLING_INITIALIZED";
		track(context, category);
	}
	
	public static void trackBillingCanceled(Context context) {
		String category = "BILLING_CANCELED";
		track(context, category);
	}
	
	public static void trackCameraError(Context context, boolean flashOn, Exception error) {
		String category = "ERR_FLASH_";
		// The flash state is part of the category, e.g. ERR_FLASH_ON, so each state forms its own
		// category.
		category += flashOn ? "ON" : "OFF";
		String action = category + ": " + getErrorMessage(error);
		track(context, category, action);
	}
	
	public static void trackErrorBitmap(Context context, Exception error) {
		String category = "ERR_LOCK_BITMAP";
		String action = category + ": " + getErrorMessage(error);
		track(context, category, action);
	}
	
	public static void trackCrash(Context context, Throwable ex) {
		String category = "CRASH";
		String error = category + ": " + getErrorMessage(ex);
		track(context, category, error);
	}
	
	public static void trackSettings(Context context, String name, String value) {
		String category = "SETTINGS";
		// e.g. name sound and value on give action SETTINGS_sound: on.
		String action = category + "_" + name + ": " + value;
		track(context, category, action);
	}
	
	public static void trackScreenView(Context context, String name) {
		// The screen name is set on the shared tracker, so it stays set for later hits sent
		// through it.
		com.google.android.gms.analytics.Tracker t = getDefaultTracker(context);
		t.setScreenName(name);
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// Asks the library to dispatch queued hits now rather than at its next periodic dispatch.
		GoogleAnalytics.getInstance(context).dispatchLocalHits();
	}
	
	public static void trackPromo(Context context, String promoVersion) {
		String category = "PROMO_VERSION";
		String action = category + "_" + promoVersion;
		track(context, category, action);
	}
	
	/**
	 * Single-name form: the category is both the Firebase event name and the Google Analytics
	 * action; the Firebase event carries an empty Bundle.
	 */
	private static void track(Context context, String category) {

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		Bundle bundle = new Bundle();
		firebaseAnalytics.logEvent(category, bundle);
		
		com.google.android.gms.analytics.Tracker t = getDefaultTracker(context);
		t.send(new HitBuilders.EventBuilder()
	    	.setCategory(category)
	    	.setAction(category)
	    	.build());
	}
	
	private static void track(Context context, String category, String action) {

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		Bundle bundle = new Bundle();
		// The Firebase event is named by the whole action string, so for error events the name
		// holds the message and trace text.
		firebaseAnalytics.logEvent(action, bundle);

		com.google.android.gms.analytics.Tracker t = getDefaultTracker(context);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.build());
	}
	
	/**
	 * A null error gives Message:  Trace:  with both parts empty; an error without a message gives
	 * Message: null, since string concatenation prints null.
	 */
	private static String getErrorMessage(Throwable error) {
		String message = "";
		String stackTrace = "";
		
		if (error != null) {
			message = error.getMessage();
			
			StringWriter writer = new StringWriter();
	        PrintWriter printWriter = new PrintWriter(writer);
	        error.printStackTrace(printWriter);
	        stackTrace = writer.toString();
		}
		
		return "Message: " + message + " Trace: " + stackTrace;
	}

	public static void trackElephantInit(Context context, int initSource) {
		String category;

		// 0: app start, 1: boot, anything else: scheduled
		if (initSource == 0) {
			category = "ELEPHANT_INIT_APP";
		} else if (initSource == 1) {
			category = "ELEPHANT_INIT_BOOT";
		} else {
			category = "ELEPHANT_INIT_SCHEDULE";
		}

		// Same two sends as track(context, category), done inline with the category chosen above.
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		Bundle bundle = new Bundle();
		firebaseAnalytics.logEvent(category, bundle);

		com.google.android.gms.analytics.Tracker t = getDefaultTracker(context);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(category)
				.build());
	}

	public static void trackElephantException(Context context, Exception e) {
		String category = "ELEPHANT_EXCEPTION";

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		Bundle bundle = new Bundle();

		String errorMessage = getErrorMessage(e);
		// The message and trace go to Firebase as a StackTrace parameter under the fixed event
		// name, and to Google Analytics as the action.
		bundle.putString("StackTrace", errorMessage);

		firebaseAnalytics.logEvent(category, bundle);

		com.google.android.gms.analytics.Tracker t = getDefaultTracker(context);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(errorMessage)
				.build());
	}
}
