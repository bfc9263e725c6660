/*
 * Reads and writes the app's user settings as key-value pairs in one private SharedPreferences
 * file. Each public getter or setter pairs a key with the putInt, getInt, putLong or getLong
 * helpers, and the wallpaper methods inline the same steps. Booleans are stored as the ints 1 and
 * 0, and every write uses commit, so it reaches storage before the setter returns.
 */
package com.telsalor.app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

//User configurable settings
public class UserSettings {
	/**
	 * This is the single preferences file that every key shares; changing it makes all earlier
	 * saved values unreachable, so the getters fall back to their defaults.
	 */
	private static final String TELSALOR_PREFERENCES = "telsalor_preferences";
	
	// Common settings
	private static final String APP_RATED        = "rate_app";
	/**
	 * As with every key here, this string is the name stored on disk; renaming it leaves the old
	 * value behind and the getter returns its default.
	 */
	private static final String APP_WELCOME      = "show_welcome";
		
	// Floating button settings
	private static final String FLOATING_ENABLED = "floating_enabled";
	private static final String FLOATING_HIDE    = "floating_hide";
	private static final String FL_NOTIFICATION  = "floating_notifications";
	private static final String FLOATING_X       = "floating_x";
	private static final String FLOATING_Y       = "floating_y";
	private static final String FLOATING_ALPHA   = "floating_alpha";
	private static final String FLOATING_SIZE    = "floating_size";
	
	// Lock screen settings
	private static final String LOCKSCREEN_ENABLED = "lockscreen_enabled";
	private static final String LS_BACKGROUND      = "lockscreen_background";
	
	// Do when locked settings
	private static final String LS_DO_WHEN_LOCKED    = "lockscreen_la";
	
	/**
	 * The two date keys hold longs written by putLong, and their getters return -1 when nothing
	 * has been saved.
	 */
	private static final String LAST_SUBS_CHECK      = "last_subs_check_date";
	private static final String FIRST_START_DATE     = "first_start_date";
	
	/**
	 * The constructor is private because the class offers only static methods and is never
	 * instantiated.
	 */
	private UserSettings() {
		
	}
	
	public static void setAppRated(Context context){
		// Writes 1. No setter here writes 0 back, so the flag stays set until the preferences are
		// cleared.
		putInt(context, APP_RATED, 1);
	}
	
	public static boolean getAppRated(Context context){
		// Compares with 1 rather than testing for non-zero, so any stored value other than 1,
		// including the default 0, reads as false.
		return getInt(context, APP_RATED, 0) == 1;
	}
	
	public static void setWelcomeShown(Context context){
		putInt(context, APP_WELCOME, 1);
	}	
	
	public static boolean getWelcomeShown(Context context){
		return getInt(context, APP_WELCOME, 0) == 1;
	}
	
	public static void setFloatingSize(Context context, int value){
		putInt(context, FLOATING_SIZE, value);
	}
	
	public static int getFloatingSize(Context context){
		// Returns 45 when no size has been saved.
		return getInt(context, FLOATING_SIZE, 45);
	}

	public static void setFloatingAlpha(Context context, int value){
		putInt(context, FLOATING_ALPHA, value);
	}
	
	public static int getFloatingAlpha(Context context){
		// Returns 180 when no alpha has been saved.
		return getInt(context, FLOATING_ALPHA, 180);
	}
	
	public static void setFloatingHideWithApps(Context context, boolean value){
		putInt(context, FLOATING_HIDE, value ? 1 : 0);
	}
	
	public static boolean getFloatingHideWithApps(Context context){
		return getInt(context, FLOATING_HIDE, 0) == 1;
	}
	
	public static void setFloatingShowNotification(Context context, boolean value){
		putInt(context, FL_NOTIFICATION, value ? 1 : 0);
	}
	
	public static boolean getFloatingShowNotification(Context context){
		// Unlike the other flags, this one defaults to 1, so notifications count as on until they
		// are turned off.
		return getInt(context, FL_NOTIFICATION, 1) == 1; 
	}
	
	public static void setFloatingX(Context context, int position){
		putInt(context, FLOATING_X, position);
	}
	
	public static int getFloatingX(Context context){
		// Both coordinates default to 0, so a position that was never saved reads as the origin.
		return getInt(context, FLOATING_X, 0);
	}
	
	public static void setFloatingY(Context context, int position){
		putInt(context, FLOATING_Y, position);
	}
	
	public static int getFloatingY(Context context){
		return getInt(context, FLOATING_Y, 0);
	}
	
	public static void setFloatingEnabled(Context context, boolean value){
		putInt(context, FLOATING_ENABLED, value ? 1 : 0);
	}
	
	public static boolean getFloatingEnabled(Context context){
		// BootReceiver reads this to decide whether to start the floating button service; it
		// defaults to off.
		return getInt(context, FLOATING_ENABLED, 0) == 1;
	}
	
	public static void setLockScreenEnabled(Context context, boolean value){
		putInt(context, LOCKSCREEN_ENABLED, value ? 1 : 0);
	}
	
	public static boolean getLockScreenEnabled(Context context){
		return getInt(context, LOCKSCREEN_ENABLED, 0) == 1;
	}
	
	/**
	 * Writes to the same file with the same 0/1 encoding as putInt, just inline.
	 */
	public static void setWallpaperSet(Context context, boolean toSet){
		SharedPreferences.Editor settings = context
				.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE)
				.edit();
		settings.putInt(LS_BACKGROUND, toSet ? 1 : 0);
		settings.commit();
	}
	
	public static boolean getWallpaperSet(Context context){
		SharedPreferences settings = context
				.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt(LS_BACKGROUND, 0) == 1;
	}
	
	public static void setWallpaperDirty(Context context, boolean isDirty){
		SharedPreferences.Editor settings = context
				.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE)
				.edit();
		// This key and BG_ORIENTATION are literal strings rather than constants, so any other
		// reader must spell them exactly the same way.
		settings.putInt("BG_DIRTY", isDirty ? 1 : 0);
		settings.commit();
	}
	
	public static boolean getWallpaperDirty(Context context){
		SharedPreferences settings = context
				.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt("BG_DIRTY", 0) == 1;
	}
	
	public static void setBgOrientation(Context context, int orientation){
		SharedPreferences.Editor settings = context
				.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE)
				.edit();
		settings.putInt("BG_ORIENTATION", orientation);
		settings.commit();
	}
	
	public static int getBgOrientation(Context context){
		SharedPreferences settings = context
				.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE);
		// Returns 0 when no orientation has been saved.
		return settings.getInt("BG_ORIENTATION", 0);
	}
	
	public static void setLastSubscriptionCheckDate(Context context, long date){		
		putLong(context, LAST_SUBS_CHECK, date);
	}
		
	/**
	 * Takes an Activity rather than a Context, so only a caller holding an Activity can read it;
	 * -1 means no check has been recorded.
	 */
	public static long getLastSubscribtionCheckDate(Activity context){
		return getLong(context, LAST_SUBS_CHECK, -1);
	}
	
	public static void setFirstStartDate(Context context, long date){		
		putLong(context, FIRST_START_DATE, date);
	}
	
	public static long getFirstStartDate(Context context){
		return getLong(context, FIRST_START_DATE, -1);
	}

	
	
	/**
	 * Opens an editor, writes one key and commits. commit blocks the calling thread until the
	 * write finishes.
	 */
	private static void putInt(Context context, String key, int value){
		SharedPreferences.Editor settings = context
				.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE)
				.edit();
		settings.putInt(key, value);
		settings.commit();	
	}
	
	/**
	 * getSharedPreferences returns the same cached instance for a given file name, so the lookup
	 * on each call is cheap after the first.
	 */
	private static int getInt(Context context, String key, int defaultValue){
		SharedPreferences settings = context
				.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}
	
	private static void putLong(Context context,  String key, long value){
		SharedPreferences.Editor settings = context
				.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE)
				.edit();
		settings.putLong(key, value);
		settings.commit();
	}
	
	/**
	 * Reading through getLong a key that was stored with putInt throws ClassCastException, so each
	 * key must keep a single type.
	 */
	private static long getLong(Context context, String key, long defaultValue){
		SharedPreferences settings = context
				.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getLong(key, defaultValue);
	}
}
