/*
 * Collects up to TRAINING_STEPS drawings of one gesture on an AutoTeachCanvas and turns each into
 * a GesturePattern using the default recognition settings. rightClick runs from the right arrow or
 * from the canvas's delayed task after a stroke. It rejects the drawing if it is empty, if no
 * action type is chosen, or if the database already holds it; otherwise it appends the pattern and
 * its points. leftClick erases an unsaved drawing, or else takes back the last accepted one and
 * puts its points back on the canvas. patterns, the images stack and the progress bar move
 * together, and reaching the step count disables the canvas and both arrows.
 */
package com.telsalor.app.ui.newgestureactivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telsalor.app.R;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.core.GesturePattern;
import com.telsalor.app.core.PointF;
import com.telsalor.app.core.RecognitionSettings;
import com.telsalor.app.core.Recognizer;
import com.telsalor.app.data.DatabaseManager;
import com.telsalor.app.dialogs.DialogBuilder;
import com.telsalor.app.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GesturePatternsView extends RelativeLayout {
	public static final int TRAINING_STEPS = 5;

	/**
	 * Holds at most TRAINING_STEPS entries, one per accepted drawing, in drawing order.
	 */
	public List<GesturePattern> patterns = new ArrayList<GesturePattern>();
	/**
	 * The first accepted drawing; set back to null whenever patterns becomes empty through
	 * leftClick or clearPatterns.
	 */
	public List<List<PointF>> previewImage = null;

	private NewGestureActivity context;
	private TrainingProgressBar progressBar;
	private AutoTeachCanvas canvas;
	private ImageView btnLeft, btnRight;

	/**
	 * Points of each accepted drawing, pushed together with patterns so that leftClick can pop the
	 * latest one back onto the canvas.
	 */
	private Stack<List<List<PointF>>> images = new Stack<List<List<PointF>>>();

	private int HINT_TEXT_COLOR = Color.rgb(208, 208, 208);
	private int HINT_POSITION = 92;
	private int CANVAS_COLOR = Color.rgb(255, 253, 253);

	public class TrainingProgressBar extends ProgressBar {
		public TrainingProgressBar(Context context, int height) {
			super(context, null, android.R.attr.progressBarStyleHorizontal);
			constructGui(height);
		}

		private void constructGui(int height) {
			this.setMax(TRAINING_STEPS);

			// Outline width of one density unit in pixels, never less than 1.
			float strokeWidth = Math.max(1.0f * getResources().getDisplayMetrics().density, 1);

			GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					0xffffffff, 0xffffffff
			});
			// A third of the bar height, rounded down by integer division.
			background.setCornerRadius(height / 3);
			background.setStroke((int) strokeWidth, Color.rgb(208, 208, 208));

			GradientDrawable primary = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					0xffe1e1e1, 0xffe1e1e1
			});
			primary.setStroke((int) strokeWidth, Color.rgb(208, 208, 208));
			primary.setCornerRadius(height / 3);

			// Clips the filled layer from the left according to the bar's level, so with a maximum
			// of TRAINING_STEPS each accepted drawing reveals one more fifth.
			ClipDrawable progress = new ClipDrawable(primary, Gravity.LEFT, ClipDrawable.HORIZONTAL);

			LayerDrawable layeredDrawable = new LayerDrawable(new Drawable[] {
					background, progress
			});
			// These ids tell ProgressBar which layer is the track and which one to clip.
			layeredDrawable.setId(0, android.R.id.background);
			layeredDrawable.setId(1, android.R.id.progress);
			this.setProgressDrawable(layeredDrawable);
		}

	}

	public GesturePatternsView(NewGestureActivity context, int canvasHeight, int canvasWidth) {
		super(context);

		this.context = context;
		float scale = UiUtils.screenDensity(context);

		this.setBackgroundResource(R.drawable.roundedborder);
		this.setPadding(0, 0, 0, 0);

		int buttonHeight = UiUtils.menuBarHeight(context);

		// Ten density units; at density 2 this is 20 px on each side of the canvas.
		int margin = (int) (scale * 10);
		int progressBarHeight = (buttonHeight / 4);

		int canvasW = canvasWidth - (margin * 2);
		// Leaves room under the canvas for the arrow row and a quarter-height bar; canvasHeight
		// 800, buttonHeight 120 and margin 20 give 800 - 120 - 20 - 30 = 630 px.
		int canvasH = canvasHeight - buttonHeight - margin - progressBarHeight;

		canvas = new AutoTeachCanvas(context, canvasW, canvasH, CANVAS_COLOR, 0xffffffff, Color.rgb(15, 95, 175));
		// The arrows and the progress bar are all placed BELOW this id.
		canvas.setId(51);

		LayoutParams params = new LayoutParams(canvasW, canvasH);
		params.setMargins(margin, margin, margin, 0);

		this.addView(canvas, params);

		btnLeft = new ImageView(context);
		btnLeft.setScaleType(ImageView.ScaleType.CENTER);
		btnLeft.setBackgroundResource(R.mipmap.arleft);

		btnLeft.setMinimumHeight(buttonHeight);
		btnLeft.setMaxHeight(buttonHeight);

		btnLeft.setMinimumWidth(buttonHeight);
		btnLeft.setMaxHeight(buttonHeight);

		btnLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A button touch cancels the canvas's pending auto-add
				canvas.handleTouch(MotionEvent.ACTION_DOWN);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					leftClick();
				}
				return true;
			}
		});

		params = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);
		params.addRule(RelativeLayout.BELOW, canvas.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		this.addView(btnLeft, params);

		btnRight = new ImageView(context);
		btnRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnRight.setBackgroundResource(R.mipmap.arright);

		btnRight.setMinimumHeight(buttonHeight);
		btnRight.setMaxHeight(buttonHeight);

		btnRight.setMinimumWidth(buttonHeight);
		btnRight.setMaxHeight(buttonHeight);

		btnRight.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A button touch cancels the canvas's pending auto-add
				canvas.handleTouch(MotionEvent.ACTION_DOWN);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					rightClick();
				}
				return true;
			}
		});

		params = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.BELOW, canvas.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		this.addView(btnRight, params);

		// Recomputed at a third of the arrow height, and centered in the arrow row by its top
		// margin.
		progressBarHeight = buttonHeight / 3;
		int progressBarTopMargin = (buttonHeight - progressBarHeight) / 2;
		progressBar = new TrainingProgressBar(context, progressBarHeight);
		progressBar.setId(52);

		// Spans the width left between the two square arrows; with buttonHeight 120 the bar is 40
		// px tall with a top margin of (120 - 40) / 2 = 40.
		params = new RelativeLayout.LayoutParams(canvasWidth - (buttonHeight * 2), progressBarHeight);
		params.addRule(RelativeLayout.BELOW, canvas.getId());
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.setMargins(0, progressBarTopMargin, 0, 0);

		this.addView(progressBar, params);

		progressBar.setProgress(0);

		// Shows how many drawings have been accepted out of TRAINING_STEPS, starting at 0/5.
		String canvasHint = context.getResources().getString(R.string.canvas_hint_draw_gestures) + " " + patterns.size() + "/" + TRAINING_STEPS;

		canvas.setHint(canvasHint, HINT_TEXT_COLOR, HINT_POSITION);
	}

	/**
	 * Resets all training state together: preview, patterns, image stack, canvas, bar and hint.
	 */
	public void clearPatterns() {
		this.previewImage = null;
		this.patterns.clear();
		this.images.clear();

		canvas.clear();
		this.progressBar.setProgress(0);
		String canvasHint = context.getResources().getString(R.string.canvas_hint_draw_gestures) + " " + patterns.size() + "/" + TRAINING_STEPS;
		canvas.setHint(canvasHint, HINT_TEXT_COLOR, HINT_POSITION);
	}

	/**
	 * accept any click on the left arrow button
	 *
	 */
	public void leftClick() {
		// An unsaved drawing on the canvas is only erased, and nothing already accepted is undone.
		if (canvas.getImage().size() != 0) {
			canvas.clear();

			if (this.patterns.size() == 0) {
				this.previewImage = null;
			}
		} else {
			// With an empty canvas, the last accepted drawing is taken back and its points are
			// restored, so the next left press only erases them.
			if (this.patterns.size() != 0) {
				this.patterns.remove(patterns.size() - 1);
			}

			if (this.images.size() != 0) {
				List<List<PointF>> image = images.pop();

				canvas.setImage(image);
			}

			// Progress follows the pattern count, so the bar drops one step for each undo.
			this.progressBar.setProgress(this.patterns.size());

			if (this.patterns.size() == 0) {
				this.previewImage = null;
			}
		}

		String canvasHint = context.getResources().getString(R.string.canvas_hint_draw_gestures) + " " + patterns.size() + "/" + TRAINING_STEPS;
		canvas.setHint(canvasHint, HINT_TEXT_COLOR, HINT_POSITION);
	}

	/**
	 * accept any click on the right arrow button
	 *
	 */
	public void rightClick() {
		List<List<PointF>> shape = canvas.getImage();

		// An empty drawing is refused with a message and changes no state.
		if (shape.size() == 0) {
			String msg = context.getResources().getString(R.string.msg_empty_gesture);
			DialogBuilder.messageBox(context, null, msg, true);
			return;
		}

		// Without a chosen action type, the drawing is discarded and is not kept for later.
		if (context.getType() == null) {
			canvas.clear();
			String canvasHint = context.getResources().getString(R.string.canvas_hint_draw_gestures) + " " + patterns.size() + "/" + TRAINING_STEPS;
			canvas.setHint(canvasHint, HINT_TEXT_COLOR, HINT_POSITION);

			String msg = context.getResources().getString(R.string.msg_empty_type);
			DialogBuilder.messageBox(context, null, msg, false);

			return;
		}

		GesturePattern pattern = Recognizer.getPattern(RecognitionSettings.getDefaultSettings(), shape);

		// A new DatabaseManager is created on each press; the duplicate lookup is skipped for
		// LOCK_APP, so that type may reuse a stored gesture.
		DatabaseManager db = new DatabaseManager(this.context);

		// Check if the pattern is already in the database

		if (context.getType() != GestureActionType.LOCK_APP && db.hasPattern(pattern)) {
			String msg = context.getResources().getString(R.string.msg_duplicate_gesture);
			DialogBuilder.messageBox(context, null, msg, false);

			canvas.clear();

			return;
		}

		if (this.previewImage == null) {
			this.previewImage = shape;
		}
		// Stores only while below TRAINING_STEPS, so patterns and images never grow past it.
		if (this.patterns.size() < TRAINING_STEPS) {
			patterns.add(pattern);
			this.images.push(shape);
		}

		// On the final step the last drawing stays on the canvas and input is disabled;
		// clearPatterns does not re-enable it, but setEnabled(true) does.
		if (this.patterns.size() == TRAINING_STEPS) {
			canvas.clear();
			canvas.setImage(shape);

			String canvasHint = context.getResources().getString(R.string.canvas_hint_draw_gestures) + " " + patterns.size() + "/" + TRAINING_STEPS;
			canvas.setHint(canvasHint, HINT_TEXT_COLOR, HINT_POSITION);

			canvas.setEnabled(false);
			btnRight.setEnabled(false);
			btnLeft.setEnabled(false);
		} else {
			canvas.clear();

			String canvasHint = context.getResources().getString(R.string.canvas_hint_draw_gestures) + " " + patterns.size() + "/" + TRAINING_STEPS;
			canvas.setHint(canvasHint, HINT_TEXT_COLOR, HINT_POSITION);
		}

		this.progressBar.setProgress(this.patterns.size());

	}

	@Override
	public void setEnabled(boolean state) {
		// Passes the state on to the canvas and both arrows.
		this.canvas.setEnabled(state);
		this.btnRight.setEnabled(state);
		this.btnLeft.setEnabled(state);
	}
}
