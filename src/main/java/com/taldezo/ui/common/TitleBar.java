/*
 * A title bar as wide as the screen and as tall as the menu bar. It draws its title text itself in
 * onDraw and holds a square menu button on the right that opens a new PopupDialog. The text size
 * is chosen once in the constructor by measureText, which needs the title and bar size set first.
 */
package com.taldezo.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldezo.utils.UiUtils;
import com.telsalor.app.R;

public class TitleBar extends RelativeLayout {
	
	protected int bar_height;
	protected int bar_width;
	protected String titleText;
	protected Paint textPaint;
	protected float textSize;
	protected Activity context;
	
	
	public int getPreferedHeight() {
		return bar_height;
	}
	
	public int getPreferedWidth() {
		return LayoutParams.MATCH_PARENT;
	}

	
	public TitleBar(Activity context, String title) {
		super(context);
		titleText = title;
		setPadding(0, 0, 0, 0);
		// The width comes from the screen size rather than from layout measurement, and onDraw
		// centres the title against it.
		bar_width = UiUtils.screenWidth(context);
		bar_height = UiUtils.menuBarHeight(context);
		this.context = context;
		
		setBackgroundResource(R.drawable.titlebarbackground);
		measureText();
		
		MenuButton btnMenu = new MenuButton(context);
		btnMenu.setMinimumWidth(bar_height);
		btnMenu.setMaxWidth(bar_height);
		btnMenu.setMinimumHeight(bar_height);
		btnMenu.setMaxHeight(bar_height);
		// The button is a square, bar_height on each side.
		LayoutParams menuLp = new LayoutParams(bar_height, bar_height);
		menuLp.addRule(ALIGN_PARENT_RIGHT);
		this.addView(btnMenu, menuLp);
	}
	
	
	private void measureText() {
		textPaint = new Paint();
		textPaint.setColor(UiUtils.TITLE_BAR_TEXT_COLOR);
		textSize = 1;  //initial size to start calculations with
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		
		float title_width = bar_width * 0.8f;
		float title_height = bar_height * 0.5f;
		// Grows the size by 0.1 until the title reaches 80% of the bar width or half its height.
		// The paint keeps the last size tested, while textSize ends 0.1 above it.
		while ((textPaint.measureText(titleText) < title_width) && (textPaint.descent() - textPaint.ascent() < title_height)){
			textPaint.setTextSize(textSize);
			textSize = (float)(textSize + 0.1); 
		}		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {		
        int xPos = (int)((bar_width - textPaint.measureText(titleText))/2f);
        // ascent is negative, so subtracting half of ascent plus descent centres the text
        // vertically, and 2% of the height then shifts it down. Example: height 100, ascent -40,
        // descent 10 gives 50 + 15 + 2 = 67.
        int yPos = (int)(bar_height * 0.5 - (textPaint.ascent()+textPaint.descent()) / 2f + (bar_height*0.02));
        canvas.drawText(titleText, xPos, yPos, textPaint);
	}

	
	private class MenuButton extends ImageView implements OnTouchListener {

		public MenuButton(Context context) {
			super(context);			
			setOnTouchListener(this);
			setScaleType(ScaleType.CENTER_INSIDE);
			setBackgroundResource(R.drawable.menu);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Opens on the first touch rather than on release, creating a new dialog each time.
			// Returning true consumes the rest of the gesture.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				doAction();			
			}
			return true;
		}
		
		protected void doAction() {
			PopupDialog pd = new PopupDialog(context);
			pd.show();
		}
	}
}
