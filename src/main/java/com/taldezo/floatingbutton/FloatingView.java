/*
 * Floating panel of the floating button service: a menu bar along the top and a gesture canvas
 * filling the rest. The service drives it through enableCanvas and disableCanvas, and resize
 * rebuilds both children for a new size. The bar's buttons call back here to open the gesture
 * manager or hide the panel.
 */
package com.taldezo.floatingbutton;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.taldezo.ui.gesturemanager.GestureManagerActivity;
import com.taldezo.utils.UiUtils;
import com.telsalor.app.R;

public class FloatingView extends RelativeLayout implements FloatingViewMenu.IMenuBarCallback {
	private FloatingButtonService context;

	private FloatingRecognitionCanvas canvas;
	private FloatingViewMenu menubar;
	private Handler handler;
	
	public FloatingView(FloatingButtonService context, Handler handler, int width, int height) {
		super(context);
		this.context = context;
		this.handler = handler;
		
		constructGui(width, height);
	}
	
	private void constructGui(int width, int height) {
		setBackgroundResource(R.drawable.floatingviewbg);
		
		// add menu bar
		int barWidth = width;
		// The bar is 9% of the panel height but never under 40 density-scaled pixels; e.g. height
		// 600 at density 2 gives max(54, 80) = 80.
		int barHeight = (int) Math.max(height * 0.09, 40.0f * UiUtils.screenDensity(context));

		menubar = new FloatingViewMenu(context, this, barWidth, barHeight);
		// The canvas layout points at this id through its BELOW rule.
		menubar.setId(111);
		LayoutParams menuLp = new LayoutParams(barWidth, barHeight);
		menuLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		menuLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(menubar, menuLp);
		
		// add canvas
		int canvasWidth = width;
		// The canvas takes what the bar leaves, 520 in the example above.
		int canvasHeight = height - barHeight;
		LayoutParams canvasLp = new LayoutParams(canvasWidth, canvasHeight);
		canvasLp.addRule(RelativeLayout.BELOW, menubar.getId());
		canvasLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		canvasLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		String hint = getResources().getString(R.string.canvas_hint_draw_gesture);
		canvas = new FloatingRecognitionCanvas(context, canvasWidth, canvasHeight, Color.TRANSPARENT, Color.WHITE, Color.WHITE);
		canvas.setHint(hint, Color.WHITE, 84);
		canvas.setId(2);
		
		addView(canvas, canvasLp);
	}

    public void enableCanvas() {
    	if (canvas != null) {
	    	// Clears the previous strokes and redraws the hint before new input is accepted.
	    	canvas.clear();
	        canvas.drawHint();
			canvas.setEnabled(true);
    	}
    }

    public void disableCanvas() {
    	if (canvas != null) {
    		canvas.setEnabled(false);
    	}
    }
    
	public void resize(int width, int height) {
		// Old children are dropped first; otherwise the new bar and canvas would be added next to
		// the old ones.
		removeAllViews();
		constructGui(width, height);
		invalidate();
	}

	// FloatingViewMenu callbacks:
	@Override
	public void menuButtonCallback() {
    	// Starts the gesture manager only when it is not already on top; the panel hides either
    	// way.
    	if (!GestureManagerActivity.activityOnTop) {
    		Intent intent = new Intent(context, GestureManagerActivity.class);
			// NEW_TASK is required when starting an activity from a service context, and
			// CLEAR_TASK with it clears any existing task of that activity first.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
    	}
    	context.hideView();
	}

	@Override
	public void closeButtonCallback() {
		context.hideView();
	}
}
