/*
 * Builds a full-width bar with two equal half-width buttons, save on the left and back on the
 * right, that report releases to a callback the caller supplies. One shared text paint is sized
 * once at construction so the longer title fits its button. Each button draws its own centred
 * title with that paint, over a background that switches between a drawable and a flat grey while
 * pressed.
 */
package com.taldezo.ui.newgestureactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.taldezo.utils.UiUtils;
import com.telsalor.app.R;

public class BottomBar extends RelativeLayout {

	private Context context;
	
	private SaveButton saveButton;
	private BackButton backButton;
	
	private String btnSaveTitle;
	private String btnBackTitle;
	
	protected Paint textPaint;

	private IBottomBarCallback callback;
	
	protected int width;
	protected int height;
	
	public int getPreferredHeight() {
		return height;
	}
	
	public int getPreferredWidth() {
		// Returns the layout constant for matching the parent, not a measured pixel width.
		return LayoutParams.MATCH_PARENT ;
	}
	
	public BottomBar(Context context, IBottomBarCallback callback){
	
		super(context);
		this.context = context;

		this.callback = callback;

		constructGui(); 

	}
	
	/**
	 * Titles and the bar's width and height must be set before initTextPaint runs, because the
	 * size search measures the titles against them.
	 */
	private void constructGui() {

		btnSaveTitle = context.getResources().getString(R.string.btn_save);
		btnBackTitle = context.getResources().getString(R.string.btn_back);

		height = UiUtils.menuBarHeight(context);
		width = UiUtils.screenWidth(context);

		// Integer division: on a 1081 px screen each button gets 540 px and one pixel is left
		// over.
		int buttonWidth = width / 2;
		
		initTextPaint();
		
		//no padding
		setPadding(0, 0, 0, 0);
		
		LayoutParams btnSaveLp = new LayoutParams(buttonWidth, height);
		btnSaveLp.addRule(ALIGN_PARENT_LEFT);

		saveButton = new SaveButton(context);
		saveButton.setId(1);
		saveButton.setHeight(height);
		saveButton.setWidth(buttonWidth);
		
		addView(saveButton, btnSaveLp);
		
		LayoutParams btnBackLp = new LayoutParams(buttonWidth, height);
		btnBackLp.addRule(ALIGN_PARENT_RIGHT);

		backButton = new BackButton(context);
		backButton.setId(3);
		backButton.setHeight(height);
		backButton.setWidth(buttonWidth);
		
		addView(backButton, btnBackLp);
	}
	
	private void initTextPaint() {
		
		textPaint = new Paint();
		textPaint.setColor(Color.rgb(149, 149, 149));
		float i = 1;
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(i);
		textPaint.setAntiAlias(true);

		int btnWidth = width / 2;
		//select the longest text
		String maxLenName = "";
		// When the two titles have equal length, the back title is chosen.
		if (maxLenName.length() <= btnSaveTitle.length()){
			maxLenName = btnSaveTitle;
		}
		if (maxLenName.length() <= btnBackTitle.length()){
			maxLenName = btnBackTitle;
		}
		// grow the text size until the longest title fills the button
		while (textPaint.measureText(maxLenName) < btnWidth * 0.9
				&& textPaint.descent() - textPaint.ascent() < height * 0.45F) {
			// Size rises in 0.1 steps from 1. The loop stops once the longest title reaches 90% of
			// the button width or its line height reaches 45% of the bar height, for example 45 px
			// on a 100 px bar.
			textPaint.setTextSize(i);
			i+=0.1;
		}
	}
	

	private abstract class AbstractBarButton extends Button implements
			OnTouchListener {

		protected boolean pressed = false;
		/**
		 * Set whenever the pressed state changes, so the next onDraw swaps the background once
		 * instead of on every draw.
		 */
		protected boolean bg_invalidation = false;
		protected Paint p;

		public AbstractBarButton(Context context) {
			super(context);

			setOnTouchListener(this);

			p = new Paint();
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeJoin(Paint.Join.ROUND);

			bg_invalidation = true;
		}

		protected void drawBgNormal(Canvas canvas) {
			setBackgroundResource(R.drawable.bottombarbackground);
		}

		protected void drawBgPressed(Canvas canvas) {
			setBackgroundColor(Color.rgb(212, 212, 212));
		}

		@Override
		public boolean onTouch(View view, MotionEvent evnt) {
			// A release clears the pressed look before firing the action, and returning true keeps
			// the whole gesture for this button.
			if (evnt.getAction() == MotionEvent.ACTION_UP) {
				pressed = false;
				bg_invalidation = true;
				invalidate();
				doAction();
			}
			if (evnt.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = true;
				bg_invalidation = true;
				invalidate();
			}
			return true;
		}

		@Override
		public void onDraw(final Canvas canvas) {
			if (bg_invalidation) {
				if (pressed) {
					drawBgPressed(canvas);
				} else {
					drawBgNormal(canvas);
				}
				bg_invalidation = false;
			}
			drawImage(canvas);
		}

		protected abstract void doAction();

		protected abstract void drawImage(Canvas canvas);

	}
	
	private class SaveButton extends AbstractBarButton {

		public SaveButton(Context context) {
			super(context);
			
			setPadding(0,0,0,0);
		}

		@Override
		protected void doAction() {
			
			// With a null callback, a press only changes the button's look.
			if(callback!=null){
				callback.saveButtonCallback();
			}
		}

		@Override
		protected void drawImage(Canvas canvas) {

			String maxText = btnSaveTitle;
			
			float btnWidth = width / 2;


			// xPos centres the measured title within half the bar width. yPos centres the glyph
			// box, since ascent is negative: ascent -20 and descent 5 on a 100 px bar give 50 +
			// 7.5 = 57.5.
			float xPos = (btnWidth - textPaint.measureText(maxText)) / 2;
			float yPos = (float) ((height * 0.5) - ((textPaint.ascent() + textPaint.descent()) / 2));

			canvas.drawText(maxText, xPos, yPos, textPaint);
		}
	}

	private class BackButton extends AbstractBarButton {

		public BackButton(Context context) {
			super(context);
			
			setPadding(0,0,0,0);
		}

		@Override
		protected void doAction() {
			if (callback != null) {
				callback.backButtonCallback();
			}
		}

		@Override
		protected void drawImage(Canvas canvas) {

			String maxText = btnBackTitle;
			float btnWidth = width / 2;

			float xPos = (btnWidth - textPaint.measureText(maxText)) / 2;
			float yPos = (float) ((height * 0.5) - ((textPaint.ascent() + textPaint.descent()) / 2));

			canvas.drawText(maxText, xPos, yPos, textPaint);
		}
	}

	public interface IBottomBarCallback {

		void backButtonCallback();

		void saveButtonCallback();

	}
}
