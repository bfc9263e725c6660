package com.telsalor.app.floatingbutton;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.telsalor.app.R;
import com.telsalor.app.lockscreen.LockScreenService;
import com.telsalor.app.settings.UserSettings;
import com.telsalor.app.ui.recognitionactivity.GesturesRecognitionActivity;
import com.telsalor.app.utils.Tracker;
import com.telsalor.app.utils.UiUtils;
import com.telsalor.app.utils.UsageStatsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class represents the service in charge of the floating button.
 */
public class FloatingButtonService extends Service implements View.OnTouchListener {
	private static final String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";

	/**
	 * Static and volatile so other components can read the state from any thread.
	 */
	public static volatile boolean enabled; // set by onCreate and onDestroy
	
	private float offsetX;
    private float offsetY;
	private WindowManager wm;
	private ImageView floatingButton;
	private FloatingView floatingView;
    private int originalXPos;
	private int originalYPos;
	private int currentX = 0;
	private int currentY = 0;
	private volatile boolean moving;
	private View topLeftView;
	private Handler handler = new Handler();
    private boolean isForeground = false;

	// Static information about service: id, channel
    final static int serviceID = 27013;
    final static String channelId = "telsaLor_notifications";
    /**
     * Sleep between two foreground checks of the monitoring thread.
     */
    private static int CHECK_INTERVAL_MS = 500;

    /**
     * On configuration change (e.g. rotation) the panel is rebuilt at 75% of the new screen size,
     * with a 12.5% margin on each side.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // floatingView is null once the service is destroyed, so late broadcasts are ignored.
            if (intent.getAction().equals(BCAST_CONFIGCHANGED) && floatingView != null) {
                // On a 1080x1920 screen this gives x=135, y=240, w=810, h=1440.
                int viewX = (int) (UiUtils.screenWidth(context) * 0.125);
                int viewY = (int) (UiUtils.screenHeight(context) * 0.125);
                int viewWidth = (int) (UiUtils.screenWidth(context) * 0.75);
                int viewHeight = (int) (UiUtils.screenHeight(context) * 0.75);

                floatingView.resize(viewWidth, viewHeight);

                WindowManager.LayoutParams floatingViewParams =
                        (WindowManager.LayoutParams) floatingView.getLayoutParams();
                floatingViewParams.width = viewWidth;
                floatingViewParams.height = viewHeight;
                floatingViewParams.x = viewX;
                floatingViewParams.y = viewY;
                floatingViewParams.gravity = Gravity.TOP | Gravity.LEFT;
                wm.updateViewLayout(floatingView, floatingViewParams);
            }
        }
    };

    // Necessary for foreground applications detection
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private List<String> exclusionsList;
    // Used by the monitoring thread:
    private volatile boolean runMonitoringThread = false;
    private volatile boolean buttonWasVisible = false;
    private volatile boolean viewWasVisible = false;
    private volatile boolean isHidden = false;

	public void onCreate() {
		super.onCreate();
        // Without overlay permission no window can be added; onCreate returns early, and onDestroy
        // relies on wm staying null to skip the position write, removal and unregistering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            enabled = false;
            stopSelf();
            return;
        }
        else {
            enabled = true;
        }
	    wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    int type;
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // Invisible zero-size window pinned to the top-left corner; its screen location is the
        // origin offset used to turn raw touch coordinates into window coordinates during drags.
        topLeftView = new View(this);
        WindowManager.LayoutParams topLeftParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        topLeftParams.gravity = Gravity.TOP | Gravity.LEFT;
        topLeftParams.x=0;
        topLeftParams.y=0;
        topLeftParams.width=0;
        topLeftParams.height=0;
        wm.addView(topLeftView, topLeftParams);

        // Register the broadcast receiver which listens for changes in screen orientation
        IntentFilter filter = new IntentFilter();
        filter.addAction(BCAST_CONFIGCHANGED);
        registerReceiver(mBroadcastReceiver, filter);

		// floating view
		int viewX = (int) (UiUtils.screenWidth(this) * 0.125);
		int viewY = (int) (UiUtils.screenHeight(this) * 0.125);
		int viewWidth = (int) (UiUtils.screenWidth(this) * 0.75);
		int viewHeight = (int) (UiUtils.screenHeight(this) * 0.75);

		// The panel is always created and kept GONE until the button is tapped.
		floatingView = new FloatingView(this, handler, viewWidth, viewHeight);
		// hidden at start
		floatingView.setVisibility(View.GONE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
		        viewWidth, viewHeight,
                type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = viewX;
		params.y = viewY;

		// window manager
		wm.addView(floatingView, params);

		// floating button
		floatingButton = new ImageView(this);
        // Constraint the minimum alpha to 50
        int constrainedAlpha = Math.max(50, UserSettings.getFloatingAlpha(this));
		floatingButton.setAlpha(constrainedAlpha);
		floatingButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		floatingButton.setImageResource(R.mipmap.floating_icon);

		// set size of floating button
		float screenDensity = UiUtils.screenDensity(this);
        // Constraint the minimum size to 10dp
        int constrainedSize = Math.max(10, UserSettings.getFloatingSize(this));
		// Size is in dp; 48 dp at density 2.0 gives 96 px.
		int pixels = (int)(constrainedSize * screenDensity);
		floatingButton.setMinimumWidth(pixels);
		floatingButton.setMaxWidth(pixels);
		floatingButton.setMinimumHeight(pixels);
		floatingButton.setMaxHeight(pixels);

		floatingButton.setOnTouchListener(this);

		params = new WindowManager.LayoutParams(
		        pixels,
                pixels,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;

		currentX = UserSettings.getFloatingX(FloatingButtonService.this);
		currentY = UserSettings.getFloatingY(FloatingButtonService.this);

		params.x = currentX;
		params.y = currentY;

		wm.addView(floatingButton, params);

        // Start this as a foreground service if enabled by user or required by the Android version
        isForeground = false;
        // On API 26 and later a foreground notification is always shown, whatever the user
        // setting.
        if (UserSettings.getFloatingShowNotification(this) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService();
        }

        // Start the monitor thread
        startMonitorThread();

	}

	private void startForegroundService() {
        // Start a service in foreground so that it won't be stopped on low memory
        Intent notificationIntent = new Intent(FloatingButtonService.this, GesturesRecognitionActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 and no flags, so an existing pending intent for the same activity is
        // reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(FloatingButtonService.this,
                0, notificationIntent, 0);

        Notification notification;
        String titleText = getResources().getString(R.string.app_name);
        String contentText = getResources().getString(R.string.switch_floating_button);
        Bitmap remoteIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(FloatingButtonService.this);

            builder.setContentTitle(titleText)
                    .setContentText(contentText)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(remoteIcon)
                    .setSmallIcon(android.R.color.transparent);

            notification = builder.build();
        }
        else {
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);

            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId,
                        "telsaLor notifications",
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // init notification builder
            Notification.Builder builder = new Notification.Builder(FloatingButtonService.this, channelId);
            // configure notification
            builder.setContentTitle(titleText)
                    .setContentText(contentText)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(remoteIcon)
                    .setSmallIcon(android.R.color.transparent)
                    .setChannelId(channelId);

            notification = builder.build();
        }

        // The notification can't be cleared by the user
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // isForeground is set only after this succeeds, so stopForegroundService does nothing if
        // startForeground threw.
        startForeground(serviceID, notification);
        // If the previous part works without throwing exceptions, isForeground is true
        isForeground = true;
    }

    private void stopForegroundService() {
        if (isForeground) {
            stopForeground(true);
        }
    }

    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {
		super.onDestroy();
        enabled = false;

		// write the position of floating button into the current user settings, unless onCreate
		// returned before reading it
		if (wm != null) {
		    UserSettings.setFloatingX(FloatingButtonService.this, currentX);
		    UserSettings.setFloatingY(FloatingButtonService.this, currentY);
		}

		if (floatingButton != null) {
		    // topLeftView is removed together with the button, since both are added past the same
		    // permission check.
		    wm.removeView(floatingButton);
		    wm.removeView(topLeftView);
		    floatingButton = null;
		    topLeftView = null;
        }
		if(floatingView != null) {
		    wm.removeView(floatingView);
		    floatingView = null;
        }

        // Unregister broadcast receiver defined for the screen orientation,
        // it is only registered when onCreate got past the overlay permission check
        if (wm != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        // Stop this from being a foreground service if it was such
        stopForegroundService();

        // Stop monitoring thread
        stopMonitorThread();
        executor.shutdown();

	}

	@Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float downX = event.getRawX();
            float downY = event.getRawY();
            moving=false;
            //Save the initial positions
            int[] location = new int[2];
            floatingButton.getLocationOnScreen(location);
            originalXPos = location[0];
            originalYPos = location[1];
            // Offset from finger to the button's corner, so the button moves without jumping under
            // the finger.
            offsetX = originalXPos - downX;
            offsetY = originalYPos - downY;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int[] topLeftLocationOnScreen = new int[2];
            topLeftView.getLocationOnScreen(topLeftLocationOnScreen);
            float x = event.getRawX();
            float y = event.getRawY();
            WindowManager.LayoutParams frontParams = (WindowManager.LayoutParams) floatingButton.getLayoutParams();
            int newXPos = (int) (offsetX + x);
            int newYPos = (int) (offsetY + y);
            // If the view is moved considerably
            int touchSlop = (int) (25 * getResources().getDisplayMetrics().density);
            if (Math.abs(newXPos-originalXPos) < touchSlop && Math.abs(newYPos-originalYPos) < touchSlop
                 && !moving) {
                return false;
            }
            // Converts screen coordinates to window coordinates by subtracting the origin of the
            // overlay area, which can differ from 0,0 because of status bars.
            frontParams.x = newXPos - topLeftLocationOnScreen[0];
            frontParams.y = newYPos - topLeftLocationOnScreen[1];
            currentX = frontParams.x;
            currentY = frontParams.y;
            wm.updateViewLayout(floatingButton, frontParams);
            moving = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if(!moving)
                buttonClick();
            return true;
        }
        return false;
    }

	private void buttonClick() {
		if(floatingView != null) {
		    // Track the click
		    Tracker.trackFloatingClick(this);
		    if (floatingView.getVisibility() == View.GONE) {
		        showView();
            }
		    else { // I will hide
		        hideView();
            }
        }
	}

	/**
	 * Posted to the main-thread handler because callers such as the recognition task run on
	 * background threads.
	 */
	public void toast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void enableCanvas() {
	    handler.post(new Runnable() {
            @Override
            public void run() {
                if(floatingView != null) {
                    floatingView.enableCanvas();
                }
            }
        });
    }

    public void disableCanvas() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(floatingView != null) {
                    floatingView.disableCanvas();
                }
            }
        });
    }

    /**
     * Hide the floatingView
     */
    public void hideView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(floatingView != null) {
                    floatingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Show the floatingView
     */
	public void showView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(floatingView != null) {
                    floatingView.setVisibility(View.VISIBLE);
                }
            }
        });
	}

    /**
     * This method updates the list of exclusions and starts the monitor thread. The monitor thread
     * will keep running until its status is set to false. This happens through a call of stopMonitorThread.
     */
	private void startMonitorThread() {
        // Get the list of exclusions... those are all the launchers installed on this device along
        // with the package name of this application
        exclusionsList = getExclusionsList();
        // Start running the new thread
        runMonitoringThread = true;
        // The executor has a single thread; a second start would queue behind a loop that is still
        // running.
        executor.execute(hidingThreadRunnable);
    }

    private void stopMonitorThread() {
        runMonitoringThread = false;
    }

    private String getCurrentForegroundPackage() {
        ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        String foregroundTask = null;
        // On API 21 and later, usage stats are used when UsageStatsUtils reports them as not
        // required; otherwise the older getRunningTasks query is tried.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && !UsageStatsUtils.UsageStatsRequired(this)) {
            // Looks back over the last hour (3,600,000 ms).
            foregroundTask = UsageStatsUtils.getTopPackage(this, 1000L * 3600);
        }
        else {
            try {
                // Any failure, including an empty task list, gives null, which the monitor treats
                // as no other app in front.
                foregroundTask = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            }
            catch (Exception e) {
                // If the method is not supported by the current version, return null
                return null;
            }
        }
        // An empty package name is treated as no package
        if ("".equals(foregroundTask)) {
            return null;
        }
        return foregroundTask;
    }

    /**
     * The exclusions are built once per start, so launchers installed later are not included until
     * the service is restarted.
     */
    private List<String> getExclusionsList() {
        List<String> exclusionsList = new ArrayList<>();
        // Add this package to the list of exclusions
        exclusionsList.add(this.getPackageName());
        // Add all the detected launchers installed on this device to the list of exclusions
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfos = this.getPackageManager().queryIntentActivities(intent, 0);
        for (int i=0; i<resolveInfos.size(); i++) {
            exclusionsList.add(resolveInfos.get(i).activityInfo.packageName);
        }
        return exclusionsList;
    }

    private Runnable hidingThreadRunnable = new Runnable() {
        @Override
        public void run() {
            // Monitor the user interface until the service is stopped
            while (runMonitoringThread) {
                // Update the current user interface
                try {
                    Thread.sleep(CHECK_INTERVAL_MS);
                }
                catch (InterruptedException e) {
                    // Do nothing
                }
                boolean shouldHide;
                // Get the foreground package
                String currentPackage = getCurrentForegroundPackage();
                // Another application is in foreground unless the package is null or in the list of exclusions
                shouldHide = currentPackage != null && !exclusionsList.contains(currentPackage);
                // If no other application is in foreground, or hiding with applications is disabled,
                // hide only while the Gestures Activity is on top or the screen is locked
                if (!shouldHide || !UserSettings.getFloatingHideWithApps(FloatingButtonService.this)) {
                    // This replaces the per-app result, so with hiding by app off only these two
                    // conditions count.
                    shouldHide = GesturesRecognitionActivity.activityOnTop || LockScreenService.isScreenLocked();
                }
                // Show or hide user interfaces according to rules set in this class
                if (shouldHide) {
                    hideFloatingButton();
                }
                else {
                    showFloatingButton();
                }
            }
        }
    };

    private void hideFloatingButton() {
        // If user interfaces are null, cancel operation
        if (floatingButton == null || floatingView == null || handler == null) {
            return;
        }
        // Otherwise, submit a runnable to hide windows on the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
            // isHidden makes repeated hide requests no-ops, so the saved visibility states are not
            // overwritten with GONE.
            if (isHidden) {
                // If the user interfaces are already hidden do nothing
                return;
            }
            // Check again on the main thread, the service may have been destroyed meanwhile
            if (floatingButton == null || floatingView == null || handler == null) {
                return;
            }
            // Store visibility states and hide floating button and view
            buttonWasVisible = floatingButton.getVisibility() == View.VISIBLE;
            viewWasVisible = floatingView.getVisibility() == View.VISIBLE;
            if (buttonWasVisible) {
                floatingButton.setVisibility(View.GONE);
                }
            if (viewWasVisible) {
                floatingView.setVisibility(View.GONE);
            }
                isHidden = true;
            }
        });
    }

    private void showFloatingButton() {
        // If user interfaces are null, cancel operation
        if (floatingButton == null || floatingView == null || handler == null) {
            return;
        }
        // Otherwise, submit a runnable to show windows on the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
            if (!isHidden) {
                // If the user interfaces are already visible, do nothing
                return;
            }
            // Check again on the main thread, the service may have been destroyed meanwhile
            if (floatingButton == null || floatingView == null || handler == null) {
                return;
            }
            // Restores only what was visible before hiding, so a panel the user had closed stays
            // closed.
            if (buttonWasVisible) {
                floatingButton.setVisibility(View.VISIBLE);
                }
            if (viewWasVisible) {
                floatingView.setVisibility(View.VISIBLE);
            }
                isHidden = false;
            }
        });
    }
}
