/*
 * Builds the recognition screen in code on a translucent dark background: a menu bar pinned to the
 * top and a drawing canvas under it that fills the rest. The activity is passed both as the
 * context and as the bar's callback.
 */
package com.telsalor.app.ui.recognitionactivity;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telsalor.app.R;
import com.telsalor.app.utils.UiUtils;

public class RecognitionActivityView extends RelativeLayout  {

	private RecognitionMenuBar menuBar;
	private RecognitionCanvas canvas;

	public RecognitionActivityView(GesturesRecognitionActivity context) {
		super(context);
		setPadding(0, 0, 0, 0);
		setBackgroundColor(UiUtils.RECOGNITION_ACTIVITY_BACKGROUND);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setPadding(0, 0, 0, 0);
		
		menuBar = new RecognitionMenuBar(context, context);
		menuBar.setId(1);
		RelativeLayout.LayoutParams menuLP = new RelativeLayout.LayoutParams(
				menuBar.getPreferredWidth(), menuBar.getPreferredHeight());
		menuLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		int width = UiUtils.screenWidth(context);
		// screenHeight already leaves out the status bar, and the bar height is taken off too, so
		// the canvas fits under the bar.
		int height = UiUtils.screenHeight(context) - menuBar.getPreferredHeight();
		
		// Density over screen height, as a percentage, taken from 100 and capped at 80 below; e.g.
		// density 3 and height 2000 give 3*100/2000*100 = 15, so 85, then capped to 80.
		int smallDimenPercentage = 100 - (int) (UiUtils.screenDensity(context) * 100 / UiUtils.screenHeight(context) * 100);
		smallDimenPercentage = Math.min(80, smallDimenPercentage);
		
		RelativeLayout.LayoutParams canvasLP = new RelativeLayout.LayoutParams(width, height);
		// BELOW finds the bar by the id set on it above, which is why both children get ids.
		canvasLP.addRule(RelativeLayout.BELOW, menuBar.getId());
		canvasLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		String hint = context.getResources().getString(R.string.canvas_hint_draw_gesture);
		canvas = new RecognitionCanvas(context, width, height, Color.TRANSPARENT,
				Color.WHITE, Color.WHITE);
		canvas.setHint(hint, Color.WHITE, smallDimenPercentage);
		canvas.setId(2);
		
		addView(menuBar, menuLP);
		addView(canvas, canvasLP);
	}

	public void onPause() { }
	
	public void onResume() { }
}
