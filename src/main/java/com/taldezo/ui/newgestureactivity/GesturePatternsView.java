/*
 * Collects TRAINING_STEPS drawings of one gesture. Each accepted drawing is turned into a
 * recognizer pattern and stored, and the patterns list and the images stack grow and shrink
 * together, while previewImage keeps the first accepted drawing until the count falls back to
 * zero. The right arrow, or the canvas's own timer after a stroke, accepts the current drawing;
 * the left arrow undoes strokes or steps back one pattern. The progress bar and hint text are
 * refreshed after each change, and once the count reaches the limit, input is disabled.
 */
package com.taldezo.ui.newgestureactivity;

import android.content.Context;
import android.content.res.Resources;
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

import com.welridor.api.GesturePattern;
import com.welridor.api.PointF;
import com.welridor.api.RecognitionSettings;
import com.welridor.api.Recognizer;
import com.taldezo.data.DatabaseManager;
import com.taldezo.dialogs.DialogBuilder;
import com.taldezo.utils.UiUtils;
import com.beldario.api.GestureActionType;
import com.telsalor.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GesturePatternsView extends RelativeLayout {

    public static final int TRAINING_STEPS = 5;
	/**
	 * Holds at most TRAINING_STEPS entries, one per accepted drawing, in drawing order.
	 */
	public List<GesturePattern> patterns = new ArrayList<GesturePattern>();
	public List<List<PointF>> previewImage = null;
    /**
     * Raw strokes of each accepted drawing, pushed alongside patterns so an undo can put the last
     * one back on the canvas.
     */
    private Stack<List<List<PointF>>> images = new Stack<List<List<PointF>>>();

    private int HINT_TEXT_COLOR = Color.rgb(208, 208, 208); 
    private int HINT_POSITION = 92;
    
    private int CANVAS_COLOR = Color.rgb(255, 253, 253);
    
    private AutoTeachCanvas canvas;
    private ImageView btnLeft;
	private ImageView btnRight;
    private TrainingProgressBar progressBar;
    private NewGestureActivity context;
	
	public GesturePatternsView(NewGestureActivity context, int parentHeight, int parentWidth) {
		super(context);

		this.context = context;
		
		float density = UiUtils.screenDensity(context);
		
		setBackgroundResource(R.drawable.roundedborder);
		setPadding(0, 0, 0, 0);

        int navigationBarHeight = UiUtils.menuBarHeight(context);
		
		int paddingLeft = (int) (10 * density);
		int paddingRight = (int) (10 * density);
        int paddingTop = (int) (10 * density);
        int paddingBottom = navigationBarHeight / 4;

        // With density 2 and a 720 px parent, the side margins are 20 px each, leaving a 680 px
        // canvas. Its height also gives up one bar height for the arrow row below.
        int canvasWidth = parentWidth - paddingLeft - paddingRight;
        int canvasHeight = parentHeight - navigationBarHeight - paddingTop - paddingBottom;
        
        canvas = new AutoTeachCanvas(context, canvasWidth, canvasHeight, CANVAS_COLOR, Color.WHITE, Color.rgb(15, 95, 175));
        
        canvas.setId(51);
        
        LayoutParams canvasLp = new LayoutParams(canvasWidth, canvasHeight);
        canvasLp.setMargins(paddingLeft, paddingTop, paddingRight, 0);
        
        addView(canvas, canvasLp);
		
		btnLeft = new ImageView(context);
		
		btnLeft.setScaleType(ImageView.ScaleType.CENTER);
		
		btnLeft.setBackgroundResource(R.drawable.arleft);
		btnLeft.setMinimumHeight(navigationBarHeight);
		btnLeft.setMaxHeight(navigationBarHeight);
		btnLeft.setMinimumWidth(navigationBarHeight);
		btnLeft.setMaxHeight(navigationBarHeight);
		
		btnLeft.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A button touch cancels the canvas's pending auto-add
				canvas.handleTouch(MotionEvent.ACTION_DOWN);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					leftClick();
				}
				return true;
			}});
		// Both arrows are square, one bar height per side, in the row under the canvas.
		LayoutParams leftLp = new LayoutParams(navigationBarHeight, navigationBarHeight);
		leftLp.addRule(RelativeLayout.BELOW, canvas.getId());
		leftLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		addView(btnLeft, leftLp);

		btnRight = new ImageView(context);

		btnRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		btnRight.setBackgroundResource(R.drawable.arright);
		btnRight.setMinimumHeight(navigationBarHeight);
		btnRight.setMaxHeight(navigationBarHeight);
		btnRight.setMinimumWidth(navigationBarHeight);
		btnRight.setMaxHeight(navigationBarHeight);

		btnRight.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// A button touch cancels the canvas's pending auto-add
				canvas.handleTouch(MotionEvent.ACTION_DOWN);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					rightClick();
				}
				return true;
			}});

		LayoutParams rightLp = new LayoutParams(navigationBarHeight, navigationBarHeight);
		rightLp.setMargins(0, 0, 0, 0);
		rightLp.addRule(RelativeLayout.BELOW, canvas.getId());
		rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		addView(btnRight, rightLp);

		int pHeight;
		pHeight = navigationBarHeight / 3;
        int pPaddingTop = (navigationBarHeight - pHeight) / 2;
        // The bar spans the gap between the two square arrows. With a 96 px row it is 32 px tall
        // and pushed down 32 px so it sits mid-row.
        int pWidth = parentWidth - navigationBarHeight * 2;

		progressBar = new TrainingProgressBar(context, pHeight);
		progressBar.setId(52);
		
		LayoutParams pParams = new LayoutParams(pWidth, pHeight);
		pParams.addRule(BELOW, canvas.getId());
		pParams.addRule(CENTER_IN_PARENT);
		pParams.setMargins(0, pPaddingTop, 0, 0);

		addView(progressBar, pParams);

		progressBar.setProgress(0);

		String hint = context.getResources().getString(R.string.canvas_hint_draw_gestures);

		hint += " " + patterns.size() + "/" + TRAINING_STEPS;

		canvas.setHint(hint, HINT_TEXT_COLOR, HINT_POSITION);
	}
	
	/**
	 * Resets to zero patterns, an empty canvas and the 0/5 hint. It does not re-enable the canvas
	 * or the arrows that were disabled at the limit.
	 */
	public void clearPatterns() {

		previewImage = null;
		patterns.clear();
		images.clear();

		// to clear canvas for training view
		canvas.clear();

		progressBar.setProgress(0);
		String hint = context.getResources().getString(R.string.canvas_hint_draw_gestures);

		hint += " " + patterns.size() + "/" + TRAINING_STEPS;

		canvas.setHint(hint, HINT_TEXT_COLOR, HINT_POSITION);
	}
	
	public void leftClick() {

		// Undo works on two levels: unsaved strokes on the canvas are cleared first, and only an
		// empty canvas steps back one accepted pattern.
		if (canvas.getImage().size() != 0){
			canvas.clear();

			// if it is the last shot then new preview
			if (patterns.size() == 0) {
				previewImage = null;
			}
		}
		else {
			
			if (patterns.size() != 0){
				// remove the old pattern
				patterns.remove(patterns.size() - 1);
			}

			// set the new image
			if (images.size() != 0){
				// The popped drawing is shown again, so it can be edited and accepted again
				// through rightClick.
				List<List<PointF>> gesture = images.pop();
				canvas.setImage(gesture);
			}

			progressBar.setProgress(patterns.size());

			// if it is the last shot then new preview
			if(patterns.size()==0){
				previewImage = null;
			}
		}

		String hint = context.getResources().getString(R.string.canvas_hint_draw_gestures);

		hint += " " + patterns.size() + "/" + TRAINING_STEPS;

		canvas.setHint(hint, HINT_TEXT_COLOR, HINT_POSITION);
	}

	/**
	 * Runs on the UI thread, both from the right arrow and from AutoTeachCanvas's delayed task.
	 */
	public void rightClick() {

		List<List<PointF>> rt = canvas.getImage();

		//for empty gesture - do not call recognizer
		if(rt.size() == 0) {
			String msg = context.getResources().getString(R.string.msg_empty_gesture);
			DialogBuilder.messageBox(context, null, msg, true);
		}
		else{
			// A drawing made without a chosen action type is discarded rather than kept.
			if (context.getType() == null) {                								
				canvas.clear();
				String hint = context.getResources().getString(R.string.canvas_hint_draw_gestures);
				
				hint += " " + patterns.size() + "/" + TRAINING_STEPS;

				canvas.setHint(hint, HINT_TEXT_COLOR, HINT_POSITION);
				
				String msg = context.getResources().getString(R.string.msg_empty_type);
				DialogBuilder.messageBox(context, null, msg, false);
			}
			else {
				
				RecognitionSettings rs = RecognitionSettings.getDefaultSettings();
				// Patterns are built with the recognizer's default settings each time.
				GesturePattern newPattern = Recognizer.getPattern(rs, rt);
				
				DatabaseManager db = new DatabaseManager(context);

				// The database duplicate check is skipped for the LOCK_APP type, so such a gesture
				// may match a stored one.
				if (context.getType() != GestureActionType.LOCK_APP && db.hasPattern(newPattern)) {
					//duplicate gesture
					String msg = context.getResources().getString(R.string.msg_duplicate_gesture);
					DialogBuilder.messageBox(context, null, msg, false);
					
					canvas.clear();
				}
				else {
					// Only the first accepted drawing becomes the preview; later ones leave it
					// unchanged.
					if (previewImage == null) {
						previewImage = rt;
					}
					
					// This guard keeps the list capped, and patterns and images only ever grow
					// together.
					if (patterns.size() < GesturePatternsView.TRAINING_STEPS) {
						patterns.add(newPattern);
						images.push(rt);
					}
			
					// At the limit, the last drawing stays visible and the canvas and both arrows
					// are disabled, so no further strokes or undos are taken until
					// setEnabled(true) is called.
					if (patterns.size() == GesturePatternsView.TRAINING_STEPS) {
	                    canvas.clear();
						canvas.setImage(rt);
						String hint = context.getResources().getString(R.string.canvas_hint_draw_gestures);
		
						hint += " " + patterns.size() + "/" + TRAINING_STEPS;

						canvas.setHint(hint, HINT_TEXT_COLOR, HINT_POSITION);

						canvas.setEnabled(false);
		
						btnRight.setEnabled(false);
						btnLeft.setEnabled(false);
					}
					else {
						// if all OK - append count steps
						canvas.clear();

						String hint = context.getResources().getString(R.string.canvas_hint_draw_gestures);

						hint += " " + patterns.size() + "/" + TRAINING_STEPS;

						canvas.setHint(hint, HINT_TEXT_COLOR, HINT_POSITION);
					}
		
					progressBar.setProgress(patterns.size());
				}
			}
		}
	}

	@Override
	public void setEnabled(boolean value) {
		canvas.setEnabled(value);
		btnRight.setEnabled(value);
		btnLeft.setEnabled(value);
	}

	/**
	 * Horizontal bar whose filled part counts accepted patterns out of TRAINING_STEPS.
	 */
	public class TrainingProgressBar extends ProgressBar {
		
		public TrainingProgressBar(Context context, int drawHeight) {
			super(context, null, android.R.attr.progressBarStyleHorizontal);

			constructGui(drawHeight);

		}
		
		private void constructGui(int drawHeight) {
			setMax(TRAINING_STEPS); // maximum value for the progress bar
			
			Resources r = getResources();

			float scaleDensity = r.getDisplayMetrics().density;
			// At least one pixel: density 0.75 gives max(0.75, 1) = 1, and density 3 gives 3.
			int controlStrokeWidth = (int) Math.max(1.0f * scaleDensity, 1.0f);// 1dp
			
			GradientDrawable background = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.WHITE,
							Color.WHITE });
			// drawHeight / 3 is integer division, so a 32 px bar gets a 10 px radius.
			background.setCornerRadius(drawHeight / 3);
			background.setStroke(controlStrokeWidth, Color.rgb(208, 208, 208));
			
			GradientDrawable progress = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] {Color.rgb(225, 225, 225), Color.rgb(225, 225, 225)});
			progress.setStroke(controlStrokeWidth, Color.rgb(208, 208, 208));
			progress.setCornerRadius(drawHeight / 3);
			
			// Clipping from the left reveals the fill in proportion to progress; for example, 2 of
			// 5 shows 40%.
			ClipDrawable clipProgress = new ClipDrawable(progress, Gravity.LEFT,
					ClipDrawable.HORIZONTAL);

			LayerDrawable layerlist = new LayerDrawable(new Drawable[] {
					background, clipProgress });

			// ProgressBar finds its track and fill layers by these ids.
			layerlist.setId(0, android.R.id.background);
			layerlist.setId(1, android.R.id.progress);

			setProgressDrawable(layerlist);			
		}
	}

}
