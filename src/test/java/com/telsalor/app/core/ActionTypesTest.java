/*
 * Robolectric tests that run each gesture action type end to end. A helper teaches the L shape
 * bound to one action, draws it on the recognition screen and reads back what the action produced:
 * a started activity, a toast, a service or a changed system setting. A test that runs a second
 * action first clears the saved actions, so the same shape maps to just one entry. Permission
 * checks call hasPermission and requestPermission directly, while the shadow app ops, settings and
 * notification manager grant access step by step.
 */
package com.telsalor.app.core;

import static com.telsalor.app.TestSupport.SHAPE_L;
import static com.telsalor.app.TestSupport.draw;
import static com.telsalor.app.TestSupport.find;
import static com.telsalor.app.TestSupport.settle;
import static com.telsalor.app.TestSupport.teach;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;

import com.telsalor.app.R;
import com.telsalor.app.TestSupport;
import com.telsalor.app.flashlight.FlashLightService;
import com.telsalor.app.settings.UserSettings;
import com.telsalor.app.ui.recognitionactivity.GesturesRecognitionActivity;
import com.telsalor.app.ui.recognitionactivity.RecognitionCanvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionTypesTest {

    /**
     * Shared application context. Its shadow records the activities, services and permission
     * grants that the assertions read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private GesturesRecognitionActivity screen;

    @Before
    public void setUp() {
        // The welcome flag is set before the screen is built, so the activity starts in its
        // shown-welcome state.
        UserSettings.setWelcomeShown(app);
        // setup() takes the activity through create, start and resume, so its canvas is laid out
        // and ready for drawing.
        screen = Robolectric.buildActivity(GesturesRecognitionActivity.class).setup().get();
    }

    /** Draws the saved gesture on the recognition screen, which runs its action. */
    private void drawGesture() {
        // SHAPE_L is the shape that teach saves, so recognition should match the taught action.
        draw(find(screen.getWindow().getDecorView(), RecognitionCanvas.class), SHAPE_L);
        // settle(1500) gives recognition and the action time to finish before the results are
        // read.
        settle(1500);
    }

    /**
     * Returns the next activity the app started, or null when the action started none, as for a
     * missing app or file.
     */
    private Intent run(GestureActionType type, String value) {
        teach(app, type, value, SHAPE_L);
        drawGesture();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Removes every saved action. Tests call it before teaching SHAPE_L again, so the older action
     * for the same shape cannot be picked instead.
     */
    private void forget() {
        com.telsalor.app.data.DatabaseManager db = new com.telsalor.app.data.DatabaseManager(app);
        for (GestureAction action : db.getAllActions()) {
            db.removeAction(action.getRowID());
        }
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void openAppStartsTheLaunchIntentOrReportsAMissingApp() {
        TestSupport.installApp("org.example.maps", "Maps");
        Intent started = run(GestureActionType.OPEN_APP, "org.example.maps");
        assertEquals("org.example.maps", started.getComponent().getPackageName());
        // Launching another app also finishes the recognition screen.
        assertTrue(screen.isFinishing());

        forget();
        // An uninstalled package starts nothing and reports the problem through a toast.
        assertNull(run(GestureActionType.OPEN_APP, "org.example.gone"));
        assertEquals(text(R.string.msg_error_app_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void urlSmsAndEmailOpenTheirViews() {
        Intent url = run(GestureActionType.OPEN_URL, "https://example.org/a");
        assertEquals("https://example.org/a", url.getDataString());

        forget();
        // The trailing space in the value is trimmed: the data is expected as sms:555 0101, with
        // nothing after the last digit.
        Intent sms = run(GestureActionType.NEW_SMS_TO, "555 0101 ");
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The inner space may come back percent-encoded, so %20 is turned back into a space before
        // comparing.
        assertEquals("sms:555 0101", sms.getData().toString().replace("%20", " "));

        forget();
        Intent chooser = run(GestureActionType.NEW_EMAIL_TO, "ada@example.org");
        // Email goes through a chooser. Its title is the send dialog string, and its EXTRA_INTENT
        // carries the mailto intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text(R.string.dlg_send_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getScheme());
        assertEquals("ada@example.org", email.getData().getSchemeSpecificPart());
    }

    @Test
    public void phoneCallCallsTheNumberAndAsksForItsPermissions() {
        Intent call = run(GestureActionType.PHONE_CALL, "5550101");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());

        // No permission has been granted yet, so the request below must go out.
        assertFalse(GestureActionType.PHONE_CALL.hasPermission(screen));
        GestureActionType.PHONE_CALL.requestPermission(screen);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // Both permissions are asked for in one request, contacts first and call second.
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        assertEquals(Manifest.permission.CALL_PHONE, asked[1]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        assertTrue(GestureActionType.PHONE_CALL.hasPermission(screen));
    }

    @Test
    public void openFileSharesTheCopiedFileThroughTheProvider() throws Exception {
        // The file is written into the app's files directory, where OPEN_FILE resolves the plain
        // name book.fb2.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "book.fb2"))) {
            out.write("<FictionBook/>".getBytes());
        }
        Intent view = run(GestureActionType.OPEN_FILE, "book.fb2");

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is exposed through the app's content provider under the files path, not as a
        // file URI, and read permission is granted to the receiver.
        assertEquals("content://com.telsalor.app.provider/files/book.fb2", view.getDataString());
        // The MIME type is worked out from the fb2 extension.
        assertEquals("application/x-fictionbook+xml", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading back through the content resolver shows that the provider serves the same bytes.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertEquals("<FictionBook/>", new String(in.readAllBytes()));
        }
    }

    @Test
    public void openFileUsesTheStoredTypeAndReportsMissingOrUnknownFiles() throws Exception {
        // The file scan has no extension, so the type stored in the value is the only source for
        // it.
        new File(app.getFilesDir(), "scan").createNewFile();
        // The value scan_mimetype:image/png splits into the file name scan and the stored type
        // image/png.
        assertEquals("image/png", run(GestureActionType.OPEN_FILE, "scan_mimetype:image/png").getType());

        forget();
        // A name with no file behind it starts nothing and shows the file-not-found toast.
        assertNull(run(GestureActionType.OPEN_FILE, "gone.pdf"));
        assertEquals(text(R.string.msg_error_file_not_found), ShadowToast.getTextOfLatestToast());

        // This file exists, but its qqq extension gives no type, so the open error is shown
        // instead of the not-found one.
        new File(app.getFilesDir(), "data.qqq").createNewFile();
        forget();
        assertNull(run(GestureActionType.OPEN_FILE, "data.qqq"));
        assertEquals(text(R.string.msg_error_open_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraStartsTheAppThatTakesPicturesOrSaysThereIsNone() {
        // With no app that handles image capture, executing the camera action throws rather than
        // starting anything.
        org.junit.Assert.assertThrows(CannotExecuteException.class, () -> GestureActionType.CAMERA.execute(screen, " "));

        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        // Registering an activity with an ACTION_IMAGE_CAPTURE filter gives the action an app to
        // find.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));

        Intent started = run(GestureActionType.CAMERA, " ");
        // The action launches the app it found with ACTION_MAIN, not the capture intent itself.
        assertEquals(camera, started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
    }

    @Test
    public void lightSwitchHoldsTheTorchAndReleasesIt() {
        // The flash feature and one camera info entry make the device look torch-capable to the
        // light action.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH, true);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        teach(app, GestureActionType.LIGHT_SWITCH, " ", SHAPE_L);
        drawGesture();
        // The light runs as a started service, not an activity.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FlashLightService.class.getName(), start.getComponent().getClassName());
        assertEquals(text(R.string.msg_light_enabled), ShadowToast.getTextOfLatestToast());
        // In Robolectric a start request is only recorded, so the service is created from the
        // recorded intent for the torch to turn on.
        ServiceController<FlashLightService> service = Robolectric.buildService(FlashLightService.class, start).create();
        assertTrue(FlashLightService.isOn());
        // Unlike launching an app, toggling the light leaves the recognition screen open.
        assertFalse(screen.isFinishing());

        // Drawing again toggles the light off: the service is stopped and the disabled toast is
        // shown.
        drawGesture();
        assertEquals(FlashLightService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(text(R.string.msg_light_disabled), ShadowToast.getTextOfLatestToast());
        // The stop request is also only recorded, so the service is destroyed by hand before isOn
        // is checked.
        service.destroy();
        assertFalse(FlashLightService.isOn());
    }

    @Test
    public void soundSwitchGoesSilentAndBack() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from normal ringing gives the first toggle a known direction.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        teach(app, GestureActionType.SOUND_SWITCH, " ", SHAPE_L);

        drawGesture();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(text(R.string.msg_sound_disabled), ShadowToast.getTextOfLatestToast());
        drawGesture();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(text(R.string.msg_sound_enabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brightnessCyclesHighLowMiddle() {
        teach(app, GestureActionType.BRIGHTNESS_SWITCH, " ", SHAPE_L);
        // Each draw moves to the next level in the cycle: full at 255, then 1, then 127. Each
        // level is read back from the system brightness setting, with -1 as the default when the
        // value is missing.
        int[] expected = {255, 1, 127};
        for (int level : expected) {
            drawGesture();
            assertEquals(level, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        }
    }

    @Test
    public void wifiSwitchToggles() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Starting with Wi-Fi off means the first draw must turn it on.
        wifi.setWifiEnabled(false);
        teach(app, GestureActionType.WIFI_SWITCH, " ", SHAPE_L);

        drawGesture();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(text(R.string.msg_wifi_enabled), ShadowToast.getTextOfLatestToast());
        drawGesture();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(text(R.string.msg_wifi_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void actionWithAnUnknownTypeShowsTheErrorMessage() {
        // An action is built by hand with a type id that the test treats as unknown.
        // TestSupport.teach takes a GestureActionType, so this action is saved through
        // Recognizer.teach directly.
        GestureAction unknown = new GestureAction();
        unknown.setTypeID(77);
        unknown.setValue("x");
        unknown.setGestureImage(TestSupport.strokes(SHAPE_L));
        // The pattern comes from the default recognition settings, the same strokes the screen
        // receives when SHAPE_L is drawn.
        Recognizer.teach(Recognizer.getPattern(RecognitionSettings.getDefaultSettings(), TestSupport.strokes(SHAPE_L)),
                unknown, new com.telsalor.app.data.DatabaseManager(app));

        drawGesture();
        assertEquals(text(R.string.msg_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsTogglesAskForWriteSettingsThenNotificationPolicy() {
        // Write-settings access is denied, so brightness must send the user to the write settings
        // screen.
        setWriteSettings(android.app.AppOpsManager.MODE_IGNORED);
        GestureActionType.BRIGHTNESS_SWITCH.requestPermission(screen);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        GestureActionType.SOUND_SWITCH.requestPermission(screen);
        Intent writeSettings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        // The request targets this package's own entry in the settings screen.
        assertEquals("package:com.telsalor.app", writeSettings.getDataString());

        setWriteSettings(android.app.AppOpsManager.MODE_ALLOWED);
        assertTrue(GestureActionType.BRIGHTNESS_SWITCH.hasPermission(screen));
        // With write access granted, brightness is satisfied, but sound still lacks notification
        // policy access.
        assertFalse(GestureActionType.SOUND_SWITCH.hasPermission(screen));
        GestureActionType.SOUND_SWITCH.requestPermission(screen);
        // Sound's second step opens the notification policy access screen.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        assertTrue(GestureActionType.SOUND_SWITCH.hasPermission(screen));
    }

    /**
     * Sets the write-settings app op for this process uid and package. The settings toggles'
     * permission checks depend on this mode.
     */
    private void setWriteSettings(int mode) {
        shadowOf((android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), "com.telsalor.app", mode);
    }

    @Test
    public void lockAppAsksForUsageAccessThenForTheOverlay() {
        // Usage access is checked first. Without it, a dialog explains the need before any
        // settings screen opens.
        TestSupport.setUsageAccess(false);
        assertFalse(GestureActionType.LOCK_APP.hasPermission(screen));
        GestureActionType.LOCK_APP.requestPermission(screen);
        AlertDialog usage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.dlg_stats_message), shadowOf(usage).getMessage().toString());
        // Only the dialog's positive button leads on to the usage access screen.
        usage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        TestSupport.setUsageAccess(true);
        // With usage access given, the same request moves on to the overlay step, again behind a
        // dialog.
        GestureActionType.LOCK_APP.requestPermission(screen);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:com.telsalor.app", overlay.getDataString());

        // LOCK_APP reports its permission only once both usage access and overlay drawing are
        // allowed.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        assertTrue(GestureActionType.LOCK_APP.hasPermission(screen));
    }
}
