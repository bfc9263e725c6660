/*
 * Transparent top bar with two square image buttons, close on the left and settings on the right,
 * each bar_height pixels on a side. Each button listens to its own touches and, on ACTION_UP,
 * calls the matching IMenuBarCallback method. The caller sizes the bar through getPreferredWidth
 * and getPreferredHeight. bar_height must be computed before the buttons are built, since their
 * layout params and size limits depend on it.
 */
package com.taldezo.ui.recognitionactivity;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldezo.utils.UiUtils;
import com.telsalor.app.R;

public class RecognitionMenuBar extends RelativeLayout {

	protected int bar_width;
	
	/**
	 * Taken from UiUtils.menuBarHeight; it is the bar's preferred height and both sides of each
	 * button.
	 */
	protected int bar_height;
	
	protected Context context;
	
	private IMenuBarCallback callback;
	
	public int getPreferredHeight() {
		return bar_height;
	}
	
	/**
	 * Returns the MATCH_PARENT constant rather than a pixel width, so it can only be passed
	 * straight to LayoutParams.
	 */
	public int getPreferredWidth() {
		return LayoutParams.MATCH_PARENT;
	}
	
    public RecognitionMenuBar(Context context, IMenuBarCallback callback) {        
        super(context);
        this.callback = callback;
        this.context = context;
        
        // Set first, because every button below is sized from it.
        bar_height = UiUtils.menuBarHeight(context);
        bar_width = UiUtils.screenWidth(context);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.TRANSPARENT);
        
        // open settings button

        LayoutParams openButtonLayoutParams = new LayoutParams(bar_height, bar_height);
        // The layout params fix the slot at bar_height square, and the min and max limits below
        // keep the image view at that same size.
        openButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        // closeBtn and settingsBtn are declared at the end of the class; as fields they can still
        // be assigned here.
        settingsBtn = new SettingsButton(context);
        settingsBtn.setMinimumHeight(bar_height);
        settingsBtn.setMinimumWidth(bar_height);
        settingsBtn.setMaxHeight(bar_height);
        settingsBtn.setMaxWidth(bar_height);
        addView(settingsBtn, openButtonLayoutParams);

        // close button
  
        LayoutParams closeLayoutParams = new LayoutParams(bar_height, bar_height);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        closeBtn = new CloseButton(context);
        closeBtn.setMinimumHeight(bar_height);
        closeBtn.setMinimumWidth(bar_height);
        closeBtn.setMaxHeight(bar_height);
        closeBtn.setMaxWidth(bar_height);
        addView(closeBtn, closeLayoutParams);
    }
    
    /**
     * Implemented by the activity that passes itself in, which handles both taps.
     */
    public interface IMenuBarCallback {
    	void menuButtonCallback();
    	void closeButtonCallback();
    } // IMenuBarCallback
    
    /**
     * A non-static inner class, so its subclasses can reach the bar's callback field.
     */
    abstract private class AbstractBarButton extends ImageView implements OnTouchListener {
    	public AbstractBarButton(Context context) {
	        super(context);
	        this.setOnTouchListener(this);
	        setScaleType(ScaleType.CENTER_INSIDE);
    	} 
	            
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        // Returning true for every event consumes ACTION_DOWN too, which Android requires
	        // before it delivers the later ACTION_UP to this listener.
	        if(event.getAction() == MotionEvent.ACTION_UP) {
	        	doAction();
	        }
	        return true;
	    }
	    
	    abstract protected void doAction();
    }
            
    private class CloseButton extends AbstractBarButton {
    	public CloseButton(Context context) {
    		super(context);
    		setBackgroundResource(R.drawable.close);
    	}
    	
    	@Override
    	protected void doAction() {
    		// With a null callback the tap does nothing.
    		if (callback != null) {
				callback.closeButtonCallback();
    		}
    	}
    }
    
    private class SettingsButton extends AbstractBarButton {
    	public SettingsButton(Context context) {
	        super(context);
	        setBackgroundResource(R.drawable.settings);
    	}
    	
    	@Override
    	protected void doAction() {
    		if (callback != null) {
				// The settings button goes through menuButtonCallback.
				callback.menuButtonCallback();
    		}
    	}
    }   
    
    private CloseButton closeBtn;
    private SettingsButton settingsBtn;
}
