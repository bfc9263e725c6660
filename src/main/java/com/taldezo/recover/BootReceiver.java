/*
 * Restarts the app's background services whenever this receiver gets a broadcast, after logging
 * the event through Tracker. The floating button and lock screen services start only if the user
 * enabled them in UserSettings and their static enabled flags read false. AppLockerService starts
 * whenever its isEnabled flag is false, with no setting check.
 */
package com.taldezo.recover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldezo.applocker.AppLockerService;
import com.taldezo.floatingbutton.FloatingButtonService;
import com.taldezo.lockscreen.LockScreenService;
import com.taldezo.settings.UserSettings;
import com.taldezo.utils.Tracker;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Tracker.trackBootComplete(context);

        startServices(context);
    }

    public void startServices(Context context) {
        boolean floatingEnabled = UserSettings.getFloatingEnabled(context);
        boolean lockScreenEnables = UserSettings.getLockScreenEnabled(context);

        boolean floatingButtonWorks = FloatingButtonService.enabled;
        boolean lockScreenWorks = LockScreenService.enabled;

        if (floatingEnabled && !floatingButtonWorks) {
            Intent floatingIntent = new Intent(context, FloatingButtonService.class);
            // startService on a service that is already running still delivers a new start
            // command, so the flag checks keep running services from getting repeat starts.
            context.startService(floatingIntent);
        }

        if (lockScreenEnables && !lockScreenWorks) {
            Intent lockScreenIntent = new Intent(context, LockScreenService.class);
            context.startService(lockScreenIntent);
        }

        // startAppLockerService
        if (!AppLockerService.isEnabled) {
            Intent locker = new Intent(context, AppLockerService.class);
            context.startService(locker);
        }
    }
}
