/*
 * Robolectric tests of the floating gesture button. A foreground service adds an ImageView button
 * and a hidden FloatingView panel to the window manager, and the helpers find both by walking the
 * shadow window manager's views. Enabling goes through the manager screen's switch, which checks
 * usage access and overlay permission before starting the service. Other tests tap the button,
 * drag it, draw on the panel, change what is in front through usage events and static flags,
 * rotate the screen, and restart the app or the device.
 */
package com.telsalor.app.floatingbutton;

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

import android.app.AlertDialog;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telsalor.app.R;
import com.telsalor.app.TestSupport;
import com.telsalor.app.app.telsaLorApp;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.lockscreen.LockScreenOverlayView;
import com.telsalor.app.recover.BootReceiver;
import com.telsalor.app.settings.UserSettings;
import com.telsalor.app.ui.gesturemanager.GestureManagerActivity;
import com.telsalor.app.ui.gesturemanager.SwitchView;
import com.telsalor.app.ui.recognitionactivity.GesturesRecognitionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatingButtonTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    /**
     * Held so tearDown can destroy a service the test left running. Tests that destroy it
     * themselves set it to null.
     */
    private ServiceController<FloatingButtonService> service;

    @Before
    public void setUp() {
        // Overlay drawing is allowed by default; the switch test denies it itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        // After the destroy, settle(600) lets delayed main-thread work finish before the next
        // test.
        settle(600);
    }

    /**
     * Creates the service directly, skipping the switch and its permission checks.
     */
    private FloatingButtonService start() {
        service = Robolectric.buildService(FloatingButtonService.class).create();
        settle(0);
        return service.get();
    }

    /**
     * Every view currently added through the window manager; views that have been removed drop out
     * of this list.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /**
     * The first ImageView among the windows is the floating button. Returns null once the service
     * has removed it.
     */
    private ImageView button() {
        for (View view : windows()) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
        }
        return null;
    }

    /**
     * The first FloatingView among the windows is the panel. Returns null after it is removed.
     */
    private FloatingView panel() {
        for (View view : windows()) {
            if (view instanceof FloatingView) {
                return (FloatingView) view;
            }
        }
        return null;
    }

    private SwitchView switchView() {
        // A new manager activity is built on each call, so each use gets fresh views.
        GestureManagerActivity manager = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
        return find(manager.getWindow().getDecorView(), SwitchView.class);
    }

    @Test
    public void switchAsksForUsageAccessAndOverlayThenStartsAndStopsTheService() {
        TestSupport.setUsageAccess(false);
        ShadowSettings.setCanDrawOverlays(false);
        SwitchView switches = switchView();
        // Child 2 of the switch row is the floating button switch.
        View floatingSwitch = switches.getChildAt(2);

        // Without usage access, the first tap only shows the explaining dialog.
        tap(floatingSwitch);
        assertEquals(app.getString(R.string.dlg_stats_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestSupport.setUsageAccess(true);
        tap(floatingSwitch);
        // With usage access, the second tap reaches the overlay check, whose dialog sends the user
        // to the overlay settings; the feature stays off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(UserSettings.getFloatingEnabled(app));

        ShadowSettings.setCanDrawOverlays(true);
        // With both permissions, the tap enables the feature, swaps child 0's background to the on
        // icon and requests the service.
        tap(floatingSwitch);
        assertTrue(UserSettings.getFloatingEnabled(app));
        assertEquals(R.mipmap.floating_on, shadowOf(switches.getChildAt(0).getBackground()).getCreatedFromResId());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingButtonService.class.getName(), started.getComponent().getClassName());
        // The service is created from the recorded intent, so its windows and foreground
        // notification exist.
        service = Robolectric.buildService(FloatingButtonService.class, started).create();
        assertNotNull(button());
        assertNotNull(panel());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        tap(floatingSwitch);
        assertFalse(UserSettings.getFloatingEnabled(app));
        assertEquals(FloatingButtonService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service removes both windows and clears the static enabled flag.
        service.destroy();
        service = null;
        assertEquals(null, button());
        assertEquals(null, panel());
        assertFalse(FloatingButtonService.enabled);
    }

    @Test
    public void buttonTogglesThePanelWhoseMenuOpensSettingsAndCloses() {
        // Size is in dp: 60 dp becomes 60 × density pixels in the button's layout width.
        UserSettings.setFloatingSize(app, 60);
        UserSettings.setFloatingAlpha(app, 200);
        start();
        ImageView button = button();
        assertNotNull(button.getDrawable());
        assertEquals((int) (60 * app.getResources().getDisplayMetrics().density), button.getLayoutParams().width);
        assertEquals(200, button.getImageAlpha());
        // The panel starts hidden, and each button tap toggles it.
        assertEquals(View.GONE, panel().getVisibility());

        tap(button);
        settle(0);
        assertEquals(View.VISIBLE, panel().getVisibility());
        tap(button);
        settle(0);
        assertEquals(View.GONE, panel().getVisibility());

        tap(button);
        settle(0);
        FloatingViewMenu menu = find(panel(), FloatingViewMenu.class);
        assertNotNull(find(panel(), FloatingRecognitionCanvas.class));
        // An ACTION_UP on menu item 0 opens the gesture manager and hides the panel.
        touch(menu.getChildAt(0), MotionEvent.ACTION_UP, 1, 1);
        settle(0);
        assertEquals(GestureManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, panel().getVisibility());

        tap(button);
        settle(0);
        // Menu item 1 only closes the panel.
        touch(menu.getChildAt(1), MotionEvent.ACTION_UP, 1, 1);
        settle(0);
        assertEquals(View.GONE, panel().getVisibility());
    }

    @Test
    public void dragMovesTheButtonAndItsPositionIsKeptForTheNextStart() {
        start();
        ImageView button = button();
        // The finger moves from (10, 10) to (310, 410), a shift of 300 and 400. The window is
        // expected at (300, 400), so the button must start at the origin and follow the drag
        // delta.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 310, 410);
        touch(button, MotionEvent.ACTION_UP, 310, 410);
        WindowManager.LayoutParams moved = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(300, moved.x);
        assertEquals(400, moved.y);
        // A drag is not a tap, so the panel stays hidden.
        assertEquals(View.GONE, panel().getVisibility());

        // A fresh start reads the stored position back.
        service.destroy();
        start();
        WindowManager.LayoutParams again = (WindowManager.LayoutParams) button().getLayoutParams();
        assertEquals(300, again.x);
        assertEquals(400, again.y);
    }

    @Test
    public void drawingOnThePanelRunsTheRecognizedActionOrSaysItIsNotRecognized() {
        // Only L is taught, so drawing Z is not recognized.
        teach(app, GestureActionType.OPEN_URL, "example.org", SHAPE_L);
        start();
        tap(button());
        settle(0);
        FloatingRecognitionCanvas canvas = find(panel(), FloatingRecognitionCanvas.class);

        draw(canvas, SHAPE_Z);
        settle(2000);
        // A miss shows a toast and keeps the panel open for another try.
        assertEquals(app.getString(R.string.msg_not_recognized), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel().getVisibility());

        draw(canvas, SHAPE_L);
        settle(2000);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("http://example.org", opened.getDataString());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Running an action hides the panel.
        assertEquals(View.GONE, panel().getVisibility());
    }

    @Test
    public void monitorHidesTheButtonWhileAnotherAppOrTheRecognitionScreenIsInFrontOrTheScreenIsLocked() {
        // A launcher activity is registered for this package, so it counts as the home screen,
        // which is expected to keep the button visible.
        ComponentName home = new ComponentName("org.example.home", "org.example.home.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
        // Hiding while other apps are in front must be turned on for the monitor to act.
        UserSettings.setFloatingHideWithApps(app, true);
        start();

        inFront("org.example.home");
        // A fixed wait is used here because the button is expected to stay visible.
        settle(1200);
        assertEquals(View.VISIBLE, button().getVisibility());

        inFront("org.example.maps");
        // settleUntil polls for up to 5000 ms, giving the monitor time to notice the new front
        // app.
        assertTrue(TestSupport.settleUntil(() -> button().getVisibility() == View.GONE, 5000));

        // The app's own package in front shows the button again.
        inFront("com.telsalor.app");
        assertTrue(TestSupport.settleUntil(() -> button().getVisibility() == View.VISIBLE, 5000));

        // The recognition screen on top hides the button. The flag is reset right after, or later
        // tests would start with it set.
        GesturesRecognitionActivity.activityOnTop = true;
        assertTrue(TestSupport.settleUntil(() -> button().getVisibility() == View.GONE, 5000));
        GesturesRecognitionActivity.activityOnTop = false;
        assertTrue(TestSupport.settleUntil(() -> button().getVisibility() == View.VISIBLE, 5000));

        // The lock screen overlay being visible also hides the button.
        LockScreenOverlayView.setVisible(true);
        assertTrue(TestSupport.settleUntil(() -> button().getVisibility() == View.GONE, 5000));
        LockScreenOverlayView.setVisible(false);
        assertTrue(TestSupport.settleUntil(() -> button().getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void aHidePendingWhenTheServiceStopsIsDropped() throws Exception {
        start();
        // Setting the flag leads the monitor to queue a hide. The loop waits until the main looper
        // has work pending, for up to 5 seconds.
        GesturesRecognitionActivity.activityOnTop = true;
        try {
            long end = System.currentTimeMillis() + 5000;
            while (shadowOf(android.os.Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            // The service is destroyed while that work is still queued, and after it runs no
            // button window may remain.
            service.destroy();
            service = null;
            settle(0);
            assertEquals(null, button());
        } finally {
            // The static flag is reset even on failure, so other tests are unaffected.
            GesturesRecognitionActivity.activityOnTop = false;
        }
    }

    /**
     * Records a MOVE_TO_FOREGROUND usage event for the package at the current time; the monitor
     * decides what is in front from such events.
     */
    private void inFront(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    @Test
    public void settingsDialogSavesTheValuesAndRestartsARunningService() {
        start();
        SwitchView switches = switchView();
        // An ACTION_DOWN on child 4 opens the floating settings dialog.
        touch(switches.getChildAt(4), MotionEvent.ACTION_DOWN, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The controls are reached through the parent of the first CheckBox and then looked up by
        // their ids.
        ViewGroup content = (ViewGroup) find(dialog.getWindow().getDecorView(), CheckBox.class).getParent();
        ((CheckBox) content.findViewById(12)).setChecked(true);
        ((CheckBox) content.findViewById(14)).setChecked(false);
        ((SeekBar) content.findViewById(16)).setProgress(80);
        ((SeekBar) content.findViewById(17)).setProgress(55);
        // Saving while the service runs stops it and starts it again, so the new values apply.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);

        assertTrue(UserSettings.getFloatingHideWithApps(app));
        assertFalse(UserSettings.getFloatingShowNotification(app));
        assertEquals(80, UserSettings.getFloatingSize(app));
        assertEquals(200, UserSettings.getFloatingAlpha(app));
        assertEquals(FloatingButtonService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(FloatingButtonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rotationResizesThePanelToTheNewScreen() {
        start();
        // The qualifier change swaps the reported screen size, and the broadcast tells the running
        // service to recompute its layout.
        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        settle(0);

        int width = com.telsalor.app.utils.UiUtils.screenWidth(app);
        int height = com.telsalor.app.utils.UiUtils.screenHeight(app);
        assertTrue(width > height);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel().getLayoutParams();
        // The panel and its canvas are sized to 75% of each screen side, truncated to an int.
        assertEquals((int) (width * 0.75), params.width);
        assertEquals((int) (height * 0.75), params.height);
        assertEquals((int) (width * 0.75), find(panel(), FloatingRecognitionCanvas.class).getLayoutParams().width);
    }

    @Test
    public void appStartAndBootStartTheEnabledService() {
        // With the feature enabled, both the application's onCreate and the boot receiver request
        // the service.
        UserSettings.setFloatingEnabled(app, true);
        ((telsaLorApp) app).onCreate();
        assertEquals(FloatingButtonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(FloatingButtonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Once the service is running, boot completion requests nothing more, so no new start is
        // recorded.
        start();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
