/*
 * Draws a full-width title bar with the title centered on a background drawable and a square menu
 * button at the right edge. The constructor takes the size from the screen width and the menu bar
 * height, fits the text size to it and adds the button, whose touch opens a PopupDialog.
 */
package com.telsalor.app.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsalor.app.R;
import com.telsalor.app.utils.UiUtils;

public class TitleBar extends RelativeLayout {

	
	protected float textSize;
	protected Paint textPaint;
	protected String titleText;
	protected int bar_width;
	protected int bar_height;
	protected Activity context;

	
	public int getPreferedWidth(){
		// MATCH_PARENT is a layout flag, not a pixel width, so callers use it as a layout
		// parameter.
		return LayoutParams.MATCH_PARENT;
	}
	
	public int getPreferedHeight(){
		return bar_height;
	}
	
	public TitleBar(Activity context, String title){
		super(context);
		titleText = title;
		this.setPadding(0, 0, 0, 0);
		bar_width = UiUtils.screenWidth(context);
		bar_height = UiUtils.menuBarHeight(context);		
		this.context = context;
		
		this.setBackgroundResource(R.drawable.titlebarbackground);
				
		measureText();
		
		MenuButton button = new MenuButton(context);
		// Makes the button a square whose sides equal the bar height.
		button.setMinimumWidth(bar_height);
		button.setMaxWidth(bar_height);
		button.setMinimumHeight(bar_height);
		button.setMaxHeight(bar_height);
		LayoutParams menuButtonLayout = new LayoutParams(
				bar_height,
				bar_height
				);
		menuButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(button, menuButtonLayout);
	}
	
	private class MenuButton extends ImageView implements OnTouchListener{

		public MenuButton(Context context) {
			super(context);
			this.setOnTouchListener(this);
			this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.setBackgroundResource(R.drawable.menu);
		}
		
		protected void doAction(){	
			new PopupDialog(context).show();
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventType = event.getAction();
			// Acts on touch down rather than on release, and each press creates a new dialog.
			if(eventType == MotionEvent.ACTION_DOWN){				
				doAction();
			}
			// Returns true for every event, so the button consumes the whole gesture.
			return true;
		}		
	}
	
	private void measureText(){
		textPaint = new Paint();
		textPaint.setColor(UiUtils.TITLE_BAR_TEXT_COLOR);
		textSize = 1.0f;		
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		float maxTextWidth = bar_width * 0.8f;
		float maxTextHeight = bar_height * 0.5f;
		float curTextHeight = 0.0f;
		float curTextWidth = 0.0f;
		// Grows the size by 0.1 from 1 until the text reaches 80% of the bar width or half its
		// height. The paint is set before textSize is raised, so the paint holds the size just
		// measured, and onDraw uses the paint.
		while(true){
			curTextWidth = textPaint.measureText(titleText);
			curTextHeight = textPaint.descent() - textPaint.ascent();
			if(curTextWidth >= maxTextWidth || curTextHeight >= maxTextHeight)
				break;
			textPaint.setTextSize(textSize);
			textSize += 0.1;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		int textXpos = (int) ((bar_width - textPaint.measureText(titleText)) / 2);
		// Centers the glyph box on the bar's middle; ascent is negative. With height 100, ascent
		// -30 and descent 8, the baseline is 50 + 11 + 2 = 63, where the last 2 is a 2% downward
		// nudge.
		int textYpos = (int)(bar_height * 0.5 - (textPaint.ascent() + textPaint.descent()) / 2 + bar_height * 0.02);
		canvas.drawText(titleText, textXpos, textYpos, textPaint);
	}
	
}
