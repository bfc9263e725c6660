/*
 * Builds a bar with two equal-width text buttons, save on the left and back on the right, and
 * reports a release on either one to an IBottomBarCallback. The constructor reads both titles and
 * the bar's height and width. It then sizes one shared text paint to fit the longer title and adds
 * the buttons. Each button swaps its background when touched down or released, and fires its
 * callback on release. Both buttons draw their titles with the outer bar's textPaint, width and
 * height, so all three must be set before the first draw.
 */
package com.telsalor.app.ui.newgestureactivity;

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

public class BottomBar extends RelativeLayout {
	public interface IBottomBarCallback {

		void backButtonCallback();

		void saveButtonCallback();
	}

	private Context context;
	private IBottomBarCallback callback;
	private SaveButton saveButton;
	private BackButton backButton;

	/**
	 * Shared by both buttons and sized once, by initTextPaint.
	 */
	protected Paint textPaint;
	protected int width, height;

	private String btnSaveTitle, btnBackTitle;

	public int getPreferredHeight() {
		return this.height;
	}

	public int getPreferredWidth() {
		return LayoutParams.MATCH_PARENT;
	}

	public BottomBar(Context context, IBottomBarCallback callback) {
		super(context);

		this.context = context;
		this.callback = callback;

		constructGui();
	}

	private void constructGui() {

		// Initizalize language dependent strings.
		this.btnSaveTitle = context.getResources().getString(R.string.btn_save);
		this.btnBackTitle = context.getResources().getString(R.string.btn_back);

		this.height = UiUtils.menuBarHeight(context);
		this.width = UiUtils.screenWidth(context);

		// Each button gets half the screen width, rounded down by integer division, so an odd
		// width such as 1081 gives 540.
		int buttonWidth = width / 2;

		// Must come after the titles, height and width are read, because the fitting loop measures
		// against all of them.
		initTextPaint();

		// The save button (left).
		this.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams params = new LayoutParams(buttonWidth, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		saveButton = new SaveButton(this.context);
		saveButton.setId(1);
		saveButton.setHeight(height);
		saveButton.setWidth(buttonWidth);

		addView(saveButton, params);

		// The right button (back)
		params = new LayoutParams(buttonWidth, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		backButton = new BackButton(this.context);
		backButton.setId(3);
		backButton.setHeight(height);
		backButton.setWidth(buttonWidth);

		addView(backButton, params);
	}

	private abstract class AbstractBarButton extends Button implements View.OnTouchListener {
		protected Paint paint;
		protected boolean pressed = false;

		/**
		 * Set on each down or up touch so that onDraw changes the background once per state
		 * change, not on every redraw.
		 */
		protected boolean bg_invalidation = false;

		public AbstractBarButton(Context context) {
			super(context);

			setOnTouchListener(this);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);

			bg_invalidation = true;

		}

		protected void drawBgNormal(Canvas canvas) {
			this.setBackgroundResource(R.drawable.bottombarbackground);

		}

		protected void drawBgPressed(Canvas canvas) {
			this.setBackgroundColor(Color.rgb(212, 212, 212));
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Release restores the normal background first and then runs the button's action.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pressed = false;
				bg_invalidation = true;

				this.invalidate();

				doAction();
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = true;
				bg_invalidation = true;

				this.invalidate();
			}

			// Consumes every touch, so Button's own click handling never runs and doAction on
			// release is the only way an action fires.
			return true;
		}

		@Override
		public void onDraw(Canvas canvas) {
			// Clearing the flag means only the first draw after a state change touches the
			// background.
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

		protected abstract void drawImage(Canvas canvas);

		protected abstract void doAction();

	}

	private class SaveButton extends AbstractBarButton {
		public SaveButton(Context context) {
			super(context);

			this.setPadding(0, 0, 0, 0);
		}

		@Override
		protected void doAction() {
			if (callback != null) {
				callback.saveButtonCallback();
			}
		}

		@Override
		protected void drawImage(Canvas canvas) {
			// Centres the title in a half-width button: x is the button width minus the text
			// width, halved. Because ascent is negative, y places the baseline so the glyph box is
			// centred; height 100, ascent -30 and descent 10 give y = 50 + 10 = 60.
			canvas.drawText(btnSaveTitle, (width / 2 - textPaint.measureText(btnSaveTitle)) / 2, (float) (height * 0.5 - (textPaint.ascent() + textPaint.descent()) / 2), textPaint);
		}

	}

	private class BackButton extends AbstractBarButton {
		public BackButton(Context context) {
			super(context);
			this.setPadding(0, 0, 0, 0);
		}

		@Override
		protected void doAction() {
			if (callback != null) {
				callback.backButtonCallback();
			}
		}

		@Override
		protected void drawImage(Canvas canvas) {
			canvas.drawText(btnBackTitle, (width / 2 - textPaint.measureText(btnBackTitle)) / 2, (float) (height * 0.5 - (textPaint.ascent() + textPaint.descent()) / 2), textPaint);
		}
	}

	private void initTextPaint() {
		this.textPaint = new Paint();
		textPaint.setColor(Color.rgb(149, 149, 149));
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(1);
		textPaint.setAntiAlias(true);

		// Determine the biggest textsize possible to fit in the menu bar button
		// areas.
		int buttonWidth = width / 2;

		// Ends up holding the longer title, or the back title when both are the same length, so
		// the fit is tested against the wider text.
		String someText = "";

		if (someText.length() <= btnSaveTitle.length()) {
			someText = btnSaveTitle;
		}

		if (someText.length() <= btnBackTitle.length()) {
			someText = btnBackTitle;

		}

		float size = 1;
		// Steps the size up by 0.1 from 1 while the text, at the size currently set on the paint,
		// stays under 90% of a button's width and its line height stays under 45% of the bar
		// height.
		for (; textPaint.measureText(someText) < buttonWidth * 0.9 && (textPaint.descent() - textPaint.ascent()) < height * 0.45f; size += 0.1) {
			textPaint.setTextSize(size);
		}
	}

}
