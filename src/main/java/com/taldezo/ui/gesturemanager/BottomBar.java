/*
 * Builds a full-width bar of three equal text buttons and sends their taps to an
 * IBottomBarCallback: add on the left, back on the right and remove between them. constructGui
 * takes the bar height from UiUtils.menuBarHeight and gives each button a third of the screen
 * width in pixels. resize clears the bar and rebuilds it from the current display metrics. All
 * three buttons share one text Paint, whose size grows until the longest title nearly fills a
 * button, so every title is drawn at the same size. Each button tracks its own pressed state from
 * touch events and swaps its background on the next draw.
 */
package com.taldezo.ui.gesturemanager;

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
	private IBottomBarCallback callback;

	private Context context;

	private String btnAddTitle;
	private String btnRemoveTitle;
	private String btnBackTitle;

	private AddButton addButton;
	private BackButton backButton;
	private RemoveButton removeButton;
	/**
	 * Shared by all three inner buttons to draw their titles; replaced by initTextPaint on every
	 * constructGui.
	 */
	protected Paint textPaint;

	/**
	 * Set in constructGui, which the constructor already runs, so getPreferredHeight is valid
	 * right after construction.
	 */
	protected int height;
	protected int width;

	public int getPreferredHeight() {
		return height;
	}

	public int getPreferredWidth() {
		// The bar spans its parent; the width field holds the measured screen width used for
		// button sizing.
		return LayoutParams.MATCH_PARENT;
	}

	public interface IBottomBarCallback {
		public void addButtonCallback();

		public void removeButtonCallback();

		public void backButtonCallback();
	}

	/**
	 * The titles must be loaded before constructGui, because initTextPaint measures them to choose
	 * the text size.
	 */
	public BottomBar(Context context, IBottomBarCallback callback) {
		super(context);

		// init fields
		this.context = context;
		this.callback = callback;

		// init titles
		btnAddTitle = context.getResources().getString(R.string.btn_add);
		btnRemoveTitle = context.getResources().getString(R.string.btn_remove);
		btnBackTitle = context.getResources().getString(R.string.btn_back);

		constructGui();
	}

	/**
	 * removeAllViews comes first so the old buttons, which carry the same ids, are not left beside
	 * the rebuilt ones.
	 */
	public void resize() {
		removeAllViews();
		constructGui();
		invalidate();
	}

	private void constructGui() {
		// calculate sizes
		this.height = UiUtils.menuBarHeight(context);
		int buttonWidth;

		// get screen size
		width = context.getResources().getDisplayMetrics().widthPixels;
		// Integer division: a 1080 px screen gives 360 px buttons, while 1000 px gives 333 px and
		// leaves 1 px unused.
		buttonWidth = width / 3;

		initTextPaint();

		/**
		 * root layout settings
		 */
		setPadding(0, 0, 0, 0);

		LayoutParams btnAddLp = new LayoutParams(buttonWidth, height);
		btnAddLp.addRule(ALIGN_PARENT_LEFT); // LEFT
		addButton = new AddButton(context);
		// Ids 1 and 3 let the remove button's RIGHT_OF and LEFT_OF rules refer to these buttons,
		// so they must be set before those rules are built.
		addButton.setId(1);
		addButton.setHeight(height);
		addButton.setWidth(buttonWidth);
		addView(addButton, btnAddLp);

		LayoutParams btnBackLp = new LayoutParams(buttonWidth, height);
		btnBackLp.addRule(ALIGN_PARENT_RIGHT); // RIGHT
		backButton = new BackButton(context);
		backButton.setId(3);
		backButton.setHeight(height);
		backButton.setWidth(buttonWidth);
		addView(backButton, btnBackLp);

		LayoutParams btnRemoveLp = new LayoutParams(buttonWidth, height);
		btnRemoveLp.addRule(RIGHT_OF, addButton.getId()); // CENTER
		btnRemoveLp.addRule(LEFT_OF, backButton.getId());
		removeButton = new RemoveButton(context);
		removeButton.setHeight(height);
		removeButton.setWidth(buttonWidth);
		addView(removeButton, btnRemoveLp);

	}

	/**
	 * Starts at text size 1 and steps up by 0.1 until the longest title reaches either the width
	 * limit or the height limit.
	 */
	private void initTextPaint() {
		textPaint = new Paint();

		// set defaults
		textPaint.setColor(Color.rgb(149, 149, 149));
		float textSize = 1;
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(textSize);

		textPaint.setAntiAlias(true);

		// select the longest of the button titles
		int buttonSideSize = width / 3;
		// Compares character counts, not measured widths; because of <=, a tie goes to the later
		// title, so equal lengths pick the back title.
		String longestString = "";
		if (longestString.length() <= btnAddTitle.length())
			longestString = btnAddTitle;
		if (longestString.length() <= btnRemoveTitle.length())
			longestString = btnRemoveTitle;
		if (longestString.length() <= btnBackTitle.length())
			longestString = btnBackTitle;

		// grow text size until the text fills 9/10 of the button width or
		// 0.45 of the bar height
		while ((textPaint.measureText(longestString) < buttonSideSize * 0.9)
				&& (textPaint.descent() - textPaint.ascent() < height * 0.45f)) {
			textPaint.setTextSize(textSize);
			textSize += 0.1;
		}

	}

	private class AddButton extends AbstractBarButton {
		public AddButton(Context context) {
			super(context);
			setPadding(0, 0, 0, 0);
		}

		@Override
		protected void doAction() {
			// With a null callback a tap only redraws the button.
			if (callback != null)
				callback.addButtonCallback();
		}

		@Override
		protected void drawImage(Canvas canvas) {
			float x;
			float y;
			// draw text
			String text = btnAddTitle;
			float textWidth = textPaint.measureText(text);

			// calculate initial string coordinates
			x = (width / 3 - textWidth) / 2;
			y = (float) (height * 0.5 - (textPaint.ascent() + textPaint
					.descent()) / 2);
			canvas.drawText(text, x, y, textPaint);

		}
	}

	private class BackButton extends AbstractBarButton {
		public BackButton(Context context) {
			super(context);
			setPadding(0, 0, 0, 0);
		}

		@Override
		protected void doAction() {
			if (callback != null)
				callback.backButtonCallback();
		}

		@Override
		protected void drawImage(Canvas canvas) {
			float x;
			float y;
			// draw text
			String text = btnBackTitle;
			float textWidth = textPaint.measureText(text);

			// calculate initial string coordinates
			x = (width / 3 - textWidth) / 2;
			y = (float) (height * 0.5 - (textPaint.ascent() + textPaint
					.descent()) / 2);
			canvas.drawText(text, x, y, textPaint);
		}
	}

	private class RemoveButton extends AbstractBarButton {
		public RemoveButton(Context context) {
			super(context);
			setPadding(0, 0, 0, 0);
		}

		@Override
		protected void doAction() {
			if (callback != null)
				callback.removeButtonCallback();
		}

		@Override
		protected void drawImage(Canvas canvas) {
			float x;
			float y;
			// draw text
			float textWidth;
			String text = btnRemoveTitle;
			textWidth = textPaint.measureText(text);

			// calculate initial string coordinates
			x = (width / 3 - textWidth) / 2;
			y = (float) (height * 0.5 - (textPaint.ascent() + textPaint
					.descent()) / 2);
			canvas.drawText(text, x, y, textPaint);

		}
	}

	/**
	 * Handles touches and background switching for the bar buttons; subclasses supply only
	 * doAction and drawImage.
	 */
	private abstract class AbstractBarButton extends Button implements
			OnTouchListener {

		protected boolean pressed = false;

		/**
		 * True when onDraw must re-apply the background; it starts true so the first draw sets the
		 * normal background.
		 */
		protected boolean bg_invalidation = false;

		protected Paint paint;

		public AbstractBarButton(Context context) {
			super(context);
			this.setOnTouchListener(this);
			this.paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);

			bg_invalidation = true;
		}

		protected void drawBgNormal(Canvas canvas) {
			// Changes the view's background instead of painting on the canvas, which is why onDraw
			// applies it only when the flag is set rather than on every frame.
			setBackgroundResource(R.drawable.bottombarbackground);
		}

		protected void drawBgPressed(Canvas canvas) {
			setBackgroundColor(Color.rgb(212, 212, 212));
		}

		/**
		 * Switches the pressed state on touch down/up and fires the action on
		 * release.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Returning true for every action consumes the whole gesture, so Button's own click
			// handling never runs and taps reach the callback only through doAction on ACTION_UP.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pressed = false;
				bg_invalidation = true;
				invalidate();
				doAction();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				pressed = false;
				bg_invalidation = true;
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = true;
				bg_invalidation = true;
				invalidate();
			}
			return true;
		}

		/**
		 * super.onDraw is not called, so everything drawn on the canvas comes from drawImage.
		 */
		@Override
		public void onDraw(Canvas canvas) {
			// check for bg invalidation flag
			if (bg_invalidation) {
				if (pressed) {
					// draw background in PRESSED state
					drawBgPressed(canvas);
				} else {
					// draw background in NORMAL state
					drawBgNormal(canvas);
				}
				// reset bg invalidation flag
				bg_invalidation = false;
			}

			drawImage(canvas);

		}

		protected abstract void doAction();

		protected abstract void drawImage(Canvas canvas);

	}

}
