/*
 * Sends usage and error events to Google Analytics through the EasyTracker library, with one
 * static method for each kind of occurrence in the app, such as gesture recognition, switch
 * toggles, dialogs, billing steps and failures. Every tracking method gets the EasyTracker for the
 * given context and sends a map built by MapBuilder.createEvent, with a category, an action string
 * and a null label and value. Several methods add detail to the action string, so different
 * actions can share one category. Error methods pass a Throwable through getErrorMessage, which
 * turns it into message and stack trace text. The class keeps no state, so its methods can be
 * called in any order.
 */
package com.taldezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.beldario.api.CannotExecuteException;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Every member is static, so callers use the methods directly on the class without creating an
 * instance.
 */
public class Tracker {
	
	// GESTURE RECOGNITION
	public static void trackRecognized(Context context, String gestureName) {
		// The gesture name is concatenated into the action, so "Circle" is sent as action
		// "RECOGNIZED_Circle" under category "RECOGNIZED", and a null name becomes
		// "RECOGNIZED_null".
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("RECOGNIZED", "RECOGNIZED_" + gestureName, null, null).build());
	}
	
	public static void trackNotRecognized(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("NOT_RECOGNIZED", "NOT_RECOGNIZED", null, null).build());
	}
	
	public static void trackRecognitionError(Context context, Throwable e) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		// The action carries the message and full stack trace of e, and a null e still sends the
		// event with the action "REC_ERROR: Message:  Trace: ".
		tracker.send(MapBuilder.createEvent("REC_ERROR", "REC_ERROR: " + getErrorMessage(e), null, null).build());
	}
	
	public static void trackRecognitionError(Context context, CannotExecuteException e) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		// Java picks this overload at compile time when the argument's declared type is
		// CannotExecuteException, and it reports e.getReason() with no stack trace, while a value
		// declared only as Throwable goes to the overload above.
		tracker.send(MapBuilder.createEvent("REC_ERROR", "REC_ERROR: " + e.getReason(), null, null).build());
	}
	
	// FLOATING BUTTON
	public static void trackFloatingClick(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("FLOATING_CLICK", "FLOATING_CLICK", null, null).build());
	}
	
	public static void trackFloatingEnabled(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		// SWITCH_FLOATING_ON and SWITCH_FLOATING_OFF are sent as two separate categories rather
		// than as two actions of one category.
		tracker.send(MapBuilder.createEvent("SWITCH_FLOATING_ON", "SWITCH_FLOATING_ON", null, null).build());
	}
	
	public static void trackFloatingDisabled(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("SWITCH_FLOATING_OFF", "SWITCH_FLOATING_OFF", null, null).build());
	}
	
	// LOCK SCREEN
	public static void trackLockScreenEnabled(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("SWITCH_LOCK_SCREEN_ON", "SWITCH_LOCK_SCREEN_ON", null, null).build());
	}
	
	public static void trackLockScreenDisabled(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("SWITCH_LOCK_SCREEN_OFF", "SWITCH_LOCK_SCREEN_OFF", null, null).build());
	}
	
	public static void trackLockScreenBackground(Context context, boolean transparent) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		// The flag picks the suffix, so true sends "LOCK_SET_BG: TRANSPARENT" and false sends
		// "LOCK_SET_BG: IMAGE".
		tracker.send(MapBuilder.createEvent("LOCK_SET_BG", "LOCK_SET_BG: " + (transparent ? "TRANSPARENT" : "IMAGE"), null, null).build());
	}
	
	public static void trackScreenLocked(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("SCREEN_LOCKED", "SCREEN_LOCKED", null, null).build());
	}
	
	public static void trackScreenUnlocked(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("SCREEN_UNLOCKED", "SCREEN_UNLOCKED", null, null).build());
	}
	
	public static void trackAppUnlocked(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("APP_UNLOCKED", "APP_UNLOCKED", null, null).build());
	}
	
	public static void trackBootComplete(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("BOOT_COMPLETE", "BOOT_COMPLETE", null, null).build());
	}
	
	// TRANSITION DIALOGS
	public static void trackDialogWelcome(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("DLG_WELCOME", "DLG_WELCOME", null, null).build());
	}
	
	public static void trackDialogWelcomeYes(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		// This method shares the category DLG_WELCOME with trackDialogWelcome, and only the
		// action, DLG_WELCOME_YES rather than DLG_WELCOME, separates the two calls.
		tracker.send(MapBuilder.createEvent("DLG_WELCOME", "DLG_WELCOME_YES", null, null).build());
	}
	
	public static void trackDialogPremium(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("DLG_PREMIUM", "DLG_PREMIUM", null, null).build());
	}
	
	public static void trackDialogRate(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("DLG_RATE", "DLG_RATE", null, null).build());
	}
	
	public static void trackRateFromDialog(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		// Ratings from the dialog and from the menu share the category RATE and differ only in the
		// action, RATE_FROM_DLG or RATE_FROM_MENU.
		tracker.send(MapBuilder.createEvent("RATE", "RATE_FROM_DLG", null, null).build());
	}
	
	public static void trackRateFromMenu(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("RATE", "RATE_FROM_MENU", null, null).build());
	}
	
	public static void tracFeedbackEmail(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("SEND_FEEDBACK", "SEND_FEEDBACK", null, null).build());
	}
	
	public static void trackMenuShare(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("SHARE_MENU", "SHARE_MENU", null, null).build());
	}
	
	// TRIAL
	public static void trackTrialExpired(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("TRIAL_EXPIRED", "TRIAL_EXPIRED", null, null).build());
	}
	
	// EDIT ACTIONS
	public static void trackNewAction(Context context, String gestureName) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		// Works like trackRecognized, so gesture "Circle" is sent as action "NEW_Circle" under
		// category NEW_ACTION.
		tracker.send(MapBuilder.createEvent("NEW_ACTION", "NEW_" + gestureName, null, null).build());
	}
	
	public static void trackRemoveAction(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("REMOVE_ACTION", "REMOVE_ACTION", null, null).build());
	}
	
	public static void trackErrorSave(Context context, Throwable e) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("SAVE_ERROR", "SAVE_ERROR: " + getErrorMessage(e), null, null).build());
	}
	
	///// PREMIUM BILLING
	
	public static void trackBillingError(Context context, String message) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		// The message is appended exactly as given, so null produces the action "BILLING_ERROR:
		// null".
		tracker.send(MapBuilder.createEvent("BILLING_ERROR", "BILLING_ERROR: " + message, null, null).build());
	}
	
	public static void trackPremiumPurchase(Context context, boolean subscription) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		// The same string serves as both category and action, so true sends PREMIUM_SUBSCRIPTION
		// in both fields and false sends PREMIUM_ULTIMATE.
		String name = subscription ? "PREMIUM_SUBSCRIPTION" : "PREMIUM_ULTIMATE";
		tracker.send(MapBuilder.createEvent(name, name, null, null).build());
	}
	
	public static void trackPremiumSubscriptionExpired(Activity context) {
		// The parameter is an Activity rather than a plain Context, so only callers holding an
		// Activity can use this method, and EasyTracker receives the Activity as its context.
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("SUBSCRIPTION_EXPIRED", "SUBSCRIPTION_EXPIRED", null, null).build());
	}
	
	public static void trackPremiumRecover(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("PREMIUM_RECOVER", "PREMIUM_RECOVER", null, null).build());
	}
	
	public static void trackBillingInitialized(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("BILLING_INITIALIZED", "BILLING_INITIALIZED", null, null).build());
	}
	
	public static void trackBillingCanceled(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("BILLING_CANCELED", "BILLING_CANCELED", null, null).build());
	}
	
	// Error tracking
	
	public static void trackCameraError(Context context, boolean flashOn, Exception e) {
		// Example: flashOn true and an exception with message "busy" send the action
		// "ERR_FLASH_ON: Message: busy Trace: " followed by the printed stack trace, under
		// category ERR_CAM_FLASH.
		String flashMessage = flashOn ? "ERR_FLASH_ON" : "ERR_FLASH_OFF";
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("ERR_CAM_FLASH", flashMessage + ": " + getErrorMessage(e), null, null).build());
	}
	
	public static void trackErrorBitmap(Context context, Exception e) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("ERR_LOCK_BITMAP", "ERR_LOCK_BITMAP: " + getErrorMessage(e), null, null).build());
	}
	
	public static void trackErrorOcultation(Context context, Throwable e) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("ERR_INIT_OCULTATION", "ERR_INIT_OCULTATION: " + getErrorMessage(e), null, null).build());
	}
	
	public static void trackErrorImagePath(Context context, Intent data) {
		String message;
		// The checks narrow one step at a time, so getData() is read only when the Intent exists
		// and getPath() only when the Uri exists; a Uri with path "/a.jpg" gives "ERR_LOCK_PATH:
		// Uri path: /a.jpg".
		if (data == null)
			message = "Intent is NULL";
		else if (data.getData() == null)
			message = "Uri is NULL";
		else
			message = "Uri path: " + data.getData().getPath();
		
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("ERR_LOCK_PATH", "ERR_LOCK_PATH: " + message, null, null).build());
	}
	
	private static String getErrorMessage(Throwable e) {
		// Both strings start empty, so a null Throwable still yields "Message:  Trace: " instead
		// of throwing.
		String message = "";
		String trace = "";
		if (e != null) {
			// getMessage can return null, and concatenation then writes it as the text "null".
			message = e.getMessage();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// printStackTrace writes into the PrintWriter backed by sw, so the trace, including
			// any causes, becomes a string instead of going to standard error.
			e.printStackTrace(pw);
			trace = sw.toString();
		}
		// The result has the form "Message: <message> Trace: <trace>", and the trace keeps its
		// line breaks.
		return "Message: " + message + " Trace: " + trace;
	}
	
	public static void trackUsePromo(Context context, String promo) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		// promo must not be null because toUpperCase is called on it, and "summer" is sent as
		// "PROMO_CODE_SUMMER", so codes that differ only in case are counted together.
		tracker.send(MapBuilder.createEvent("PROMO_CODE", "PROMO_CODE_" + promo.toUpperCase(), null, null).build());
	}
	
	public static void trackJulius(Context context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("JULIUS_CLAIMED", "JULIUS_CLAIMED", null, null).build());
	}
	
	public static void trackCrash(Context context, Throwable e) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("CRASH", "CRASH: " + getErrorMessage(e), null, null).build());
	}

	public static void trackPremiumUnlockedClicked(Activity context) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent("PREMIUM_UNLOCKED", "PREMIUM_UNLOCKED", null, null).build());
	}
	
	public static void trackSettings(Context context, String preference, String value) {
		final EasyTracker tracker = EasyTracker.getInstance(context);
		// Example: preference "theme" with value "dark" sends the action "SETTINGS_theme: dark"
		// under category SETTINGS.
		tracker.send(MapBuilder.createEvent("SETTINGS", "SETTINGS_" + preference + ": " + value, null, null).build());
	}
	
}
