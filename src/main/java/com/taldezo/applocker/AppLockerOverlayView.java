/*
 * Shows a full-screen, mostly opaque system window over a locked app. It contains a title row with
 * that app's icon and a locked label, a gesture canvas, and the bottom cancel bar. Static fields
 * (instance, context, handler, forPackage, isVisible) are shared with the service, the recognition
 * task and the canvas. show creates at most one overlay and records the package. hide removes the
 * overlay and can send the user home. enableCanvas, disableCanvas and toast post to the handler
 * stored during show, so they rely on show having run first. The recognition task calls them from
 * a background thread.
 */
package com.taldezo.applocker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalor.app.R;

@SuppressLint("ViewConstructor")
public class AppLockerOverlayView extends RelativeLayout {
    /**
     * The service reads this flag to choose between locking and unlocking. It turns true only
     * after addView succeeds and false in hide.
     */
    public static boolean isVisible = false;

    static AppLockerOverlayView instance;
    private AppLockerRecognitionCanvas canvas;
    private static WindowManager wm;
    static Context context;
    static Handler handler;

    /**
     * The package being guarded. The recognition task reads it to pick the unlock gesture, and
     * constructGui reads it to load the title icon.
     */
    public static String forPackage;


    public static void show(Context context, String forPackage, Handler handler) {
        // While an overlay exists, the whole call is ignored, including any new package or
        // handler.
        if (instance == null) {
            AppLockerOverlayView.context = context;
            AppLockerOverlayView.forPackage = forPackage;

            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            // A system window type, so the overlay is layered above ordinary app windows.
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            lp.format = PixelFormat.TRANSLUCENT;
            // No FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCHABLE is set, so the window takes focus and
            // all touches while it is shown.
            int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN;
            lp.flags = flags;

            // instance is set before addView, so a second show call made meanwhile is ignored; it is
            // cleared again when the window cannot be added.
            instance = new AppLockerOverlayView(context, handler);
            try {
                wm.addView(instance, lp);
            } catch (RuntimeException e) {
                instance = null;
                // The error is rethrown after the reset so the caller still sees it. isVisible
                // stays false in this case.
                throw e;
            }
            isVisible = true;
        }
    }

    ;



    public static void hide(boolean mandatory) {
        // The wm check means hide does nothing unless show has run at least once.
        if (instance != null && wm != null) {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(instance);
            // Clearing the instance lets the next show build a fresh overlay. Detaching the view
            // also shuts down the canvas scheduler.
            instance = null;
            isVisible = false;

            // The cancel button passes true. The service passes false when the device locks, so it
            // does not jump to home.
            if (mandatory) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startMain);
            }
        }
    }

    ;

    private AppLockerOverlayView(Context context, Handler handler) {
        super(context);
        // The handler is stored before constructGui runs. The static context read by constructGui
        // was already set by show.
        AppLockerOverlayView.handler = handler;
        constructGui();
    }

    ;

    private void constructGui() {
        setId(666);
        setBackgroundColor(Color.argb(230, 0, 0, 0));

        Configuration config = context.getResources().getConfiguration();
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int displayWidth;
        int displayHeight;

        // Picks the shorter side as the width in portrait and the longer side in landscape. For
        // example, 1080x2340 in portrait gives width 1080 and height 2340.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            displayWidth = Math.min(heightPixels, widthPixels);
            displayHeight = Math.max(heightPixels, widthPixels);
        } else {
            displayWidth = Math.max(heightPixels, widthPixels);
            displayHeight = Math.min(heightPixels, widthPixels);
        }

        int w = displayWidth, h = displayHeight;

        // The bar takes 10% of the height, which is 234 px for a height of 2340.
        int bar_height = (int) (h * 0.1);

        AppLockerBottomBar bottomBar = new AppLockerBottomBar(context, bar_height);
        // The canvas's ABOVE rule refers to this id, and the title row refers to the canvas id.
        // These ids must stay distinct within the layout.
        bottomBar.setId(0x15);

        LayoutParams bar_lp = new LayoutParams(w, bar_height);
        bar_lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomBar, bar_lp);

        // RecognitionCanvas for lock app
        int canvas_w = w;
        // The canvas takes 60% of the height and sits directly above the bar. The three zeros are
        // passed through as its color arguments.
        int canvas_h = (int) (h * 0.6);
        String canvas_hint = context.getResources().getString(R.string.canvas_hint_draw_gesture);

        canvas = new AppLockerRecognitionCanvas(context, this, canvas_w, canvas_h,
                0, 0, 0);
        canvas.setHint(canvas_hint, Color.WHITE, Gravity.BOTTOM);
        canvas.setId(0x29);
        LayoutParams canvas_lp = new LayoutParams(canvas_w, canvas_h);
        canvas_lp.addRule(ABOVE, bottomBar.getId());
        addView(canvas, canvas_lp);

        // The title row is 10% of the height, for example 234 px. The icon is a square of that
        // size, and the label text is 40% of it, about 94 px.
        int tittle_height = (int) (h * 0.1);
        LinearLayout lockedAppTittle = new LinearLayout(context);
        lockedAppTittle.setOrientation(LinearLayout.HORIZONTAL);

        // If the icon lookup fails, for example because the package cannot be found, the drawable
        // stays null and the icon view shows nothing.
        Drawable appIconDrawable = null;
        try {
            final PackageManager pm = context.getPackageManager();
            appIconDrawable = pm.getApplicationIcon(forPackage);
        } catch (Exception ignored) {}

        ImageView lockIcon = new ImageView(context);
        lockIcon.setId(25);
        lockIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lockIcon.setBackgroundDrawable(appIconDrawable);


        LinearLayout.LayoutParams lockIconLp = new LinearLayout.LayoutParams(tittle_height, tittle_height);
        lockedAppTittle.addView(lockIcon, lockIconLp);

        String lockedString = context.getResources().getString(R.string.lbl_locked);
        TextView lockedText = new TextView(context);
        lockedText.setId(26);
        lockedText.setSingleLine();
        lockedText.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        lockedText.setTextColor(Color.WHITE);
        lockedText.setGravity(Gravity.CENTER_VERTICAL);
        lockedText.setText(lockedString);
        lockedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tittle_height * 0.4f);


        LinearLayout.LayoutParams lockedTextLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, tittle_height);
        lockedTextLp.bottomMargin = tittle_height;
        lockedTextLp.leftMargin = (int) (tittle_height * 0.1);
        lockedAppTittle.addView(lockedText, lockedTextLp);

        LayoutParams linearLayoutAboveCanvas = new LayoutParams(LayoutParams.WRAP_CONTENT, tittle_height);
        linearLayoutAboveCanvas.addRule(CENTER_HORIZONTAL);
        linearLayoutAboveCanvas.addRule(ABOVE, canvas.getId());
        // A bottom margin equal to the row height leaves a gap of one title height between the
        // label and the canvas.
        linearLayoutAboveCanvas.bottomMargin = tittle_height;
        addView(lockedAppTittle, linearLayoutAboveCanvas);
    }

    ;

    /**
     * Called by the recognition task from its executor thread, so the view work is posted to the
     * handler. It clears the strokes, redraws the hint, and accepts input again.
     */
    public void enableCanvas() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                canvas.clear();
                canvas.drawHint();
                canvas.setEnabled(true);
            }
        });
    }

    ;

    /**
     * The recognition task waits until this posted change takes effect before it reads the image.
     */
    public void disableCanvas() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                canvas.setEnabled(false);
            }
        });
    }

    ;

    /**
     * The Toast is never shown on its own. Its view is placed at the center of the overlay and
     * removed after 800 ms. If no overlay exists, nothing is added, and the later removal is
     * skipped as well.
     */
    @SuppressLint("ShowToast")
    public static void toast(final String msg) {
        handler.post(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                final View toastView = toast.getView();
                LayoutParams toastLp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                toastLp1.addRule(CENTER_HORIZONTAL);
                toastLp1.addRule(CENTER_VERTICAL);
                if (instance != null) {
                    instance.addView(toastView, toastLp1);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (instance != null) {
                            instance.removeView(toastView);
                        }
                    }
                }, 800);
            }
        });
    }

    ;
}
