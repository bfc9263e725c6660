/*
 * Exercises the app locker from end to end. Gestures are taught with LOCK_APP, the service is
 * built through Robolectric, the app in front is set by recorded usage events, and the overlay is
 * found among the window manager's views. The overlay's visibility and package are static fields,
 * so tearDown must hide the overlay and settle to keep one test from affecting the next.
 */
package com.telsalor.app.applocker;

import static com.telsalor.app.TestSupport.SHAPE_L;
import static com.telsalor.app.TestSupport.SHAPE_Z;
import static com.telsalor.app.TestSupport.draw;
import static com.telsalor.app.TestSupport.find;
import static com.telsalor.app.TestSupport.settle;
import static com.telsalor.app.TestSupport.tap;
import static com.telsalor.app.TestSupport.teach;
import static com.telsalor.app.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalor.app.R;
import com.telsalor.app.TestSupport;
import com.telsalor.app.app.telsaLorApp;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.recover.BootReceiver;
import com.telsalor.app.ui.newgestureactivity.GestureTypeView;
import com.telsalor.app.ui.newgestureactivity.GestureValueView;
import com.telsalor.app.ui.newgestureactivity.NewGestureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLockerTest {

    /**
     * Installed in setUp with a launcher activity, and used as the app to lock.
     */
    private static final String MAPS = "org.example.maps";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AppLockerService> service;

    @Before
    public void setUp() {
        // Grants the permission to draw over other apps, which the overlay window needs.
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.installApp(MAPS, "Maps");
    }

    @After
    public void tearDown() {
        // service is set only in tests that build the service. Destroying it runs its onDestroy
        // before the next test.
        if (service != null) {
            service.destroy();
        }
        AppLockerOverlayView.hide(false);
        // Lets work posted by hide run before the next test starts.
        settle(600);
    }

    private AppLockerOverlayView overlay() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The overlay is added as a window and is not part of any activity, so it is looked up
        // among the shadow window manager's views.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof AppLockerOverlayView) {
                return (AppLockerOverlayView) view;
            }
        }
        return null;
    }

    private void inFront(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Records a MOVE_TO_FOREGROUND event stamped now. UsageStatsUtils.getTopPackage reads the
        // latest such event as the app in front.
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private AppLockerOverlayView lockMaps() {
        teach(app, GestureActionType.LOCK_APP, MAPS, SHAPE_L);
        service = Robolectric.buildService(AppLockerService.class).create();
        // Another package is in front for 700 ms before Maps comes to the front.
        inFront("org.example.home");
        settle(700);
        inFront(MAPS);
        // settleUntil keeps idling the main looper so the service's work can show the overlay. The
        // test fails if the overlay is not visible within 5 s.
        assertTrue(TestSupport.settleUntil(() -> AppLockerOverlayView.isVisible, 5000));
        return overlay();
    }

    @Test
    public void savingALockAppGestureStartsTheLocker() {
        NewGestureActivity activity = Robolectric.buildActivity(NewGestureActivity.class).setup().get();
        // A down event on the type view's second child opens the type picker as a dialog. The row
        // whose item is LOCK_APP is then clicked.
        touch(find(activity.getWindow().getDecorView(), GestureTypeView.class).getChildAt(1), MotionEvent.ACTION_DOWN, 1, 1);
        ListView types = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (types.getAdapter().getItem(i) == GestureActionType.LOCK_APP) {
                types.performItemClick(null, i, i);
            }
        }
        settle(200);
        touch(find(activity.getWindow().getDecorView(), GestureValueView.class).getChildAt(2), MotionEvent.ACTION_DOWN, 1, 1);
        ListView apps = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            // The app picker's items are ApplicationInfo objects, and the row for Maps is clicked.
            if (((android.content.pm.ApplicationInfo) apps.getAdapter().getItem(i)).packageName.equals(MAPS)) {
                apps.performItemClick(null, i, i);
            }
        }
        ImageView canvas = (ImageView) activity.findViewById(51);
        // The shape is drawn five times, and the third ImageView under view 21 is tapped after
        // each drawing.
        for (int i = 0; i < 5; i++) {
            draw(canvas, SHAPE_L);
            tap(TestSupport.findAll(activity.findViewById(21), ImageView.class).get(2));
        }
        tap(activity.findViewById(30).findViewById(1));
        settle(500);

        // Saving must start AppLockerService. The service is then built from that same intent and
        // checked to be enabled and running in the foreground with a notification.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppLockerService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(AppLockerService.class, started).create();
        assertTrue(AppLockerService.isEnabled);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void aLockedAppInFrontIsCoveredWithItsIcon() {
        AppLockerOverlayView overlay = lockMaps();
        assertNotNull(overlay);
        assertEquals(MAPS, AppLockerOverlayView.forPackage);
        assertNotNull(((ImageView) overlay.findViewById(25)).getDrawable());
        assertEquals(app.getString(R.string.lbl_locked), ((TextView) overlay.findViewById(26)).getText().toString());
    }

    @Test
    public void theAppsGestureUnlocksAndAWrongOneLeavesItLocked() {
        AppLockerOverlayView overlay = lockMaps();
        AppLockerRecognitionCanvas canvas = (AppLockerRecognitionCanvas) overlay.findViewById(41);

        // A wrong shape leaves the overlay up, puts the locked message in its last child and
        // clears the canvas.
        draw(canvas, SHAPE_Z);
        settle(1500);
        TextView message = (TextView) overlay.getChildAt(overlay.getChildCount() - 1);
        assertEquals(app.getString(R.string.lockscreen_msg_locked), message.getText().toString());
        assertTrue(canvas.getImage().isEmpty());
        assertTrue(AppLockerOverlayView.isVisible);

        // The taught shape hides the overlay and removes it from the window manager.
        draw(canvas, SHAPE_L);
        settle(1500);
        assertFalse(AppLockerOverlayView.isVisible);
        assertEquals(null, overlay());
    }

    @Test
    public void cancelHidesTheOverlayAndGoesHome() {
        AppLockerOverlayView overlay = lockMaps();
        // Cancel hides the overlay and starts a HOME-category activity.
        tap(overlay.findViewById(21).findViewById(3));

        assertFalse(AppLockerOverlayView.isVisible);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void screenOffPausesPollingAndTheKeyguardClosesTheOverlay() {
        teach(app, GestureActionType.LOCK_APP, MAPS, SHAPE_L);
        service = Robolectric.buildService(AppLockerService.class).create();
        inFront("org.example.home");
        settle(700);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // settle(0) still idles once, so the screen-off broadcast is handled before Maps comes to
        // the front.
        settle(0);
        inFront(MAPS);
        settle(1500);
        assertFalse(AppLockerOverlayView.isVisible);

        // After screen on, the overlay appears for the foreground event recorded while the screen
        // was off.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(TestSupport.settleUntil(() -> AppLockerOverlayView.isVisible, 5000));

        // Makes inKeyguardRestrictedInputMode report true. The overlay must then close without any
        // input.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        assertTrue(TestSupport.settleUntil(() -> !AppLockerOverlayView.isVisible, 5000));
    }

    @Test
    public void appStartAndBootStartTheLockerWhileALockAppGestureIsSaved() {
        ((telsaLorApp) app).onCreate();
        // Calling onCreate again acts as an app start; with no LOCK_APP gesture saved, no service
        // is started.
        assertEquals(null, shadowOf(app).getNextStartedService());

        teach(app, GestureActionType.LOCK_APP, MAPS, SHAPE_L);
        ((telsaLorApp) app).onCreate();
        assertEquals(AppLockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Once a LOCK_APP gesture is saved, a boot-completed broadcast starts the service as well.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AppLockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
