/*
 * Builds a bar of three equal-width buttons (add on the left, remove in the middle, back on the
 * right) for the bottom of a screen, and reports taps to an IBottomBarCallback. constructGui reads
 * the bar height from UiUtils and the display width, sizes one shared text paint so the longest
 * title fits, then lays out the buttons. The inner button classes read the outer width, height,
 * textPaint and titles when they draw. A button switches its background between normal and pressed
 * as touches come in, and calls its callback method on release. resize rebuilds every child from
 * the current display metrics.
 */
package com.telsalor.app.ui.gesturemanager;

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
import com.telsalor.app.utils.UiUtils;

/**
 * Bottom bar with add, remove and back buttons to be added to the layout
 */
public class BottomBar extends RelativeLayout {
	/**
	 * Each method is called when the matching button gets ACTION_UP, and only if a non-null
	 * callback was given to the constructor.
	 */
	public interface IBottomBarCallback {
		void addButtonCallback();

		void removeButtonCallback();

		void backButtonCallback();
	};

	/**
	 * Full display width in pixels; each button gets a third of it.
	 */
	protected int width;
	protected int height;
	/**
	 * One paint shared by all three buttons; constructGui creates it again on each build.
	 */
	protected Paint textPaint;

	private String btnAddTitle;
	private String btnRemoveTitle;
	private String btnBackTitle;

	private Context context;
	private IBottomBarCallback callback;

	private AddButton addButton;
	private RemoveButton removeButton;
	private BackButton backButton;

	public BottomBar(Context context, IBottomBarCallback callback) {
		super(context);
		
		this.context = context;
		this.callback = callback;

		// Titles are read once here, so resize keeps the same strings.
		btnAddTitle = context.getResources().getString(R.string.btn_add);
		btnRemoveTitle = context.getResources().getString(R.string.btn_remove);
		btnBackTitle = context.getResources().getString(R.string.btn_back);

		constructGui();
	}

	/**
	 * Drops the old buttons and builds new ones from the current display width, then requests a
	 * redraw.
	 */
	public void resize() {
		removeAllViews();
		constructGui();
		invalidate();
	}

	private void constructGui() {
		// height and width must be set before initTextPaint, because its fitting loop reads both.
		height = UiUtils.menuBarHeight(context);
		width = context.getResources().getDisplayMetrics().widthPixels;

		// Integer division: width 1080 gives 360 per button, and width 1081 also gives 360,
		// leaving 1 pixel unused.
		int buttonWidth = width / 3;
		initTextPaint();

		setPadding(0, 0, 0, 0);

		// ========== Add Button ==========
		LayoutParams addButtonLayout = new LayoutParams(buttonWidth, height);
		addButtonLayout.addRule(ALIGN_PARENT_LEFT);
		addButton = new AddButton(context);
		// Ids 1 and 3 let the remove button be placed with RIGHT_OF and LEFT_OF; no rule refers to
		// the remove button, so it gets no id.
		addButton.setId(1);
		addButton.setHeight(height);
		addButton.setWidth(buttonWidth);
		addView(addButton, addButtonLayout);

		// ========== Back Button ==========
		LayoutParams backButtonLayout = new LayoutParams(buttonWidth, height);
		backButtonLayout.addRule(ALIGN_PARENT_RIGHT);
		backButton = new BackButton(context);
		backButton.setId(3);
		backButton.setHeight(height);
		backButton.setWidth(buttonWidth);
		addView(backButton, backButtonLayout);

		// ========== Remove Button ==========
		LayoutParams removeButtonLayout = new LayoutParams(buttonWidth, height);
		removeButtonLayout.addRule(RIGHT_OF, addButton.getId());
		removeButtonLayout.addRule(LEFT_OF, backButton.getId());
		removeButton = new RemoveButton(context);
		removeButton.setHeight(height);
		removeButton.setWidth(buttonWidth);
		addView(removeButton, removeButtonLayout);
	}

	// ========== Paint for bottom menu ==========
	private void initTextPaint() {
		// Starts at text size 1 and grows in steps of 0.1 until the longest title reaches 90% of a
		// button's width or the line height reaches 45% of the bar height. With buttons 360 wide
		// and a bar 150 high, the limits are 324 px and 67.5 px.
		textPaint = new Paint();
		textPaint.setColor(Color.rgb(149, 149, 149));
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(1);
		textPaint.setAntiAlias(true);

		int buttonWidth = width / 3;


		String maxText = "";
		// Picks the longest title by character count, not measured width; when two titles are the
		// same length, the later one wins because the comparison is strict.
		maxText = maxText.length() > btnAddTitle.length() ? maxText : btnAddTitle;
		maxText = maxText.length() > btnRemoveTitle.length() ? maxText : btnRemoveTitle;
		maxText = maxText.length() > btnBackTitle.length() ? maxText : btnBackTitle;

		float textSize = 1;

		// The loop stops as soon as either limit is reached.
		while (textPaint.measureText(maxText) < buttonWidth * 0.9 && textPaint.descent() - textPaint.ascent() < height * 0.45f) {
			textPaint.setTextSize(textSize);
			textSize += 0.1;
		}
	}

	public int getPreferredHeight() {
		// Set by constructGui; the activity uses it as the bar's layout height.
		return height;
	}

	public int getPreferredWidth() {
		// Returns the MATCH_PARENT constant, not a width in pixels.
		return LayoutParams.MATCH_PARENT;
	}

	/**
	 * Tracks whether it is pressed and sets its background only when that state changes;
	 * subclasses supply the tap action and the title drawing.
	 */
	private abstract class AbstractBarButton extends Button implements OnTouchListener {

		protected boolean pressed = false;
		protected boolean bg_invalidation = false;
		protected Paint paint;

		public AbstractBarButton(Context context) {
			super(context);

			this.setOnTouchListener(this);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);

			// Starts true so that the first draw sets the normal background.
			bg_invalidation = true;
		}

		protected void drawBgNormal(Canvas canvas) {
			setBackgroundResource(R.drawable.bottombarbackground);
		}

		protected void drawBgPressed(Canvas canvas) {
			setBackgroundColor(Color.rgb(212, 212, 212));
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pressed = false;
				bg_invalidation = true;
				invalidate();
				doAction();
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = true;
				bg_invalidation = true;
				invalidate();
			}
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				pressed = false;
				bg_invalidation = true;
				invalidate();
			}

			// Consuming every event keeps the Button's own touch and click handling from receiving
			// them.
			return true;
		}

		@Override
		public void onDraw(Canvas canvas) {
			if (bg_invalidation) {
				if (pressed) {
					drawBgPressed(canvas);
				} else {
					drawBgNormal(canvas);
				}
				// Clearing the flag means that a later draw, including one caused by the
				// background change itself, does not set the background again.
				bg_invalidation = false;
			}

			drawImage(canvas);
		}

		protected abstract void doAction();

		protected abstract void drawImage(Canvas canvas);
	};

	private class AddButton extends AbstractBarButton {

		public AddButton(Context context) {
			super(context);

			setPadding(0, 0, 0, 0);

		}

		/**
		 * Sends the tap to addButtonCallback.
		 */
		protected void doAction() {
			if (callback != null) {
				callback.addButtonCallback();
			}
		}

		protected void drawImage(Canvas canvas) {
			String title = btnAddTitle;
			// Centers the text horizontally in a third of the width: a 360 px button and a 200 px
			// title give x = 80.
			float textPos = (width / 3 - textPaint.measureText(title)) / 2;
			// Centers the text vertically: with ascent -40 and descent 10, the sum is -30, so the
			// baseline is 150 * 0.5 + 15 = 90 on a bar 150 high.
			canvas.drawText(title, textPos, (float) (height * 0.5 - (textPaint.ascent() + textPaint.descent()) / 2), textPaint);
		}

	};

	private class RemoveButton extends AbstractBarButton {

		public RemoveButton(Context context) {
			super(context);

			setPadding(0, 0, 0, 0);

		}

		/**
		 * Sends the tap to removeButtonCallback.
		 */
		protected void doAction() {
			if (callback != null) {
				callback.removeButtonCallback();
			}
		}

		protected void drawImage(Canvas canvas) {
			String title = btnRemoveTitle;
			float textPos = (width / 3 - textPaint.measureText(title)) / 2;
			canvas.drawText(title, textPos, (float) (height * 0.5 - (textPaint.ascent() + textPaint.descent()) / 2), textPaint);
		}

	};

	private class BackButton extends AbstractBarButton {

		public BackButton(Context context) {
			super(context);

			setPadding(0, 0, 0, 0);

		}

		/**
		 * Sends the tap to backButtonCallback.
		 */
		protected void doAction() {
			if (callback != null) {
				callback.backButtonCallback();
			}
		}

		protected void drawImage(Canvas canvas) {
			String title = btnBackTitle;
			float textPos = (width / 3 - textPaint.measureText(title)) / 2;
			canvas.drawText(title, textPos, (float) (height * 0.5 - (textPaint.ascent() + textPaint.descent()) / 2), textPaint);
		}

	};

}
