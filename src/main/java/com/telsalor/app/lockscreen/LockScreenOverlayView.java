/*
 * Shows a full-screen lock overlay through WindowManager and removes it again, keeping at most one
 * instance at a time in a static field. show stores the context, builds the instance and attaches
 * it. The constructor reads whether a lock-screen action is stored, and constructGui then adds the
 * background, clock, date, gesture canvas, PIN keypad, PIN field and fingerprint view. Those child
 * views live in static fields, so they survive hide, which detaches them, and the next instance
 * reuses them until clearCache drops them. Other lockscreen classes reach this shared state
 * through the package-visible static fields and the static hide and toast methods.
 */
package com.telsalor.app.lockscreen;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsalor.app.R;
import com.telsalor.app.core.GestureAction;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.data.DatabaseManager;
import com.telsalor.app.settings.UserSettings;
import com.telsalor.app.utils.UiUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;

/**
 * The actual lockscreen view
 */
public class LockScreenOverlayView extends RelativeLayout {
    /**
     * Name of the picked wallpaper picture inside the app's files directory.
     */
    public static final String WALLPAPER_FILE = "TELSALOR_WALLPAPER";

    /**
     * Set by show and cleared by hide, and both use it as their guard against double attach or
     * detach.
     */
    private static LockScreenOverlayView instance = null;
    private static boolean isVisible = false;
    private static WindowManager wm;
    /**
     * This must be assigned before the constructor runs, because super(context) and every builder
     * read this static field; show assigns it first.
     */
    public static Context context;

    // Optimization: cache those heavy objects
    private static CustomDigitalClock clock;
    private static ImageView bgImage;
    // The system wallpaper's bitmap belongs to WallpaperManager, only the picked picture is recycled
    private static boolean bgImageIsSystemWallpaper;
    private static TextView dateText;
    static FingerLock finger;
    static EnterPinView enterPinView;
    static NumKeysView pinKeysView;
    /**
     * Value of the stored lock-screen action, which EnterPinView compares typed digits against.
     */
    static String pin = "";
    static LockScreenRecognitionCanvas canvas;
    /**
     * True when a lock-screen action is stored; then the PIN field is shown and the fingerprint
     * hidden, otherwise the reverse.
     */
    private boolean gestureLocked = false;

    public static boolean getVisible() {
        return isVisible;
    }

    public static void setVisible(boolean val) {
        isVisible = val;
    }

    private LockScreenOverlayView() {
        super(context);

        // Check if we should lock using gesture or pin
        DatabaseManager dbMan = new DatabaseManager(context);
        GestureAction action = dbMan.getActionByType(GestureActionType.LOCK_SCREEN.getTypeId());
        // Without a stored action, gestureLocked stays false and the fingerprint view becomes the
        // way to unlock.
        if (action != null) {
            gestureLocked = true;
            pin = action.getValue();
        }

        constructGui();
    }

    private void setBgImage() {
        // Set as the same wallpaper
        if (bgImage == null) {
            // A newly created view holds no picture, so marking the wallpaper dirty forces the
            // load below.
            UserSettings.setWallpaperDirty(context, true);

            bgImage = new ImageView(context);
            bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            LayoutParams imageParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            );

            bgImage.setLayoutParams(imageParams);
        }

        if (UserSettings.getWallpaperSet(context)) {
            // A clean flag means the cached view still shows the current picture, so nothing is
            // reloaded.
            if (UserSettings.getWallpaperDirty(context)) {
                UserSettings.setWallpaperDirty(context, false);

                // Unload the old wallpaper
                if (bgImage.getDrawable() != null) {
                    if (!bgImageIsSystemWallpaper)
                        ((BitmapDrawable) bgImage.getDrawable()).getBitmap().recycle();
                    bgImage.setImageDrawable(null);
                    System.gc();
                }

                // Load the new one
                File file = new File(context.getFilesDir() + "/" + WALLPAPER_FILE);
                // Picasso crops before it rotates, so a sideways picture is cropped to the screen's
                // sides swapped.
                int orientation = UserSettings.getBgOrientation(context);
                // On a 1080 by 1920 screen with orientation 90, the picture is resized and cropped
                // to 1920 by 1080, and the rotation then turns it into 1080 by 1920.
                boolean sideways = orientation == 90 || orientation == 270;
                // With no memory cache and RGB_565 at two bytes a pixel, the full-screen picture
                // stays small and out of Picasso's cache; the load completes asynchronously, after
                // the view is already added.
                Picasso.with(context)
                        .load(file)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .resize(sideways ? UiUtils.screenHeight(context) : UiUtils.screenWidth(context),
                                sideways ? UiUtils.screenWidth(context) : UiUtils.screenHeight(context))
                        .centerCrop()
                        .rotate(orientation)
                        .into(bgImage);
                bgImageIsSystemWallpaper = false;
            }

        } else {
            // Set system wallpaper
            Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
            // A null drawable leaves whatever the view showed before.
            if (drawable != null) bgImage.setImageDrawable(drawable);
            bgImageIsSystemWallpaper = true;
        }

        // Added first, so every later child draws on top of the background.
        addView(bgImage);
    }

    private void setClockView() {
        if (clock == null) {
            // The clock row takes 20% of screen height, with text at 65% of that; a 1920 px screen
            // gives a 384 px row and 249 px text.
            int clockHeight = (int) (UiUtils.screenHeight(context) * 0.2);

            clock = new CustomDigitalClock(context);
            // The date view's BELOW rule refers to this id.
            clock.setId(1);
            clock.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
            clock.setTextColor(Color.WHITE);
            clock.setShadowLayer(2, 1, 1, Color.BLACK);
            clock.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            clock.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (clockHeight * 0.65f));

            LayoutParams clockParams = new LayoutParams(LayoutParams.MATCH_PARENT, clockHeight);
            // The top margin keeps the clock below the status bar.
            clockParams.topMargin = UiUtils.getStatusBarHeight(context);
            clockParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            clock.setLayoutParams(clockParams);
        }

        addView(clock);
    }

    private void setDateView() {
        if (dateText == null) {
            // The date row is 5% of screen height with text at half of that, so a 1920 px screen
            // gives a 96 px row and 48 px text.
            int dateHeight = (int) (UiUtils.screenHeight(context) * 0.05);

            dateText = new TextView(context);
            dateText.setId(2);
            dateText.setTextColor(Color.WHITE);
            dateText.setGravity(Gravity.CENTER_HORIZONTAL);
            dateText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (dateHeight * 0.5f));
            dateText.setShadowLayer(2, 1, 1, Color.BLACK);

            // The date is formatted only once here, so show calls updateDate each time to refresh
            // a cached view that may date from an earlier day.
            String dateString = DateUtils.formatDateTime(context, Calendar.getInstance().getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_WEEKDAY);
            dateText.setText(dateString);

            RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dateHeight);
            // The clock must already exist, which is why setClockView runs first.
            dateParams.addRule(RelativeLayout.BELOW, clock.getId());
            dateParams.addRule(RelativeLayout.CENTER_VERTICAL);

            dateText.setLayoutParams(dateParams);
        }

        addView(dateText);
    }

    private void setCanvasView() {
        if (canvas == null) {
            // Full width and 55% of screen height, placed under the date.
            int canvasHeight = (int) (UiUtils.screenHeight(context) * 0.55);
            int canvasWidth = UiUtils.screenWidth(context);
            LayoutParams canvasParams = new LayoutParams(canvasWidth, canvasHeight);
            canvasParams.addRule(RelativeLayout.BELOW, dateText.getId());

            String hint = context.getResources().getString(R.string.canvas_hint_draw_gesture);

            canvas = new LockScreenRecognitionCanvas(context, canvasWidth, canvasHeight, Color.TRANSPARENT, Color.WHITE, Color.WHITE);
            canvas.setHint(hint, Color.WHITE, 88);
            canvas.setId(4);

            canvas.setLayoutParams(canvasParams);
        } else {
            // A reused canvas drops the last stroke and shows its hint again.
            canvas.clear();
            canvas.drawHint();
        }
        // The canvas always starts visible, undoing any PIN mode left from the previous showing.
        canvas.setVisibility(View.VISIBLE);

        addView(canvas);
    }

    /**
     * Does nothing until the date view has been built.
     */
    public static void updateDate() {
        if (dateText != null) {
            String dateString = DateUtils.formatDateTime(context, Calendar.getInstance().getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_WEEKDAY);

            dateText.setText(dateString);
        }
    }

    private void setPinKeysView() {
        // Create the keys
        if (pinKeysView == null) {
            int pinKeysWidth = UiUtils.screenWidth(context);
            // Full width, half the screen tall, 5% below the date: the same band the canvas
            // covers, so only one of them is visible at a time.
            int pinKeysHeight = (int) (UiUtils.screenHeight(context) * 0.5);
            int topMargin = (int) (UiUtils.screenHeight(context) * 0.05);

            LayoutParams pinKeysParams = new LayoutParams(pinKeysWidth, pinKeysHeight);
            pinKeysParams.addRule(RelativeLayout.BELOW, dateText.getId());
            pinKeysParams.topMargin = topMargin;

            pinKeysView = new NumKeysView(context, pinKeysWidth, pinKeysHeight);
            pinKeysView.setLayoutParams(pinKeysParams);
        }
        // Hidden until the PIN field is tapped.
        pinKeysView.setVisibility(View.GONE);

        addView(pinKeysView);
    }

    private void setEnterPinView() {
        if (enterPinView == null) {
            // The PIN field is 7% of screen height and half its width, lifted 8% of the height off
            // the bottom.
            int enterPinHeight = (int) (UiUtils.screenHeight(context) * 0.07);//TODO -constants
            int enterPinWidth = (int) (UiUtils.screenWidth(context) * 0.5);
            int bottomMargin = (int) (UiUtils.screenHeight(context) * 0.08);

            enterPinView = new EnterPinView(LockScreenOverlayView.context, enterPinWidth, enterPinHeight);
            RelativeLayout.LayoutParams pinParams = new RelativeLayout.LayoutParams(enterPinWidth, enterPinHeight);
            pinParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pinParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pinParams.bottomMargin = bottomMargin;

            enterPinView.setLayoutParams(pinParams);
        } else {
            // A reused field is put back into its unmasked hint state, the same as the
            // gesture-mode branch of its click handler.
            enterPinView.setInputType(InputType.TYPE_CLASS_TEXT);
            enterPinView.setTransformationMethod(null);
            enterPinView.setText(context.getResources().getString(R.string.lockscreen_enter_pin));
        }

        // Only one unlock route is offered: the PIN field when an action is stored, the
        // fingerprint otherwise.
        enterPinView.setVisibility(gestureLocked ? View.VISIBLE : View.GONE);

        addView(enterPinView);
    }

    private void setFingerView() {
        if (finger == null) {
            int fingerHeight = (int) (UiUtils.screenHeight(context) * 0.13);//TODO -constants
            // The width is 90% of the height, so a 1920 px screen gives 249 by 224 px.
            int fingerWidth = (int) (fingerHeight * 0.9);
            finger = new FingerLock(context, fingerWidth, fingerHeight);
            finger.setId(3);
            RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(fingerWidth, fingerHeight);
            fingerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The canvas must already exist, so setCanvasView runs before this.
            fingerParams.addRule(RelativeLayout.BELOW, canvas.getId());

            finger.setLayoutParams(fingerParams);
        }

        finger.setVisibility(gestureLocked ? View.GONE : View.VISIBLE);

        addView(finger);
    }

    /**
     * The order matters twice: each BELOW rule needs the view it refers to already built, and
     * addView order sets drawing order, with the background lowest.
     */
    private void constructGui() {
        setId(1666);

        setBgImage();
        setClockView();
        setDateView();
        setCanvasView();
        setPinKeysView();
        setEnterPinView();
        setFingerView();
    }

    /**
     * Shows msg over the overlay for 800 ms, at the PIN field's bottom margin when isPin is true
     * and in the screen centre otherwise; the work is posted to the main looper.
     */
    public static void toast(final String msg, final boolean isPin) {
        if (instance == null) return;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                final TextView toastView = new TextView(LockScreenOverlayView.context);
                toastView.setText(msg);
                toastView.setTextColor(Color.WHITE);
                // Black at alpha 170 of 255, about two-thirds opaque.
                toastView.setBackgroundColor(Color.argb(170, 0, 0, 0));
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(CENTER_HORIZONTAL);
                if (isPin) {
                    params.addRule(ALIGN_PARENT_BOTTOM);
                    params.bottomMargin = (int) (UiUtils.screenHeight(LockScreenOverlayView.context) * 0.08);
                } else {
                    params.addRule(CENTER_VERTICAL);
                }

                // The instance is checked again inside each posted runnable, because hide may have
                // run since the toast was requested.
                if (instance != null) instance.addView(toastView, params);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (instance != null) instance.removeView(toastView);
                    }
                }, 800);
            }
        });
    }

    /**
     * Returns at once while an overlay is already shown.
     */
    public static void show(Context context) {
        if (instance != null) return;
        LockScreenOverlayView.context = context;

        wm = (WindowManager) LockScreenOverlayView.context.getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // From Android O on, TYPE_APPLICATION_OVERLAY replaces TYPE_SYSTEM_ALERT for app overlay
        // windows.
        params.type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.TRANSLUCENT;
        // These flags let the window cover the whole screen, including the status bar area, and
        // show above the keyguard.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        instance = new LockScreenOverlayView();
        updateDate();

        wm.addView(instance, params);

        setVisible(true);
    }

    /**
     * Returns at once if no overlay is attached.
     */
    public static void hide() {
        if (instance == null || wm == null) return;
        setVisible(false);

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(instance);

        // The cached children are detached after the window goes, so the next instance can add
        // them; a view that still has a parent cannot be added to another.
        instance.removeCachedViews();
        instance = null;
        System.gc();
    }

    // Detach the cached views so they can be added to the next instance
    private void removeCachedViews() {
        if (bgImage != null && bgImage.getParent() != null) instance.removeView(bgImage);
        if (clock != null && clock.getParent() != null) instance.removeView(clock);
        if (dateText != null && dateText.getParent() != null) instance.removeView(dateText);
        if (canvas != null && canvas.getParent() != null) instance.removeView(canvas);
        if (pinKeysView != null && pinKeysView.getParent() != null) instance.removeView(pinKeysView);
        if (enterPinView != null && enterPinView.getParent() != null) instance.removeView(enterPinView);
        if (finger != null && finger.getParent() != null) instance.removeView(finger);
    }

    /**
     * Drops every cached view, so the next show rebuilds them all, and the new background view
     * reloads the picked picture.
     */
    public static void clearCache() {
        bgImage = null;
        clock = null;
        dateText = null;
        canvas = null;
        pinKeysView = null;
        enterPinView = null;
        finger = null;
    }
}
