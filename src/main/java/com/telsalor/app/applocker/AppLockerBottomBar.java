/*
 * Builds the strip at the foot of the app lock overlay: one transparent button, half the screen
 * wide and centered, whose label is painted by hand with a shared Paint. The Paint's text size is
 * grown until the label fills the button width or the bar height limit. Releasing the button hides
 * the overlay and goes to the home screen, and resize repeats the whole build against the current
 * display width.
 */
package com.telsalor.app.applocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.telsalor.app.R;

public class AppLockerBottomBar extends RelativeLayout {

	private Context context;

    private CancelButton cancelButton;
	
	/**
	 * Shared with CancelButton.drawImage; its text size is set once per build by initTextPaint.
	 */
	protected Paint textPaint;
	protected int height;
	protected int width;
	private String btnCancelTitle;
	
	public AppLockerBottomBar(Context context, int height) {
		super(context);
		this.context = context;
		this.height = height;
		btnCancelTitle = context.getResources().getString(R.string.btn_cancel);
		constructGui();
	}

	/**
	 * The height given to the constructor is kept; only the width, the button and the text size
	 * are recomputed.
	 */
	public void resize() {
		removeAllViews();
		constructGui();
		invalidate();
	}
	
	private void constructGui() {
		//initialize dimension measures
		width = context.getResources().getDisplayMetrics().widthPixels;
		// For example a 1080 px wide display gives a 540 px button.
		int btnWidth = width / 2;
		initTextPaint();
		
		//set padding and margins
		setPadding(0, 0, 0, 0);
		setBackgroundColor(Color.TRANSPARENT);

		//create buttons
		LayoutParams btnLayoutParams = new LayoutParams(btnWidth, height);
		btnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cancelButton = new CancelButton(context);
        cancelButton.setId(3);
        cancelButton.setHeight(height);
        cancelButton.setWidth(btnWidth);
        addView(cancelButton, btnLayoutParams);
	}
	
	private void initTextPaint() {
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);		
		textPaint.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
	    textPaint.setTextSize(1);
	    textPaint.setAntiAlias(true);

		int btnWidth = width / 2;
	    
		double maxWidthRatio = 0.9; //the text may take this share of the button width
		float maxHeightRatio = 0.4f; //and this share of the bar height
		String btnText = btnCancelTitle;
		double textWidth = 0;
		double textHeight = 0;
		float textSize = 1;
		// Grows the size by 0.1 from 1 and stops at the first size whose measured text reaches 90%
		// of the button width or 40% of the bar height, keeping that size; a 540 px button and a
		// 192 px bar stop once the text is 486 px wide or 76.8 px tall.
		do {
		    textPaint.setTextSize(textSize); 
		    textSize += 0.1;
		    textWidth = textPaint.measureText(btnText);
		    textHeight = (textPaint.descent() - textPaint.ascent());
		} while (textWidth < (btnWidth * maxWidthRatio) && textHeight < height * maxHeightRatio);
	}
	
	/* BUTTONS */
	
	private abstract class AbstractBarButton extends Button implements OnTouchListener {
		
		/**
		 * onDraw repaints the background only while bg_invalidation is set and then clears it;
		 * touch events set it together with pressed.
		 */
		protected boolean pressed = false;
		protected boolean bg_invalidation = false;
		protected Paint strokePaint;
		
		public AbstractBarButton(Context context) {
			super(context);
			setOnTouchListener(this);
			
			strokePaint = new Paint();
			strokePaint.setAntiAlias(true);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			
			bg_invalidation = true;
		}

		protected void drawBgNormal(Canvas canvas) {
			setBackgroundColor(Color.TRANSPARENT);
		}
		
		protected void drawBgPressed(Canvas canvas) {
			setBackgroundColor(Color.TRANSPARENT);
		}
		
		protected abstract void drawImage(Canvas canvas);
		
		protected abstract void doAction();
		
		/* TOUCH EVENTS */
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every release reaching this listener fires doAction, wherever the finger is lifted.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pressed = false;
				bg_invalidation = true;
				invalidate();
				
				doAction();
				
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = true;
				bg_invalidation = true;
				invalidate();
			} 
			
			//don't give any feedback to the view, let us redraw it 
			return true; 
		}
		
		/* DRAW EVENTS */
		
		@Override
		public void onDraw(Canvas c) {
			if (bg_invalidation) {
				if (pressed) {
					drawBgPressed(c);
				} else {
					drawBgNormal(c);
				}
				bg_invalidation = false;
			}
			
			drawImage(c);
		}
		
	}

	private class CancelButton extends AbstractBarButton {

		public CancelButton(Context context) {
			super(context);
			setPadding(0, 0, 0, 0);
		}
		
		@Override
		protected void drawImage(Canvas c) {
			String text = AppLockerBottomBar.this.btnCancelTitle;
			// Centers the label in a half-screen button: width 1080 and a 200 px label give x =
			// (540 - 200) / 2 = 170.
			float xPos = (float) (((width / 2) - textPaint.measureText(text)) / 2.0);
	        // ascent is negative, so this puts the glyphs' middle on the bar's middle: height 192,
	        // ascent -60 and descent 15 give y = 96 + 22.5 = 118.5.
	        float yPos = (float) (((height * 0.5) - ((textPaint.ascent() + textPaint.descent()) / 2.0))) ;
	        c.drawText(text, xPos, yPos, textPaint);
		}

		@Override
		protected void doAction() {
			AppLockerOverlayView.hide(true);
		}
	}
}
