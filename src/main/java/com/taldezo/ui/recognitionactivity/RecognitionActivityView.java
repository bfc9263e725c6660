/*
 * Builds the recognition screen in code: a menu bar pinned to the top, a RecognitionCanvas below
 * it with a drawing hint, and, only in free builds, a smart banner ad pinned to the bottom. The
 * activity is passed in as both the context and the menu bar's callback. The banner field is
 * public because the activity destroys it, and onPause/onResume pass the activity's lifecycle on
 * to it.
 */
package com.taldezo.ui.recognitionactivity;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taldezo.app.AppConfig;
import com.taldezo.utils.UiUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telsalor.app.R;

public class RecognitionActivityView extends RelativeLayout {
	private RecognitionCanvas canvas;
	public AdView banner;
	private RecognitionMenuBar menuBar;
	
	public RecognitionActivityView(GesturesRecognitionActivity context) {
		super(context);
		
		setPadding(0, 0, 0, 0);
		setBackgroundColor(UiUtils.RECOGNITION_ACTIVITY_BACKGROUND);
		
		// -1 is MATCH_PARENT for both width and height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
		setLayoutParams(lp);
		setPadding(0, 0, 0, 0);
				
		// menu bar
		
		menuBar = new RecognitionMenuBar(context, context);
		// The id has to be set before addRule(BELOW, menuBar.getId()) below, because that rule
		// uses it to place the canvas under the bar.
		menuBar.setId(1);
		RelativeLayout.LayoutParams menuBarLp = new RelativeLayout.LayoutParams(
				menuBar.getPreferredWidth(),
				menuBar.getPreferredHeight());
		menuBarLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		// canvas
		
		int canvasWidth = UiUtils.screenWidth(context);
		// The canvas takes the full screen height minus the bar's height, which matches the space
		// left by BELOW plus ALIGN_PARENT_BOTTOM.
		int canvasHeight = UiUtils.screenHeight(context) - menuBar.getPreferredHeight();
		
		// Example: density 2 and height 1920 give 2*100/1920*100 = 10.4, truncated to 10, so 90;
		// Math.min then caps it at 80. Density 1 and height 200 give 50, which passes through
		// unchanged.
		int minHintPosition = 100 - (int) (UiUtils.screenDensity(context) * 100f / UiUtils.screenHeight(context) * 100f); 
		int hintPosition = Math.min(80, minHintPosition);
		
		LayoutParams canvasLayoutParams = new LayoutParams(
				canvasWidth, 
				canvasHeight);
		canvasLayoutParams.addRule(RelativeLayout.BELOW, menuBar.getId());
		canvasLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
		
        String canvasHint = context.getResources().getString(R.string.canvas_hint_draw_gesture); 
		canvas = new RecognitionCanvas(context, canvasWidth, canvasHeight, 0, -1, -1);
		canvas.setHint(canvasHint, -1, hintPosition);
		canvas.setId(2);
				
		addView(menuBar, menuBarLp);
		addView(canvas, canvasLayoutParams);
	
		// In non-free builds banner stays null, which onPause, onResume and the activity's
		// onDestroy all check for.
		if (AppConfig.isFree(context)) {
			// banner ad
		    
		    banner = new AdView(context);
		    banner.setId(333);
		    banner.setAdSize(AdSize.SMART_BANNER);
		    banner.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); 
		    
		    RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
		            RelativeLayout.LayoutParams.MATCH_PARENT,
		            RelativeLayout.LayoutParams.WRAP_CONTENT);
		    // The banner is added after the canvas and shares the bottom edge, so it is drawn over
		    // the lower part of the canvas.
		    adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    addView(banner, adViewLayoutParams);
		    
		    AdRequest adRequest = new AdRequest.Builder().build();
		    
		    banner.loadAd(adRequest);
		}
		
	} // RecognitionActivityView()
	
	/**
	 * Lifecycle hooks called by the activity; they pause and resume the banner, when there is one.
	 */
	public void onPause() {
		if (banner != null) {
			banner.pause();
		}
	}

	public void onResume() {
		if (banner != null) {
			banner.resume();
		}
	}
	
} // RecognitionActivityView
