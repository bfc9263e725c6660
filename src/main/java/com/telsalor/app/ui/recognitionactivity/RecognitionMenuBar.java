/*
 * Top bar of the recognition screen with two square image buttons, close on the left and settings
 * on the right. Both are sized from UiUtils.menuBarHeight and pass a finished tap to the
 * IMenuBarCallback given at construction: close goes to closeButtonCallback and settings goes to
 * menuButtonCallback. The owner reads getPreferredWidth and getPreferredHeight to build the bar's
 * layout params.
 */
package com.telsalor.app.ui.recognitionactivity;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsalor.app.R;
import com.telsalor.app.utils.UiUtils;

public class RecognitionMenuBar extends RelativeLayout {
	
	protected int bar_width;
	protected int bar_height;
	
	protected Context context;
	
	private CloseButton closeBtn;
	private SettingsButton settingsBtn;
	private IMenuBarCallback callback;
	
	/**
	 * Returns the MATCH_PARENT constant, not a pixel count, so the bar spans its parent.
	 */
	public int getPreferredWidth() {
		return LayoutParams.MATCH_PARENT;
	}
	
	public int getPreferredHeight() {
		return bar_height;
	}
	
	public RecognitionMenuBar(Context context, IMenuBarCallback callback) {
		super(context);
		this.callback = callback;
		this.context = context;
		
		bar_height = UiUtils.menuBarHeight(context);
		bar_width = UiUtils.screenWidth(context);
		
		setPadding(0, 0, 0, 0);
		setBackgroundColor(Color.TRANSPARENT);
		
		// Each button is a bar_height square, so the one height sets both the bar and its buttons.
		LayoutParams settingsLP = new LayoutParams(bar_height, bar_height);
		settingsLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		settingsBtn = new SettingsButton(context);
		settingsBtn.setMinimumHeight(bar_height);
		settingsBtn.setMinimumWidth(bar_height);
		
		settingsBtn.setMaxHeight(bar_height);
		settingsBtn.setMaxWidth(bar_height);
		this.addView(settingsBtn, settingsLP);
		
		LayoutParams closeLP = new LayoutParams(bar_height, bar_height);
		closeLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		closeBtn = new CloseButton(context);
		closeBtn.setMinimumHeight(bar_height);
		closeBtn.setMinimumWidth(bar_height);
		
		closeBtn.setMaxHeight(bar_height);
		closeBtn.setMaxWidth(bar_height);
		this.addView(closeBtn, closeLP);
	}
	
	/**
	 * Implemented by the screen that owns the bar; the calls come from the buttons' touch handling
	 * on the UI thread.
	 */
	public interface IMenuBarCallback {
		void menuButtonCallback();
		void closeButtonCallback();
	}
	
	private class SettingsButton extends AbstractBarButton {
		
		public SettingsButton(Context context) {
			super(context);
			this.setBackgroundResource(R.mipmap.settings);
		}

		@Override
		protected void doAction() {
			// With a null callback a tap does nothing.
			if (callback != null)
				callback.menuButtonCallback();
		}
	}
	
	private class CloseButton extends AbstractBarButton {
		
		public CloseButton(Context context) {
			super(context);
			this.setBackgroundResource(R.mipmap.close);
		}

		@Override
		protected void doAction() {
			if (callback != null)
				callback.closeButtonCallback();
		}
	}
	
	private abstract class AbstractBarButton extends ImageView implements View.OnTouchListener {
		
		public AbstractBarButton(Context context) {
			super(context);
			this.setOnTouchListener(this);
			this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP) {
				doAction();
			}
			return true;
		}
		
		protected abstract void doAction();
	}
}
