package com.telsalor.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.telsalor.app.R;

/**
 * Usage access: whether it is granted, the app in front from the usage events, and the dialog
 * that sends the user to grant it.
 */
public class UsageStatsUtils {

	/**
	 * True while usage access (the GET_USAGE_STATS app op) is not granted to this app.
	 */
	public static boolean UsageStatsRequired(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// checkOpNoThrow returns a mode instead of throwing. Any mode other than MODE_ALLOWED,
		// such as MODE_IGNORED or MODE_DEFAULT, counts as not granted.
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
		return mode != AppOpsManager.MODE_ALLOWED;
	}

	/**
	 * The package of the latest move-to-foreground event within the last windowMs milliseconds,
	 * or null when there is none.
	 */
	public static String getTopPackage(Context context, long windowMs) {
		UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		UsageEvents events = usm.queryEvents(now - windowMs, now);
		UsageEvents.Event event = new UsageEvents.Event();
		String topPackage = null;
		// Starts at 0, so the first foreground event always qualifies.
		long topTime = 0;
		// A null result from queryEvents gives a null package rather than an exception.
		while (events != null && events.hasNextEvent()) {
			events.getNextEvent(event);
			// With >=, the later of two events that share a timestamp wins, since events are read
			// in order.
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && event.getTimeStamp() >= topTime) {
				topPackage = event.getPackageName();
				topTime = event.getTimeStamp();
			}
		}
		return topPackage;
	}

	/**
	 * Takes an Activity because the dialog needs an activity window to show in.
	 */
	public static void usageStatsDialog(final Activity context) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

		dlgAlert.setTitle(R.string.dlg_stats_title);
		dlgAlert.setMessage(R.string.dlg_stats_message);

		dlgAlert.setPositiveButton(R.string.dlg_stats_ok, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int whichButton) {
				// Only opens the system usage-access screen; whether access was granted is not
				// checked here.
				context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
				dialog.dismiss();
			}
		});

		dlgAlert.setNegativeButton(R.string.dlg_stats_cancel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}
}
