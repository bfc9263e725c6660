/*
 * Places a draggable, semi-transparent button over other apps, and a tap on it shows or hides a
 * larger gesture panel that fills the central 75% of the screen. onCreate adds three windows in
 * order (a zero-size origin marker, the hidden panel and the button), may start the service in the
 * foreground, and then starts a monitor loop. Every 500 ms that loop checks the foreground package
 * and hides or restores both overlays. View changes are posted to the handler created with the
 * service, so other threads only flip volatile flags. onDestroy saves the button position and
 * removes the windows.
 */
package com.taldezo.floatingbutton;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldezo.lockscreen.LockScreenService;
import com.taldezo.settings.UserSettings;
import com.taldezo.ui.recognitionactivity.GesturesRecognitionActivity;
import com.taldezo.utils.Tracker;
import com.taldezo.utils.UiUtils;
import com.taldezo.utils.UsageStatsUtils;
import com.telsalor.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FloatingButtonService extends Service 
														implements View.OnTouchListener { 


    /**
     * The system broadcast sent when the configuration changes, for example on rotation; the
     * receiver uses it to lay the panel out again for the new screen size.
     */
    private static final String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";

    /**
     * Button position in window coordinates, loaded from settings in onCreate, updated while
     * dragging and saved back in onDestroy.
     */
    private int currentX=0;
    private int currentY=0;

    private ImageView overlayedButton;
	private FloatingView floatingView;
	private WindowManager wm;
    /**
     * Zero-size window pinned at the top-left corner. Its location on screen is the origin of the
     * overlay window coordinates, which onTouch subtracts when it turns raw touch positions into
     * layout positions.
     */
    private View topLeftView;

	/**
	 * Distance from the touch point to the button's top-left corner at ACTION_DOWN, so the button
	 * keeps the same place under the finger while it is dragged.
	 */
	private float offsetX;
	private float offsetY;
	private int originalXPos;
	private int originalYPos;
	/**
	 * Becomes true once a drag passes the threshold, and ACTION_UP uses it to tell a drag from a
	 * tap.
	 */
	private volatile boolean moving;

    private Handler handler = new Handler();

    static final int serviceID = 2701;
    private static int CHECK_INTERVAL_MS = 500;
    /*! True while the service is running */
    public static volatile boolean enabled;

    /**
     * Lets stopForegroundService call stopForeground only when startForeground really ran.
     */
    private boolean isForeground = false;

	public @Override IBinder onBind(Intent intent) {
		return null;
	}

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent myIntent) {
            if (myIntent.getAction().equals(BCAST_CONFIGCHANGED)
                    && floatingView!=null) {
                // The panel gets an eighth of the screen as margin on each side. For example, a
                // 1080x1920 screen gives a panel of 810x1440 placed at (135, 240).
                int paddingH = (int) (UiUtils.screenWidth(context) * 0.125);
                int paddingV = (int) (UiUtils.screenHeight(context) * 0.125);

                int view_width = (int) (UiUtils.screenWidth(context) * 0.75);
                int view_height = (int) (UiUtils.screenHeight(context) * 0.75);

                floatingView.resize(view_width, view_height);
                WindowManager.LayoutParams view_params = (WindowManager.LayoutParams)floatingView.getLayoutParams();
                view_params.width = view_width;
                view_params.height = view_height;

                view_params.x = paddingH;
                view_params.y = paddingV;
                view_params.gravity = Gravity.TOP | Gravity.LEFT;
                wm.updateViewLayout(floatingView,view_params);
            }
        }
    };


	@Override
	public void onCreate() {
		super.onCreate();
        // Set first so that other components see the service as running as soon as creation
        // begins.
        enabled=true;
		wm = (WindowManager)getSystemService(WINDOW_SERVICE);

        topLeftView = new View(this);
        WindowManager.LayoutParams topLeftParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        topLeftParams.gravity = Gravity.LEFT | Gravity.TOP;
        topLeftParams.x = 0;
        topLeftParams.y = 0;
        topLeftParams.width = 0;
        topLeftParams.height = 0;
        // Added before the button, so the origin marker is already in place for the first drag.
        wm.addView(topLeftView, topLeftParams);

        IntentFilter filter= new IntentFilter();
        filter.addAction(BCAST_CONFIGCHANGED);
        registerReceiver(mBroadcastReceiver, filter);

        int paddingH = (int) (UiUtils.screenWidth(this) * 0.125);
        int paddingV = (int) (UiUtils.screenHeight(this) * 0.125);

        int view_width = (int) (UiUtils.screenWidth(this) * 0.75);
        int view_height = (int) (UiUtils.screenHeight(this) * 0.75);

        // create the canvas performing gesture recognition which we use also
        // as background for showing recognized gestures
        floatingView = new FloatingView(this, handler, view_width, view_height);
        // Starts hidden; only a tap on the button (buttonClick) makes it visible.
        floatingView.setVisibility(View.GONE);
        WindowManager.LayoutParams viewParams = new WindowManager.LayoutParams(
                                    view_width,
                                    view_height,
                                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                    PixelFormat.TRANSLUCENT);
        viewParams.gravity = Gravity.TOP | Gravity.LEFT;
        viewParams.x = paddingH;
        viewParams.y = paddingV;
        wm.addView(floatingView, viewParams);

        // create a button and add its listener
        overlayedButton = new ImageView(this);
        // Clamped to at least 50 on the 0-255 scale that ImageView.setAlpha(int) takes, so a low
        // setting cannot make the button nearly invisible.
        int alpha = Math.max(50, UserSettings.getFloatingAlpha(this));
        overlayedButton.setAlpha(alpha);
        overlayedButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        overlayedButton.setImageResource(R.drawable.floating_icon);
        float density = UiUtils.screenDensity(this);
        // The size setting is in dp, with a minimum of 10, and density turns it into pixels. For
        // example, 48 at density 2.0 gives a 96 px square.
        int size = Math.max(10,UserSettings.getFloatingSize(this));
        int icon_size = (int)(size*density);
        overlayedButton.setMinimumWidth(icon_size);
        overlayedButton.setMaxWidth(icon_size);
        overlayedButton.setMinimumHeight(icon_size);
        overlayedButton.setMaxHeight(icon_size);
        overlayedButton.setOnTouchListener(this);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				icon_size,
				icon_size,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
        currentX = UserSettings.getFloatingX(this);
        currentY = UserSettings.getFloatingY(this);
		params.x = currentX;
		params.y = currentY;
		wm.addView(overlayedButton, params);

        isForeground=false;
        // start foreground service if the notification has to be shown
        if (UserSettings.getFloatingShowNotification(this)) {
            startForegroundService();
        }
        // start thread monitoring the foreground app
        startMonitorThread();
	}

    /**
     * Builds an ongoing notification at minimum priority whose tap opens
     * GesturesRecognitionActivity. CLEAR_TOP with SINGLE_TOP reuses an instance that is already on
     * top instead of stacking a new one.
     */
    private void startForegroundService() {
        Intent intent = new Intent(this, GesturesRecognitionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendIntent =
                PendingIntent.getActivity(this,
                        0,
                        intent,
                        0);

        String title = getResources().getString(R.string.app_name);
        String content = getResources().getString(R.string.switch_floating_button);
        int smallIcon = android.R.color.transparent;
        Bitmap largeIcon = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setTicker(content).
                setContentTitle(title).
                setContentText(content).
                setWhen(System.currentTimeMillis()).
                setAutoCancel(false).
                setOngoing(true).
                setPriority(Notification.PRIORITY_MIN).
                setContentIntent(pendIntent).
                setLargeIcon(largeIcon).
                setSmallIcon(smallIcon);

        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps a "clear all" in the notification shade from removing the
        // notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(serviceID, notification);
        isForeground=true;
    }

    private void stopForegroundService() {
        if (isForeground)
            stopForeground(true);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        enabled=false;

        // Saved before the windows are removed, so the next onCreate puts the button back where
        // the user left it.
        UserSettings.setFloatingX(this,this.currentX);
        UserSettings.setFloatingY(this,this.currentY);

        // The button and the origin marker were added together in onCreate, so they are removed
        // together.
        if (overlayedButton != null) {
            wm.removeView(overlayedButton);
            wm.removeView(topLeftView);
            overlayedButton = null;
            topLeftView = null;
        }
        if (floatingView != null) {
            wm.removeView(floatingView);
            floatingView = null;
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(mBroadcastReceiver);

        stopForegroundService();
        // Only clears the loop flag; the loop exits after its current sleep, and then its thread.
        stopMonitorThread();
        // Stops the executor from accepting new tasks; the running loop ends on its own once it
        // sees the cleared flag.
        executor.shutdown();
	}

    /**
     * Tells a tap from a drag. Movement must exceed 25 dp (50 px at density 2) before the button
     * follows the finger. After that it keeps following even back inside the threshold, and the
     * release then no longer counts as a tap. Returns true only for ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // start moving gesture
            float x = event.getRawX();
            float y = event.getRawY();
            this.moving = false;
            int[] location = new int[2];
            this.overlayedButton.getLocationOnScreen(location);
            this.originalXPos = location[0];
            this.originalYPos = location[1];
            // Example: with the button at (100, 200) and the touch at (120, 230), the offset is
            // (-20, -30). Moving the finger to (300, 400) then gives a screen position of (280,
            // 370).
            this.offsetX = this.originalXPos - x;
            this.offsetY = this.originalYPos - y;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // button for some reason is not always at (0,0) so we have to take that into account
            int[] topLeftLocationOnScreen = new int[2];
            topLeftView.getLocationOnScreen(topLeftLocationOnScreen);

            float x = event.getRawX();
            float y = event.getRawY();

            WindowManager.LayoutParams params = (WindowManager.LayoutParams) this.overlayedButton.getLayoutParams();

            int newX = (int) (this.offsetX + x);
            int newY = (int) (this.offsetY + y);

            int movingOffSet = (int)(25*getResources().getDisplayMetrics().density); // in pixels
            if (Math.abs(newX - originalXPos) < movingOffSet && Math.abs(newY - originalYPos) < movingOffSet && !this.moving) {
                ret = false;
            } else {
                this.moving = true;
                // Converts screen coordinates into window coordinates. If the origin marker sits
                // at (0, 48), for example below a status bar, a screen y of 370 becomes a layout y
                // of 322.
                params.x = newX - topLeftLocationOnScreen[0];
                params.y = newY - topLeftLocationOnScreen[1];
                currentX = params.x;
                currentY = params.y;
                wm.updateViewLayout(overlayedButton, params);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!this.moving) {
                // perform tap
                buttonClick();
            }
            ret = true;
        }
        return ret;
    }

    /**
     * The visibility change is posted to the handler, so it happens after the current touch event
     * has been handled.
     */
    private void buttonClick() {
        if (floatingView !=null) {
            Tracker.trackFloatingClick(this);
            if (floatingView.getVisibility()==View.GONE)
                showView();
            else
                hideView();
        }
    }

	/**
	 * Posts to the handler, so this can be called from any thread.
	 */
	public void toast(final String message)
	{ handler.post(new Runnable() {  
			@Override public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			  }
			});
	}

    public void enableCanvas()   {
		handler.post(new Runnable() { 
			@Override public void run() { 
				// Checked inside the runnable because onDestroy may clear floatingView before the
				// posted work runs.
				if (floatingView !=null)
					floatingView.enableCanvas(); 
			}});
	}

    public void disableCanvas()   {
		handler.post(new Runnable() { 
			@Override public void run() { 
				if (floatingView !=null)
					floatingView.disableCanvas(); 
			}});
	}

    public void hideView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (floatingView !=null)
                    floatingView.setVisibility(View.GONE);
            }});
    }

    public void showView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (floatingView !=null)
                    floatingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /*
     * The runnable below runs in a separate thread. Every CHECK_INTERVAL_MS it checks the top of the
     * task stack and decides if it should show/hide the overlay.
     */
    private List<String> exclusionsList;

    /**
     * A single thread that runs the monitoring loop for the whole life of the service.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private volatile boolean runMonitoringThread=false;

    /**
     * An overlay is hidden over another app only when the package is known, is not excluded and
     * the hide-with-apps setting is on. In every other case it is hidden only while the
     * recognition activity is on top or the screen is locked. For example, a browser in front with
     * the setting off keeps the button visible.
     */
    private Runnable hidingThreadRunnable = new Runnable() {

        @Override
        public void run() {

            while (runMonitoringThread) {
                try {
                    // Sleeps before each check, so the first check comes half a second after
                    // start; an interruption just moves on to the check.
                    Thread.sleep(CHECK_INTERVAL_MS);
                } catch (InterruptedException ie) {
                }

                String currentTask = getCurrentForegroundPackage();
                // An unknown foreground package (null) never counts as another app.
                boolean hide = currentTask!=null && !exclusionsList.contains(currentTask);
                // hide over other apps only if configured; otherwise hide while a recognition or locking activity is on top
                if (!hide || !UserSettings.getFloatingHideWithApps(FloatingButtonService.this))
                    hide = GesturesRecognitionActivity.activityOnTop || LockScreenService.getLocked();
                if (hide)
                    hideFloatingButton(); // the hiding code assures its being hidden only if its not already hidden
                else
                    showFloatingButton();
            }
        }
    };

    private void startMonitorThread() {
        // The exclusion list is computed once per start, so launchers installed later are not in
        // it until the service restarts.
        exclusionsList = getExclusionsList();

        runMonitoringThread = true;
        executor.execute(hidingThreadRunnable);
    }

    private void stopMonitorThread() {
        runMonitoringThread = false;
    }

    /**
     * Returns the foreground package name, or null when it cannot be found. Above KITKAT_WATCH,
     * and when UsageStatsRequired returns false, it uses usage stats over the last hour (3,600,000
     * ms). Otherwise it reads the single top task. Any exception on that path leaves the result
     * null.
     */
    private String getCurrentForegroundPackage() {
        String currentTask = null;

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // The first in the list of RunningTasks is always the foreground task.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && !UsageStatsUtils.UsageStatsRequired(this))
            currentTask = UsageStatsUtils.getTopPackage(this,1000*60*60); // hour
        else {
            try {
                ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
                ComponentName componentInfo = foregroundTaskInfo.topActivity;
                currentTask = componentInfo.getPackageName();
            } catch (Exception e) {
            }
        }

        // Turns an empty result into null, so the loop treats it like an unknown package.
        if ("".equals(currentTask))
            currentTask=null;

        return currentTask;
    }



    /**
     * Lists the packages over which the overlays stay visible: this app itself plus every package
     * that resolves the HOME intent, meaning the installed launchers.
     */
    private List<String> getExclusionsList() {
        List<String> packagesList = new ArrayList<>();

        // exclude our own app
        packagesList.add(getPackageName());

        //  exclude different android launchers
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        for (int i = 0; i < list.size(); i++) {
            String homePackageName = list.get(i).activityInfo.packageName;
            packagesList.add(homePackageName);
        }

        return packagesList;
    }

    /**
     * A snapshot of what was visible when the overlays were hidden, so that showing restores
     * exactly that state. For example, a panel that was open before another app came up reappears
     * when the user returns.
     */
    private volatile boolean buttonWasVisible=false;
    private volatile boolean viewWasVisible=false;
    private volatile boolean isHidden=false;

    /**
     * Fields are checked before posting and again inside the runnable, since onDestroy can clear
     * them in between. The isHidden guard stops a second hide from overwriting the snapshot with
     * GONE.
     */
    private void hideFloatingButton() {
        if (overlayedButton != null && floatingView != null && handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isHidden && overlayedButton != null && floatingView != null) {
                        buttonWasVisible = overlayedButton.getVisibility() == View.VISIBLE;
                        viewWasVisible = floatingView.getVisibility() == View.VISIBLE;
                        if (buttonWasVisible)
                            overlayedButton.setVisibility(View.GONE);
                        if (viewWasVisible)
                            floatingView.setVisibility(View.GONE);
                        isHidden = true;
                    }
                }
            });
    }

    /**
     * Acts only after a hide, and makes visible again only the views that the snapshot recorded as
     * visible.
     */
    private void showFloatingButton() {
        if (overlayedButton != null && floatingView != null && handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isHidden && overlayedButton != null && floatingView != null && handler != null) {
                        if (buttonWasVisible)
                            overlayedButton.setVisibility(View.VISIBLE);
                        if (viewWasVisible)
                            floatingView.setVisibility(View.VISIBLE);
                        isHidden=false;
                    }
                }
            });
    }
}
