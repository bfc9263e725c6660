/*
 * Drives the app's three screens end to end under Robolectric, with each test building the
 * recognition, new-gesture or manager activity and acting on it through TestSupport's touch, draw
 * and settle helpers. The private helpers find views by class inside an activity's decor view or
 * the latest shown dialog, so a typical teaching flow is: open the type dialog and click a type,
 * set or choose a value, draw and advance five times, then save. Results are checked through
 * started intents, dialogs, toasts, and the patterns and actions read back with DatabaseManager. A
 * nested provider serves fixed contact rows and refuses callers without READ_CONTACTS, so the
 * chooser tests can check both the permission request and the picked value.
 */
package com.telsalor.app.ui;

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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalor.app.R;
import com.telsalor.app.TestSupport;
import com.telsalor.app.core.GenericFileProvider;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.core.GesturePattern;
import com.telsalor.app.core.PointF;
import com.telsalor.app.core.RecognitionSettings;
import com.telsalor.app.core.Recognizer;
import com.telsalor.app.data.DatabaseManager;
import com.telsalor.app.settings.UserSettings;
import com.telsalor.app.ui.common.ImageViewCanvas;
import com.telsalor.app.ui.common.TitleBar;
import com.telsalor.app.ui.gesturemanager.GestureManagerActivity;
import com.telsalor.app.ui.gesturemanager.GesturesList;
import com.telsalor.app.ui.newgestureactivity.GestureTypeView;
import com.telsalor.app.ui.newgestureactivity.GestureValueView;
import com.telsalor.app.ui.newgestureactivity.NewGestureActivity;
import com.telsalor.app.ui.recognitionactivity.GesturesRecognitionActivity;
import com.telsalor.app.ui.recognitionactivity.RecognitionCanvas;
import com.telsalor.app.ui.recognitionactivity.RecognitionMenuBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * NATIVE graphics mode makes drawing onto bitmaps produce real pixels, which the undo test reads
 * back with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeachAndRecognizeTest {

    /**
     * The Robolectric application shared by every helper and activity in one test, so settings,
     * database rows and files written by one activity are seen by the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Contacts as the platform's contacts provider serves them: one person with a number and an
     * address, one with only an address, and only to an app granted READ_CONTACTS.
     */
    public static class ContactsProvider extends TestSupport.ReadOnlyProvider {
        /**
         * Acts like the platform contacts provider: the permission check comes before any URI
         * matching, so without READ_CONTACTS every query fails, whatever it asks for.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A SecurityException here is what the SMS test relies on. Picking that type without
            // the grant must end in a permission request, not a contacts list.
            if (getContext().checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
            }
            // The phone-number query gets one row: a display name, its number and contact id "1".
            // The second contact has no phone row at all.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{"display_name", "data1", "contact_id"});
                phones.addRow(new Object[]{"Ada", "555 0101", "1"});
                return phones;
            }
            // The contacts query lists both people, with ids "1" and "2", so a chooser that starts
            // here sees contacts that have no number too.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor people = new MatrixCursor(new String[]{"_id", "display_name"});
                people.addRow(new Object[]{"1", "Ada"});
                people.addRow(new Object[]{"2", "Bob"});
                return people;
            }
            // Any other URI is treated as the email lookup for one contact. The first selection
            // argument picks the row: "1" gives the first contact's address and any other id gives
            // the second one's.
            MatrixCursor emails = new MatrixCursor(new String[]{"data1"});
            emails.addRow(new Object[]{"1".equals(args[0]) ? "ada@example.org" : "bob@example.org"});
            return emails;
        }
    }

    /**
     * Resolves a string resource through the app, so assertions compare against the exact text the
     * app shows.
     */
    private String text(int id) {
        return app.getString(id);
    }

    /**
     * The app reports validation errors in an AlertDialog, so the newest dialog's message is the
     * last error shown.
     */
    private String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Opens the type dialog twice: once to find the type's row position and again to click it in a
     * freshly shown list. The settle afterwards lets the choice take effect before the caller goes
     * on.
     */
    private void pickType(NewGestureActivity activity, GestureActionType type) {
        openTypeDialog(activity).performItemClick(null, position(openTypeDialog(activity), type), 0);
        settle(200);
    }

    /**
     * Touching the second child of the GestureTypeView with ACTION_DOWN opens the chooser. Its
     * list is then found in whichever dialog was shown last.
     */
    private ListView openTypeDialog(Activity activity) {
        View arrow = find(activity.getWindow().getDecorView(), GestureTypeView.class).getChildAt(1);
        touch(arrow, MotionEvent.ACTION_DOWN, 1, 1);
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    /**
     * Linear search that compares each adapter item with equals. It returns -1 when the item is
     * absent, and the tests use that to assert a type is not offered.
     */
    private static int position(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first GestureValueView in the layout; its third child is the chooser arrow the tests
     * touch.
     */
    private GestureValueView valueRow(Activity activity) {
        return find(activity.getWindow().getDecorView(), GestureValueView.class);
    }

    /**
     * The first EditText inside the value row holds the action's value as typed or as filled in by
     * a chooser.
     */
    private EditText valueEdit(Activity activity) {
        return find(valueRow(activity), EditText.class);
    }

    /**
     * All ImageViews under view 21, in layout order. Index 0 is the drawing canvas, index 1 the
     * left arrow used for undo, and index 2 is tapped after each drawing.
     */
    private List<ImageView> patternViews(Activity activity) {
        return findAll(activity.findViewById(21), ImageView.class);
    }

    /**
     * One teaching round: draw the shape on the canvas, then tap the third image. Tests repeat
     * this five times before saving.
     */
    private void drawAndNext(Activity activity, float[] shape) {
        draw(patternViews(activity).get(0), shape);
        tap(patternViews(activity).get(2));
    }

    /**
     * Taps child 1 of view 30, then settles for 500 so that any dialog or started activity is in
     * place before the assertions.
     */
    private void save(Activity activity) {
        tap(activity.findViewById(30).findViewById(1));
        settle(500);
    }

    /**
     * The recognition screen's drawing surface, found by class in the decor view.
     */
    private RecognitionCanvas recognitionCanvas(Activity activity) {
        return find(activity.getWindow().getDecorView(), RecognitionCanvas.class);
    }

    /**
     * On a first start a first-start date gets stored and the welcome dialog opens. Its negative
     * button closes it without starting anything. A second launch adds no dialog, so the
     * shown-dialog count stays at the first welcome's single entry.
     */
    @Test
    public void welcomeOnFirstStartNoClosesItAndItIsNotShownAgain() {
        Robolectric.buildActivity(GesturesRecognitionActivity.class).setup();
        assertNotEquals(-1, UserSettings.getFirstStartDate(app));
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.msg_welcome), shadowOf(welcome).getMessage().toString());

        welcome.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(0);
        assertFalse(welcome.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        Robolectric.buildActivity(GesturesRecognitionActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void welcomeYesLeadsToTeachingAGestureThatIsThenRecognized() {
        Robolectric.buildActivity(GesturesRecognitionActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        Intent next = shadowOf(app).getNextStartedActivity();
        NewGestureActivity activity = Robolectric.buildActivity(NewGestureActivity.class, next).setup().get();

        pickType(activity, GestureActionType.OPEN_URL);
        valueEdit(activity).setText("example.org");
        for (int i = 0; i < 5; i++) {
            drawAndNext(activity, SHAPE_L);
        }
        save(activity);
        assertEquals(GestureManagerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        GesturesRecognitionActivity recognition =
                Robolectric.buildActivity(GesturesRecognitionActivity.class).setup().get();
        draw(recognitionCanvas(recognition), SHAPE_L);
        settle(1500);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.org", opened.getDataString());
        assertTrue(recognition.isFinishing());
    }

    /**
     * A Z drawn against a taught L matches nothing: a toast says so, the canvas is emptied and
     * left enabled for another try, and no activity starts.
     */
    @Test
    public void unrecognizedDrawingShowsItsMessageAndTheCanvasClears() {
        UserSettings.setWelcomeShown(app);
        teach(app, GestureActionType.OPEN_URL, "example.org", SHAPE_L);
        GesturesRecognitionActivity recognition =
                Robolectric.buildActivity(GesturesRecognitionActivity.class).setup().get();
        RecognitionCanvas canvas = recognitionCanvas(recognition);

        draw(canvas, SHAPE_Z);
        settle(1500);

        assertEquals(text(R.string.msg_not_recognized), ShadowToast.getTextOfLatestToast());
        assertTrue(canvas.getImage().isEmpty());
        assertTrue(canvas.isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Drawing the L and then tapping still runs the L's action, and the extra drawing is also
     * stored. The expected pattern is built from the L's strokes plus a one-point stroke at (1,
     * 1), standing for the tap, under the default recognition settings. That gives two stored
     * patterns, with the second pointing at the same action row as the first.
     */
    @Test
    public void aCloseDrawingIsLearnedForTheActionItRuns() {
        UserSettings.setWelcomeShown(app);
        teach(app, GestureActionType.OPEN_URL, "example.org", SHAPE_L);
        GesturesRecognitionActivity recognition =
                Robolectric.buildActivity(GesturesRecognitionActivity.class).setup().get();

        draw(recognitionCanvas(recognition), SHAPE_L);
        tap(recognitionCanvas(recognition));
        settle(1500);
        assertEquals("http://example.org", shadowOf(app).getNextStartedActivity().getDataString());

        List<List<PointF>> drawn = TestSupport.strokes(SHAPE_L);
        drawn.add(java.util.Collections.singletonList(new PointF(1, 1)));
        String learned = Recognizer.getPattern(RecognitionSettings.getDefaultSettings(), drawn).getStrPattern();
        List<GesturePattern> stored = new DatabaseManager(app).getAllPatterns();
        assertEquals(2, stored.size());
        assertEquals(learned, stored.get(1).getStrPattern());
        assertEquals(stored.get(0).getActionRowID(), stored.get(1).getActionRowID());
    }

    /**
     * Back is sent as a full down and up pair. Instead of closing, the screen shows the rating
     * dialog and stays, so isFinishing is false.
     */
    @Test
    public void backOnTheRecognitionScreenAsksForARatingAndStays() {
        UserSettings.setWelcomeShown(app);
        GesturesRecognitionActivity recognition =
                Robolectric.buildActivity(GesturesRecognitionActivity.class).setup().get();

        recognition.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        recognition.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(0);

        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.dlg_rate_title), shadowOf(rate).getTitle().toString());
        assertTrue(rate.isShowing());
        assertFalse(recognition.isFinishing());
    }

    /**
     * With checkActivities on, Robolectric fails a start whose intent no activity resolves, as a
     * device without a store app would. The rating entry, item 0 in the menu opened from the title
     * bar's last child, must then show the error toast.
     */
    @Test
    public void menuRateWithoutAStoreAppSaysItCannot() {
        shadowOf(app).checkActivities(true);
        GestureManagerActivity manager = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
        TitleBar bar = find(manager.getWindow().getDecorView(), TitleBar.class);
        touch(bar.getChildAt(bar.getChildCount() - 1), MotionEvent.ACTION_DOWN, 1, 1);

        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        items.performItemClick(null, 0, 0);
        assertEquals(text(R.string.msg_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Telephony is switched on so phone-based types can be offered. The list has a row for opening
     * a URL, with its label and an icon, and no row for a WhatsApp chat or for no action.
     */
    @Test
    public void typeDialogListsSupportedTypesAndAsksForAMissingPermission() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        NewGestureActivity activity = Robolectric.buildActivity(NewGestureActivity.class).setup().get();

        ListView types = openTypeDialog(activity);
        assertTrue(position(types, GestureActionType.OPEN_URL) >= 0);
        assertEquals(-1, position(types, GestureActionType.WHATSAPP_CHAT));
        assertEquals(-1, position(types, GestureActionType.NO_ACTION));
        View row = types.getAdapter().getView(position(types, GestureActionType.OPEN_URL), null, types);
        assertEquals(text(R.string.action_type_open_url), ((TextView) row.findViewById(R.id.txtFileName)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.imgLeft)).getDrawable() != null);

        // Picking phone call without CALL_PHONE asks for permissions, with CALL_PHONE as the
        // second entry, and leaves the activity's type unset.
        types.performItemClick(null, position(types, GestureActionType.PHONE_CALL), 0);
        settle(200);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.CALL_PHONE, asked[1]);
        assertNull(activity.getType());
    }

    /**
     * The value row's arrow opens a list of ApplicationInfo items. Every row whose package name
     * matches is clicked.
     */
    private void pickApp(Activity activity, String packageName) {
        touch(valueRow(activity).getChildAt(2), MotionEvent.ACTION_DOWN, 1, 1);
        ListView apps = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (((android.content.pm.ApplicationInfo) apps.getAdapter().getItem(i)).packageName.equals(packageName)) {
                apps.performItemClick(null, i, 0);
            }
        }
    }

    /**
     * Both installed apps are offered. The notes app's label is a bold SpannableString, yet the
     * field shows plain "Notes", so the label reaches the field as text without its styling.
     */
    @Test
    public void appChooserOffersLaunchableAppsAndGivesThePackage() {
        TestSupport.installApp("org.example.maps", "Maps");
        TestSupport.installApp("org.example.notes", "Notes");
        android.text.SpannableString styled = new android.text.SpannableString("Notes");
        styled.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, 5, 0);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("org.example.notes").applicationInfo.nonLocalizedLabel = styled;
        NewGestureActivity activity = Robolectric.buildActivity(NewGestureActivity.class).setup().get();
        pickType(activity, GestureActionType.OPEN_APP);
        pickApp(activity, "org.example.notes");
        assertEquals("Notes", valueEdit(activity).getText().toString());
        // Choosing a second app replaces the first one. Saving stores the package name, not the
        // label shown in the field.
        pickApp(activity, "org.example.maps");

        assertEquals("Maps", valueEdit(activity).getText().toString());
        for (int i = 0; i < 5; i++) {
            drawAndNext(activity, SHAPE_L);
        }
        save(activity);
        assertEquals("org.example.maps",
                new DatabaseManager(app).getActionByType(GestureActionType.OPEN_APP.getTypeId()).getValue());
    }

    /**
     * Choosing a different type after an app was picked drops the picked value. The file-type save
     * then stops at the empty-value message, and no file action is stored.
     */
    @Test
    public void changingTheTypeForgetsTheChosenValue() {
        TestSupport.installApp("org.example.maps", "Maps");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        NewGestureActivity activity = Robolectric.buildActivity(NewGestureActivity.class).setup().get();
        pickType(activity, GestureActionType.OPEN_APP);
        pickApp(activity, "org.example.maps");

        pickType(activity, GestureActionType.OPEN_FILE);
        for (int i = 0; i < 5; i++) {
            drawAndNext(activity, SHAPE_L);
        }
        save(activity);
        assertEquals(text(R.string.msg_empty_value), latestMessage());
        assertNull(new DatabaseManager(app).getActionByType(GestureActionType.OPEN_FILE.getTypeId()));
    }

    /**
     * Without READ_CONTACTS, choosing SMS requests that permission first and leaves the type
     * unset. The email type reports the same missing permission, since both read contacts.
     */
    @Test
    public void smsAsksForContactsAccessThenOffersContacts() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        NewGestureActivity activity = Robolectric.buildActivity(NewGestureActivity.class).setup().get();
        pickType(activity, GestureActionType.NEW_SMS_TO);
        assertEquals(android.Manifest.permission.READ_CONTACTS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(activity.getType());
        assertFalse(GestureActionType.NEW_EMAIL_TO.hasPermission(activity));

        // After the grant the same pick sets the type and shows the chooser arrow. The first
        // contact row fills in that contact's number.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        assertTrue(GestureActionType.NEW_EMAIL_TO.hasPermission(activity));
        pickType(activity, GestureActionType.NEW_SMS_TO);
        assertEquals(GestureActionType.NEW_SMS_TO, activity.getType());

        View arrow = valueRow(activity).getChildAt(2);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        touch(arrow, MotionEvent.ACTION_DOWN, 1, 1);
        ListView contacts = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        contacts.performItemClick(null, 0, 0);

        assertEquals("555 0101", valueEdit(activity).getText().toString());
    }

    /**
     * Both contacts are listed, including the one with no phone row. Row 1 gives the second
     * contact's address from the provider's email lookup.
     */
    @Test
    public void emailChooserOffersTheAddressesOfContactsWithOrWithoutANumber() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        NewGestureActivity activity = Robolectric.buildActivity(NewGestureActivity.class).setup().get();
        pickType(activity, GestureActionType.NEW_EMAIL_TO);

        touch(valueRow(activity).getChildAt(2), MotionEvent.ACTION_DOWN, 1, 1);
        ListView contacts = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, contacts.getAdapter().getCount());
        contacts.performItemClick(null, 1, 0);
        assertEquals("bob@example.org", valueEdit(activity).getText().toString());
    }

    /**
     * A real file is written under the app's files directory and exposed through the app's file
     * provider, so the picked Uri resolves to an openable file.
     */
    @Test
    public void pickedFileIsNamedWithItsTypeAndCopiedOnSave() throws Exception {
        File picked = new File(app.getFilesDir(), "picked/notes.txt");
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("hello".getBytes());
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri uri = GenericFileProvider.getUriForFile(app, "com.telsalor.app.provider", picked);
        NewGestureActivity activity = Robolectric.buildActivity(NewGestureActivity.class).setup().get();
        pickType(activity, GestureActionType.OPEN_FILE);

        // Touching the arrow starts a chooser for a result. Handing it the Uri fills the field
        // with the file's name only.
        touch(valueRow(activity).getChildAt(2), MotionEvent.ACTION_DOWN, 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("notes.txt", valueEdit(activity).getText().toString());

        for (int i = 0; i < 5; i++) {
            drawAndNext(activity, SHAPE_L);
        }
        // The stored value is the file name, then "_mimetype:", then the MIME type found for
        // ".txt". A copy with that name is placed directly in the files directory.
        save(activity);
        assertEquals("notes.txt_mimetype:text/plain",
                new DatabaseManager(app).getActionByType(GestureActionType.OPEN_FILE.getTypeId()).getValue());
        assertTrue(new File(app.getFilesDir(), "notes.txt").exists());
    }

    /**
     * A drawing is taken once the pause has passed: after 1600 the progress shows one stored
     * drawing and the canvas is empty again.
     */
    @Test
    public void drawingIsTakenAfterThePauseAndTheLeftArrowUndoesIt() throws Exception {
        NewGestureActivity activity = Robolectric.buildActivity(NewGestureActivity.class).setup().get();
        pickType(activity, GestureActionType.OPEN_URL);
        ImageViewCanvas canvas = (ImageViewCanvas) patternViews(activity).get(0);

        draw(canvas, SMALL_L);
        settle(1600);
        assertProgress(activity, 1);
        assertTrue(canvas.getImage().isEmpty());

        // A dot, then the left arrow twice within the pause: the dot goes, the drawing comes back
        tap(canvas);
        tap(patternViews(activity).get(1));
        tap(patternViews(activity).get(1));
        settle(1600);
        assertProgress(activity, 0);
        assertEquals(1, canvas.getImage().size());
        // The canvas's displayed bitmap after the undo, which the two-pixel comparison below
        // reads.
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) canvas.getDrawable()).getBitmap();
        assertEquals(shown.getPixel(110, 50), shown.getPixel(50, 110));
    }

    /** An "L" that fits the new-gesture canvas. */
    private static final float[] SMALL_L = {20, 20, 20, 80, 20, 140, 80, 140, 140, 140};

    /**
     * Reads the progress of view 52, which counts the drawings accepted so far.
     */
    private static void assertProgress(Activity activity, int expected) {
        assertEquals(expected, ((android.widget.ProgressBar) activity.findViewById(52)).getProgress());
    }

    /**
     * Advancing with nothing drawn shows the empty-gesture message. Drawing a shape that is
     * already stored shows the duplicate message and does not advance the progress.
     */
    @Test
    public void emptyOrAlreadyStoredDrawingShowsItsMessage() {
        teach(app, GestureActionType.OPEN_URL, "example.org", SHAPE_L);
        NewGestureActivity activity = Robolectric.buildActivity(NewGestureActivity.class).setup().get();
        pickType(activity, GestureActionType.OPEN_URL);

        tap(patternViews(activity).get(2));
        assertEquals(text(R.string.msg_empty_gesture), latestMessage());

        drawAndNext(activity, SHAPE_L);
        assertEquals(text(R.string.msg_duplicate_gesture), latestMessage());
        assertProgress(activity, 0);
    }

    /**
     * Save checks one rule at a time, in this order: a type must be chosen, the value must not be
     * blank (a lone space counts as blank), the action must not exist yet, and there must be
     * enough drawings. One drawing gives the no-patterns message and stores no action.
     */
    @Test
    public void saveChecksTypeValueDuplicateAndFiveDrawingsInOrder() {
        teach(app, GestureActionType.OPEN_URL, "example.org", SHAPE_Z);
        NewGestureActivity activity = Robolectric.buildActivity(NewGestureActivity.class).setup().get();

        save(activity);
        assertEquals(text(R.string.msg_empty_type), latestMessage());

        pickType(activity, GestureActionType.OPEN_URL);
        valueEdit(activity).setText(" ");
        save(activity);
        assertEquals(text(R.string.msg_empty_value), latestMessage());

        valueEdit(activity).setText("example.org");
        save(activity);
        assertEquals(text(R.string.msg_duplicate_action), latestMessage());

        valueEdit(activity).setText("example.com");
        drawAndNext(activity, SHAPE_L);
        save(activity);
        assertEquals(text(R.string.msg_no_patterns), latestMessage());
        assertNull(new DatabaseManager(app).getAction(GestureActionType.OPEN_URL.getTypeId(), "example.com"));
    }

    /**
     * The file action's copied file is created first, so the test can check that removing the
     * gesture also deletes it.
     */
    @Test
    public void managerListsGesturesAndRemovesTheSelectedOneAfterConfirmation() throws Exception {
        File copied = new File(app.getFilesDir(), "report.pdf");
        copied.createNewFile();
        teach(app, GestureActionType.OPEN_FILE, "report.pdf_mimetype:application/pdf", SHAPE_L);
        teach(app, GestureActionType.OPEN_URL, "example.org", SHAPE_Z);
        GestureManagerActivity manager = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
        GesturesList list = find(manager.getWindow().getDecorView(), GesturesList.class);
        assertEquals(2, list.size());

        // Row 1 is the file action. Its value is shown without the "_mimetype:" part, and it has
        // an icon on the right.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(text(R.string.action_type_open_file), ((TextView) row.findViewById(R.id.txtActionType)).getText().toString());
        assertEquals("report.pdf", ((TextView) row.findViewById(R.id.txtActionValue)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.imgRight)).getDrawable() != null);

        // Select the row, tap the third child of view 30, and confirm. The list shrinks, the
        // copied file is deleted, the action row goes, and only the other gesture's pattern
        // remains.
        list.performItemClick(row, 1, 1);
        tap(((android.view.ViewGroup) manager.findViewById(30)).getChildAt(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);

        assertEquals(1, list.size());
        assertFalse(copied.exists());
        assertNull(new DatabaseManager(app).getActionByType(GestureActionType.OPEN_FILE.getTypeId()));
        assertEquals(1, new DatabaseManager(app).getAllPatterns().size());
    }

    /**
     * The first child of the menu bar opens the manager. In the manager, children 1 and 3 of view
     * 30 start the new-gesture and recognition screens, and back also returns to recognition.
     */
    @Test
    public void managerOpensFromTheSettingsIconAndItsButtonsNavigate() {
        UserSettings.setWelcomeShown(app);
        GesturesRecognitionActivity recognition =
                Robolectric.buildActivity(GesturesRecognitionActivity.class).setup().get();
        tap(find(recognition.getWindow().getDecorView(), RecognitionMenuBar.class).getChildAt(0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GestureManagerActivity.class.getName(), opened.getComponent().getClassName());

        GestureManagerActivity manager = Robolectric.buildActivity(GestureManagerActivity.class, opened).setup().get();
        tap(manager.findViewById(30).findViewById(1));
        assertEquals(NewGestureActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(manager.findViewById(30).findViewById(3));
        assertEquals(GesturesRecognitionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        manager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(GesturesRecognitionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
