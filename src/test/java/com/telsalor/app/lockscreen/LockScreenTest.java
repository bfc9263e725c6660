/*
 * Robolectric tests of the gesture lock screen. A service watches screen-off broadcasts and call
 * state, and on screen off shows a full-screen overlay with a background picture, clock, date and
 * drawing canvas, plus either a fingerprint button or PIN entry. The overlay's parts are static
 * fields on LockScreenOverlayView, reached after screenOff, so tests that need them start the
 * service first, and tearDown destroys it. Unlocking is checked through
 * LockScreenService.isScreenLocked after a fingerprint animation, a PIN, a taught gesture or a
 * call.
 */
package com.telsalor.app.lockscreen;

import static com.telsalor.app.TestSupport.SHAPE_L;
import static com.telsalor.app.TestSupport.SHAPE_Z;
import static com.telsalor.app.TestSupport.draw;
import static com.telsalor.app.TestSupport.find;
import static com.telsalor.app.TestSupport.findAll;
import static com.telsalor.app.TestSupport.settle;
import static com.telsalor.app.TestSupport.tap;
import static com.telsalor.app.TestSupport.teach;
import static com.telsalor.app.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalor.app.R;
import com.telsalor.app.TestSupport;
import com.telsalor.app.app.telsaLorApp;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.recover.BootReceiver;
import com.telsalor.app.settings.UserSettings;
import com.telsalor.app.ui.gesturemanager.GestureManagerActivity;
import com.telsalor.app.ui.gesturemanager.SwitchView;
import com.telsalor.app.utils.UiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SystemWallpaper.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LockScreenService> service;

    /** A picture as the system's media provider serves it: a file and its orientation. */
    public static class PicturesProvider extends TestSupport.ReadOnlyProvider {
        /**
         * Set by the test before the provider is registered; openFile serves this file.
         */
        static File picture;
        /**
         * Kept so the test can check that the descriptor was closed after the picture was read.
         */
        static ParcelFileDescriptor opened;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query gets one row with orientation 90, so the picture is treated as needing a
            // quarter turn.
            MatrixCursor cursor = new MatrixCursor(new String[]{"orientation"});
            cursor.addRow(new Object[]{90});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            opened = ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
            return opened;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }
    }

    @Before
    public void setUp() {
        // Overlay drawing is allowed by default; the switch test denies it itself.
        ShadowSettings.setCanDrawOverlays(true);
        // The telephony feature is reported, since the call test drives the call state through the
        // telephony service.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        settle(0);
    }

    private void startService() {
        // Creates the service directly, without going through the switch.
        service = Robolectric.buildService(LockScreenService.class).create();
    }

    private LockScreenOverlayView screenOff() {
        // Needs a running service, which shows the overlay on this broadcast. The overlay is then
        // found from the root of its static canvas.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle(0);
        return find(LockScreenOverlayView.canvas.getRootView(), LockScreenOverlayView.class);
    }

    private static void advance(long millis) {
        // Moves the main looper's clock forward and runs the tasks that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String message(LockScreenOverlayView overlay) {
        // The last child of the overlay is the text view where status messages appear.
        TextView last = (TextView) overlay.getChildAt(overlay.getChildCount() - 1);
        return last.getText().toString();
    }

    @Test
    public void switchStartsTheServiceWhichWatchesTheScreenAndCallsAndStopsIt() {
        ShadowSettings.setCanDrawOverlays(false);
        GestureManagerActivity manager = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
        // Child 3 of the switch row is the lock screen switch.
        View lockSwitch = find(manager.getWindow().getDecorView(), SwitchView.class).getChildAt(3);
        tap(lockSwitch);
        assertEquals("Display over other apps", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(UserSettings.getLockScreenEnabled(app));

        // Once overlays are allowed, the tap enables the feature and requests the service.
        ShadowSettings.setCanDrawOverlays(true);
        tap(lockSwitch);
        assertTrue(UserSettings.getLockScreenEnabled(app));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(LockScreenService.class, started).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // The service registers for both screen-off and screen-on broadcasts.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        screenOff();
        assertTrue(LockScreenService.isScreenLocked());

        tap(lockSwitch);
        assertFalse(UserSettings.getLockScreenEnabled(app));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        // Destroying the service unlocks the screen and clears the enabled state.
        assertFalse(LockScreenService.isScreenLocked());
        assertFalse(LockScreenService.isEnabled());
    }

    @Test
    public void screenOffCoversTheScreenWithClockDateCanvasAndFingerprint() {
        startService();
        LockScreenOverlayView overlay = screenOff();

        // With no picked picture, the background image still has a drawable.
        assertNotNull(find(overlay, ImageView.class).getDrawable());
        CustomDigitalClock clock = find(overlay, CustomDigitalClock.class);
        assertFalse(clock.getText().toString().isEmpty());
        // The date line, found by view id 2, shows today in the date-and-weekday format.
        String today = DateUtils.formatDateTime(app, Calendar.getInstance().getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
        assertEquals(today, ((TextView) overlay.findViewById(2)).getText().toString());
        assertEquals(View.VISIBLE, LockScreenOverlayView.canvas.getVisibility());
        assertEquals(View.VISIBLE, LockScreenOverlayView.finger.getVisibility());
        // With no lock gesture taught there is no PIN, so the fingerprint is shown and PIN entry
        // is hidden.
        assertEquals(View.GONE, LockScreenOverlayView.enterPinView.getVisibility());
    }

    @Test
    public void shownAgainTheDateIsCurrent() {
        startService();
        screenOff();
        TextView date = (TextView) LockScreenOverlayView.canvas.getRootView().findViewById(2);
        // The date is made stale and the overlay hidden, so the next screen off must set the date
        // again.
        date.setText("yesterday");
        LockScreenOverlayView.hide();

        screenOff();
        assertTrue(!date.getText().toString().equals("yesterday"));
    }

    @Test
    public void fingerprintPlaysItsFramesThenUnlocks() {
        startService();
        screenOff();
        LockScreenOverlayView.finger.performClick();
        // While its frames play, the fingerprint is disabled and the screen is still locked.
        assertFalse(LockScreenOverlayView.finger.isEnabled());
        assertTrue(LockScreenService.isScreenLocked());

        // After 1000 ms of looper time the frames are done, the screen unlocks and the button can
        // be used again.
        advance(1000);
        assertFalse(LockScreenService.isScreenLocked());
        assertTrue(LockScreenOverlayView.finger.isEnabled());
    }

    @Test
    public void withALockGestureThePinOrTheGestureUnlocksAndAWrongPinSaysSo() {
        // A lock gesture with value 42 sets the PIN, which replaces the fingerprint with PIN
        // entry.
        teach(app, GestureActionType.LOCK_SCREEN, "42", SHAPE_L);
        startService();
        LockScreenOverlayView overlay = screenOff();
        assertEquals(View.GONE, LockScreenOverlayView.finger.getVisibility());
        EnterPinView pin = LockScreenOverlayView.enterPinView;
        assertEquals(View.VISIBLE, pin.getVisibility());

        pin.performClick();
        assertEquals(View.VISIBLE, LockScreenOverlayView.pinKeysView.getVisibility());
        NumKeysView keys = LockScreenOverlayView.pinKeysView;
        // Key 4 followed by key 11 is a wrong entry: the screen stays locked and the invalid PIN
        // message is shown.
        keys.getChildAt(4).performClick();
        keys.getChildAt(11).performClick();
        settle(0);
        assertEquals(app.getString(R.string.lockscreen_invalid_pin), message(overlay));
        assertTrue(LockScreenService.isScreenLocked());

        // Keys 3 and 1 followed by 11 are expected to enter the taught PIN and unlock.
        keys.getChildAt(3).performClick();
        keys.getChildAt(1).performClick();
        keys.getChildAt(11).performClick();
        assertFalse(LockScreenService.isScreenLocked());

        screenOff();
        // Drawing the taught lock gesture on the canvas also unlocks.
        draw(LockScreenOverlayView.canvas, SHAPE_L);
        settle(1500);
        assertFalse(LockScreenService.isScreenLocked());
    }

    @Test
    public void otherGesturesRunOverTheLockScreenAndAnUnknownOneSaysSo() {
        teach(app, GestureActionType.OPEN_URL, "example.org", SHAPE_L);
        startService();
        LockScreenOverlayView overlay = screenOff();

        // Z is not taught, so the overlay shows the not-recognized message and stays locked.
        draw(LockScreenOverlayView.canvas, SHAPE_Z);
        settle(1500);
        assertEquals(app.getString(R.string.msg_not_recognized), message(overlay));
        assertTrue(LockScreenService.isScreenLocked());

        draw(LockScreenOverlayView.canvas, SHAPE_L);
        settle(1500);
        assertEquals("http://example.org", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(LockScreenService.isScreenLocked());
    }

    @Test
    public void aCallHidesTheLockScreenUntilItEnds() {
        startService();
        screenOff();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // Ringing hides the lock screen; going back to idle shows it again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        settle(0);
        assertFalse(LockScreenService.isScreenLocked());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        settle(0);
        assertTrue(LockScreenService.isScreenLocked());

        // Turned off during a call, the lock screen stays off when the call ends
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        service.destroy();
        service = null;
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        settle(0);
        assertFalse(LockScreenService.isScreenLocked());
    }

    @Test
    public void backgroundIsTheWallpaperOrThePickedPictureTurnedUprightToFillTheScreen() throws Exception {
        // A 200 × 100 picture, left half red and right half blue. With the provider's orientation
        // of 90 it becomes 100 × 200, with the halves above and below each other.
        Bitmap halves = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                halves.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
            }
        }
        PicturesProvider.picture = new File(app.getCacheDir(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(PicturesProvider.picture)) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(PicturesProvider.class, "org.example.pictures");
        startService();
        screenOff();
        // Taken while the default overlay shows, so the test can check later that switching
        // pictures did not recycle it.
        Bitmap systemWallpaper = SystemWallpaper.bitmap();
        LockScreenOverlayView.hide();
        GestureManagerActivity manager = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
        // Child 5 of the switch row opens the lock screen background dialog.
        View settingsIcon = find(manager.getWindow().getDecorView(), SwitchView.class).getChildAt(5);

        touch(settingsIcon, MotionEvent.ACTION_DOWN, 1, 1);
        // The negative button asks for a picture, started for a result with PICK_IMAGE_REQUEST.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(GestureManagerActivity.PICK_IMAGE_REQUEST, pick.requestCode);
        // Returning a content URI saves the picture into the app's files as WALLPAPER_FILE, sets
        // the flag and closes the provider's file.
        shadowOf(manager).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://org.example.pictures/1")));
        assertTrue(UserSettings.getWallpaperSet(app));
        assertTrue(new File(app.getFilesDir(), LockScreenOverlayView.WALLPAPER_FILE).exists());
        assertFalse(PicturesProvider.opened.getFileDescriptor().valid());

        screenOff();
        // These waits give the saved picture time to load into the new overlay before its drawable
        // is read.
        settle(800);
        advance(300);
        settle(300);
        Bitmap shown = ((BitmapDrawable) find(LockScreenOverlayView.canvas.getRootView(), ImageView.class).getDrawable()).getBitmap();
        // The middle column is sampled at one eighth and seven eighths of the height. With the
        // quarter turn applied, these points fall in different colour halves; without the turn,
        // the middle column would run down a single colour.
        int top = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 8);
        int bottom = shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 7 / 8);
        assertTrue(top != bottom);
        // The picture is scaled to exactly the screen's width and height.
        assertEquals(UiUtils.screenWidth(app), shown.getWidth());
        assertEquals(UiUtils.screenHeight(app), shown.getHeight());
        assertFalse(systemWallpaper.isRecycled());
        LockScreenOverlayView.hide();

        touch(settingsIcon, MotionEvent.ACTION_DOWN, 1, 1);
        // The positive button returns to the system wallpaper and clears the flag.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        assertFalse(UserSettings.getWallpaperSet(app));
    }

    @Test
    public void appStartAndBootStartTheEnabledService() {
        // With the feature enabled, both the application's onCreate and the boot receiver request
        // the service.
        UserSettings.setLockScreenEnabled(app, true);
        ((telsaLorApp) app).onCreate();
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
