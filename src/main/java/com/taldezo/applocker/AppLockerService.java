/*
 * Polls the foreground package every 500 ms on a static Timer while the screen is on, and shows or
 * hides the lock overlay based on it. The package comes from usage stats when that path is
 * available, and from the running-tasks list otherwise. setCurrentPackage makes the decision on
 * the timer thread, while lock and unlock post the overlay calls to a handler created with the
 * service. Screen-off stops polling and screen-on restarts it. currentPackage remembers the last
 * package seen, so another app is locked only when it newly comes to the front.
 */
package com.taldezo.applocker;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.taldezo.data.DatabaseManager;
import com.taldezo.ui.gesturemanager.GestureManagerActivity;
import com.taldezo.ui.newgestureactivity.NewGestureActivity;
import com.taldezo.ui.recognitionactivity.GesturesRecognitionActivity;
import com.taldezo.utils.UsageStatsUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppLockerService extends Service {
    /**
     * Static, so only one timer polls even across service instances. A null value means polling is
     * stopped.
     */
    private static Timer timer;
    private Handler handler = new Handler();
    /**
     * Written on the timer thread and read by the runnable that lock posts, so it is volatile.
     */
    private static volatile String currentPackage;
    private DatabaseManager dbManager;
    private BroadcastReceiver screenReceiver;

    public static boolean isEnabled = false;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    ;

    @Override
    public void onCreate() {
        super.onCreate();
        isEnabled = true;

        dbManager = new DatabaseManager(this);

        registerScreenReceiver();
        startRefreshing();
    }

    ;

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterScreenReceiver();
        
        // The timer is static, so it must be cancelled here or it would keep polling after the
        // service is gone.
        isEnabled = false;
        stopRefreshing();
    }

    ;

    private void startRefreshing() {
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                public synchronized void run() {
                    String pkg = getCurrentPackage();
                    // A null or empty result skips the tick, so a failed lookup changes no lock
                    // state.
                    if (pkg != null && !"".equals(pkg)) {
                        setCurrentPackage(pkg);
                    }
                }
            }, 0, 500);
        }
    }

    ;

    private void stopRefreshing() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    ;

    @SuppressWarnings("deprecation")
    private String getCurrentPackage() {
        String currentPackage = null;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // The usage-stats path is used only above KITKAT_WATCH and when UsageStatsRequired returns
        // false. In every other case the running-tasks list is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH &&
                !UsageStatsUtils.UsageStatsRequired(this)) {

            currentPackage = UsageStatsUtils.getTopPackage(this, 10000);
        } else {
            try {
                //get the info from the currently running task
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                // Any failure here, such as an empty task list, leaves the result null, and the
                // tick is skipped.
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                currentPackage = componentInfo.getPackageName();
            } catch (Exception ignored) {
            }
        }

        return currentPackage;
    }

    ;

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

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);
    }

    ;

    private void unregisterScreenReceiver() {
        // The null check keeps onDestroy from unregistering a receiver that was never created.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
    }

    ;

    private void setCurrentPackage(String currentPkg) {
        KeyguardManager kgMgr = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        if (kgMgr.inKeyguardRestrictedInputMode()) { // is device locked
            if (AppLockerOverlayView.isVisible) {
                // Hides the overlay without going home, since the device itself is now locked.
                unlock();
                // forget the package so it is checked again once the device is unlocked
                AppLockerService.currentPackage = "";
                }

        } else {
            // While the overlay is visible, none of this branch runs. currentPackage therefore
            // keeps the value from when the lock started.
            if (!AppLockerOverlayView.isVisible) {
                boolean isTelsaLorPkg = getPackageName().equals(currentPkg);
                boolean isPkgLocked = dbManager.isAppLocked(currentPkg);
                // This app locks itself only when its own package is marked locked, its gesture
                // manager screen is on top, and ignoreLock is not set. Setting ignoreLock
                // afterwards stops the check from re-locking on every 500 ms tick.
                if (isTelsaLorPkg && isPkgLocked
                        && GestureManagerActivity.activityOnTop
                        && !GestureManagerActivity.ignoreLock)
                {
                    lock();
                    GestureManagerActivity.ignoreLock = true;
                    }
                // ignoreLock is cleared once the foreground leaves this app or moves to the
                // recognition or new-gesture screens. Returning to the manager screen then locks
                // again.
                if (!isTelsaLorPkg || (isTelsaLorPkg &&
                        (GesturesRecognitionActivity.activityOnTop || NewGestureActivity.activityOnTop)))
                {
                    GestureManagerActivity.ignoreLock = false;}
                // Another app is locked only when the package changes. If locked app A is unlocked
                // and stays in front, it is not locked again. Switching to B and back to A locks A
                // again.
                if (!currentPkg.equals(AppLockerService.currentPackage)) {
                    AppLockerService.currentPackage = currentPkg;
                    if (isPkgLocked && !isTelsaLorPkg) {
                        lock();
                    }
                }
            }
        }
    }

    ;

    private void lock() {
        handler.post(new Runnable() {
            public void run() {
                AppLockerOverlayView.show(AppLockerService.this, currentPackage, handler);
            }
        });
    }

    ;

    private void unlock() {
        handler.post(new Runnable() {
            public void run() {
                // Passes false, so the overlay is removed without sending the user home.
                AppLockerOverlayView.hide(false);
            }
        });
    }

    ;
}
