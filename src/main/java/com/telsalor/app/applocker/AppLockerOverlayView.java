/*
 * Shows a nearly opaque full-screen window over a locked app and asks for the unlock gesture. The
 * window lives in static fields: show creates and attaches the single instance, hide detaches it,
 * and show does nothing while one is attached. The layout stacks a bottom bar at 10% of the screen
 * height, a gesture canvas at 60% above it, and an icon-and-label row above the canvas. The
 * service and the recognition task read forPackage and isVisible, and canvas and toast changes are
 * posted to the handler passed to show so they run on that handler's thread.
 */
package com.telsalor.app.applocker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsalor.app.R;

public class AppLockerOverlayView extends RelativeLayout {
	
	/**
	 * Set by show; hide and toast use it, so they depend on a prior show.
	 */
	private static Context context;
	private static WindowManager wm;
	private static AppLockerOverlayView instance;
	private static Handler handler;

	/**
	 * Assigned before the constructor runs because constructGui reads it to load the app icon.
	 */
	public static String forPackage;
	public static boolean isVisible = false;
	
	private AppLockerRecognitionCanvas canvas;
	
	private AppLockerOverlayView(Context context, Handler handler) {
		super(context);
        this.handler = handler;
		constructGui();
	}
	
	private void constructGui() {
		setId(1666);
		setBackgroundColor(Color.argb(230, 0, 0 ,0));

		//calculate width, height and recognition canvas size
		int h = context.getResources().getDisplayMetrics().heightPixels;
		int w = context.getResources().getDisplayMetrics().widthPixels;
		int width = 0;
		int height = 0;
		// Portrait takes the shorter side as width, landscape the longer: a 1080 x 1920 display
		// gives width 1080 and height 1920 upright, 1920 and 1080 turned.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //portrait
			width = Math.min(h, w);
			height = Math.max(h, w);
		} else { //landscape
			width = Math.max(h, w);
			height = Math.min(h, w);
		}
		
		//create bottom bar
		int barHeight = (int)(height * 0.10);
		AppLockerBottomBar bottomBar = new AppLockerBottomBar(context, barHeight);
		// The id lets the canvas's ABOVE rule below refer to this bar.
		bottomBar.setId(21);

		LayoutParams layoutParams = new LayoutParams(width, barHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(bottomBar, layoutParams);

		//create recognition canvas
		int canvasHeight = (int)(height * 0.6);
		String hint = context.getResources().getString(R.string.canvas_hint_draw_gesture);
		canvas = new AppLockerRecognitionCanvas(context, this, width, canvasHeight, 0, 0, 0);
		canvas.setHint(hint, Color.WHITE, 80);
		canvas.setId(41);

		layoutParams = new LayoutParams(width, canvasHeight);
		layoutParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());
		addView(canvas, layoutParams);

		//create texts container
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.HORIZONTAL);

		//create icon image view and add it to the layout
		Drawable appIcon = null;
		// A missing package leaves appIcon null, so the icon view shows nothing.
		try {
			PackageManager pm = context.getPackageManager();
			appIcon = pm.getApplicationIcon(forPackage);
		} catch (Exception e) { }
		ImageView iconImageView = new ImageView(context);
		iconImageView.setId(25);
		iconImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconImageView.setImageDrawable(appIcon);

		// The icon is a square half the bar height, 96 px for a 192 px bar.
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(barHeight / 2, barHeight / 2);
		rowParams.gravity = Gravity.CENTER_VERTICAL;
		texts.addView(iconImageView, rowParams);
		
		String txt_locked = context.getResources().getString(R.string.lbl_locked);
		TextView tv = new TextView(context);
		tv.setId(26);
		tv.setSingleLine();
		tv.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(txt_locked);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, barHeight * 0.4f);

		rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
		rowParams.bottomMargin = barHeight;
		rowParams.leftMargin = (int)(barHeight * 0.25);
		texts.addView(tv, rowParams);
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ABOVE, canvas.getId());
		// Places the row one bar height above the canvas's top edge.
		layoutParams.bottomMargin = barHeight;
		addView(texts, layoutParams);
	}
	
	public static void show(Context context, String packageName, Handler handler) {
		// A call while an overlay is attached changes nothing, not even forPackage.
		if (instance != null) return;
		
		AppLockerOverlayView.context = context;
		AppLockerOverlayView.forPackage = packageName;
		
		//initialize window manager
		wm = (WindowManager)(AppLockerOverlayView.context.getSystemService(Context.WINDOW_SERVICE));
		
		//set the layout parameters
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Both window types draw over other apps and need the draw-over-other-apps permission.
		params.type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		params.format = PixelFormat.OPAQUE;
		// Without FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCHABLE the window takes focus and every touch,
		// so the app behind can't be used while it is shown.
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		//create a temp view to be added as overlay
		instance = new AppLockerOverlayView(AppLockerOverlayView.context, handler);

		//show it
		wm.addView(instance, params);
		isVisible = true;
	}
	
	public static void hide(boolean goHome) {

		// Does nothing when no overlay is attached; the window manager is fetched again from the
		// context stored by show.
		if (instance != null && wm != null) {
			wm = (WindowManager)(context.getSystemService(Context.WINDOW_SERVICE));
			wm.removeView(instance);
			instance = null;
			isVisible = false;
			
			// Launching the home screen leaves the locked app in the background; the service
			// passes false when it only needs the window gone.
			if (goHome) {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(home);
			}
		}

	}

	/**
	 * Called from the recognition task's executor thread, so the view changes are posted; enabling
	 * also wipes the previous drawing and redraws the hint.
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

	public void disableCanvas() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				canvas.setEnabled(false);
			}
		});
	}

    public static void toast(final String msg) {

        // The message is shown inside the overlay itself and removed after 800 ms; a null handler
        // here throws.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final TextView toastView = new TextView(context);
                toastView.setText(msg);
                toastView.setTextColor(Color.WHITE);
                toastView.setBackgroundColor(Color.argb(170, 0, 0, 0));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);

                if (instance != null) {
                    instance.addView(toastView, lp);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the overlay was hidden, nothing is removed; if a new one was shown
                        // meanwhile, removeView finds no such child and leaves it unchanged.
                        if (instance != null)
                            instance.removeView(toastView);
                    }
                }, 800);
            }
        });
    }

}
