/*
 * Stores user preferences in one private SharedPreferences file through static getters and
 * setters. Flags are saved as the ints 1 or 0 and read as true only when the stored value is
 * exactly 1, so a missing key falls back to the getter's default. Numbers and dates go through
 * four private helpers that open the file on every call and write with commit.
 */
package com.taldezo.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.taldezo.utils.Tracker;

/**
* User settings utility
*/
public class UserSettings {

    /**
     * Every key lives in this one file, and the key strings are what is on disk, so renaming a key
     * makes its getter return the default again.
     */
    private static final String TELSALOR_PREFERENCES = "telsalor_preferences";
    private static final String FLOATING_SIZE = "floating_size";
    private static final String FLOATING_ALPHA = "floating_alpha";
    private static final String FLOATING_HIDE = "floating_hide";
    private static final String FL_NOTIFICATION = "floating_notifications";
    private static final String APP_RATED = "rate_app";
    private static final String APP_WELCOME = "show_welcome";
    private static final String FLOATING_X = "floating_x";
    private static final String FLOATING_Y = "floating_y";
    private static final String FLOATING_ENABLED = "floating_enabled";
    private static final String LAST_SUBS_CHECK = "last_subs_check_date";
    private static final String FIRST_START_DATE = "first_start_date";
    private static final String LOCKSCREEN_ENABLED = "lockscreen_enabled";
    private static final String LS_BACKGROUND = "lockscreen_background";
    private static final String LS_DO_WHEN_LOCKED = "lockscreen_la";

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private UserSettings() {
    }

    public static void setAppRated(Context context) {
        putInt(context, APP_RATED, 1);
    }

    public static boolean getAppRated(Context context) {
        // Default 0 means a fresh install reports not rated until setAppRated stores 1.
        return getInt(context, APP_RATED, 0) == 1;
    }

    public static void setWelcomeShown(Context context) {
        putInt(context, APP_WELCOME, 1);
    }

    public static boolean getWelcomeShown(Context context) {
        return getInt(context, APP_WELCOME, 0) == 1;
    }

    public static void setFloatingSize(Context context, int size) {
        putInt(context, FLOATING_SIZE, size);
    }

    public static int getFloatingSize(Context context) {
        // 45 is returned until setFloatingSize stores a value, and a stored value comes back
        // unchecked.
        return getInt(context, FLOATING_SIZE, 45);
    }

    public static void setFloatingAlpha(Context context, int alpha) {
        putInt(context, FLOATING_ALPHA, alpha);
    }

    public static int getFloatingAlpha(Context context) {
        return getInt(context, FLOATING_ALPHA, 180);
    }

    public static void setFloatingHideWithApps(Context context, boolean hide) {
        putInt(context, FLOATING_HIDE, hide ? 1 : 0);
    }

    public static boolean getFloatingHideWithApps(Context context) {
        return getInt(context, FLOATING_HIDE, 0) == 1;
    }

    public static void setFloatingShowNotification(Context context, boolean show) {
        putInt(context, FL_NOTIFICATION, show ? 1 : 0);
    }

    public static boolean getFloatingShowNotification(Context context) {
        // Unlike the other flags, this one defaults to 1, so notifications are on until the user
        // turns them off.
        return getInt(context, FL_NOTIFICATION, 1) == 1;
    }

    public static void setFloatingX(Context context, int x) {
        // X and Y are stored under separate keys, so moving the button takes two setter calls;
        // with nothing saved, each reads 0.
        putInt(context, FLOATING_X, x);
    }

    public static int getFloatingX(Context context) {
        return getInt(context, FLOATING_X, 0);
    }

    public static void setFloatingY(Context context, int y) {
        putInt(context, FLOATING_Y, y);
    }

    public static int getFloatingY(Context context) {
        return getInt(context, FLOATING_Y, 0);
    }

    public static void setFloatingEnabled(Context context, boolean enabled) {
        putInt(context, FLOATING_ENABLED, enabled ? 1 : 0);
    }

    public static boolean getFloatingEnabled(Context context) {
        return getInt(context, FLOATING_ENABLED, 0) == 1;
    }

    public static void setLockScreenEnabled(Context context, boolean enabled) {
        putInt(context,LOCKSCREEN_ENABLED, enabled ? 1 : 0);
    }

    public static boolean getLockScreenEnabled(Context context) {
        return getInt(context, LOCKSCREEN_ENABLED, 0) == 1;
    }

    public static void setLockScreenActionsWhenLocked(Context context, boolean enabled) {
        putInt(context, LS_DO_WHEN_LOCKED, enabled ? 1 : 0);
    }

    public static boolean getLockScreenActionsWhenLocked(Context context) {
        return getInt(context, LS_DO_WHEN_LOCKED, 0) == 1;
    }

    public static void setLockScreenBackground(Context context, String background) {
        // The tracker only learns whether the new value equals "transparent", and it runs before
        // the write.
        Tracker.trackLockScreenBackground(context, "transparent".equals(background));

        SharedPreferences preferences = context.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        // Any string is accepted here. getLockScreenBackground returns "transparent" when the key
        // is absent.
        editor.putString(LS_BACKGROUND, background);
        editor.commit();
    }

    public static String getLockScreenBackground(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(LS_BACKGROUND, "transparent");
    }

    public static void setLastSubscriptionCheckDate(Context context, long millis) {
        putLong(context, LAST_SUBS_CHECK, millis);
    }

    /**
     * Unlike its setter, this takes an Activity. It returns -1 when no check time was saved, a
     * value no millisecond time after 1970 can take.
     */
    public static long getLastSubscribtionCheckDate(Activity activity) {
        return getLong(activity, LAST_SUBS_CHECK, -1);
    }

    public static void setFirstStartDate(Context context, long millis) {
        putLong(context, FIRST_START_DATE, millis);
    }

    public static long getFirstStartDate(Context context) {
        // Returns -1 when no first start was recorded, so callers can tell "never set" apart from
        // a real timestamp.
        return getLong(context, FIRST_START_DATE, -1);
    }

    private static void putInt(Context context, String name, int value) {
        SharedPreferences preferences = context.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(name, value);
        // commit writes to disk before returning, so each setter blocks its caller, and a read
        // right after sees the new value.
        editor.commit();
    }

    private static int getInt(Context context, String name, int defVal) {
        SharedPreferences preferences = context.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE);
        // SharedPreferences.getInt throws ClassCastException if the key holds another type, so a
        // key must always be written with the same type.
        return preferences.getInt(name, defVal);
    }

    private static void putLong(Context context, String name, long value) {
        SharedPreferences preferences = context.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong(name, value);
        editor.commit();
    }

    private static long getLong(Context context, String name, long defVal) {
        // Same rule as getInt: a key written with putInt cannot be read here without a
        // ClassCastException.
        SharedPreferences preferences = context.getSharedPreferences(TELSALOR_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getLong(name, defVal);
    }
}
