/*
 * Top bar of the floating panel, holding two square image buttons: close on the left and settings
 * on the right, each as tall as the bar. Both extend AbstractBarButton, which fires when the
 * finger lifts. Each forwards to the IMenuBarCallback given at construction, and does nothing when
 * that callback is null.
 */
package com.taldezo.floatingbutton;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsalor.app.R;

public class FloatingViewMenu extends RelativeLayout {
	protected Context context;
	protected int bar_width;
	protected int bar_height;
	
	private IMenuBarCallback callback;
	
	public FloatingViewMenu(Context context, IMenuBarCallback callback, int width, int height) {
		super(context);
		
		this.callback = callback;
		this.context = context;
		
		bar_height = height;
		bar_width = width;

		
		setPadding(0, 0, 0, 0);
		setBackgroundColor(Color.TRANSPARENT);
		
		// Width and height both equal the bar height, so the buttons are squares.
		LayoutParams menuBtnLp = new LayoutParams(bar_height, bar_height);
		menuBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		settingsBtn = new SettingsButton(context);
        settingsBtn.setMinimumHeight(bar_height);
        settingsBtn.setMinimumWidth(bar_height);
        settingsBtn.setMaxHeight(bar_height);
        settingsBtn.setMaxWidth(bar_height);
		addView(settingsBtn, menuBtnLp);

		LayoutParams closeBtnLp = new LayoutParams(bar_height, bar_height);
		closeBtnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeBtn = new CloseButton(context);
		closeBtn.setMinimumHeight(bar_height);
		closeBtn.setMinimumWidth(bar_height);
		closeBtn.setMaxHeight(bar_height);
		closeBtn.setMaxWidth(bar_height);
		addView(closeBtn, closeBtnLp);
	}


	/**
	 * Implemented by the bar's owner: the settings button raises menuButtonCallback and the close
	 * button raises closeButtonCallback.
	 */
	public interface IMenuBarCallback {
		void menuButtonCallback();
		void closeButtonCallback();
	}
	
	private class CloseButton extends AbstractBarButton {
		public CloseButton(Context context) {
			super(context);
			this.setBackgroundResource(R.drawable.close);
		}

        @Override
        protected void doAction() {
            if (callback != null) {
            	callback.closeButtonCallback();
            }
        }
	}


	private SettingsButton settingsBtn;
	private CloseButton closeBtn;
	

	private class SettingsButton extends AbstractBarButton {
		public SettingsButton(Context context) {
			super(context);
			this.setBackgroundResource(R.drawable.settings);
		}

        @Override
        protected void doAction() {
            if (callback != null) {
            	callback.menuButtonCallback();
            }
        }
	}

	private abstract class AbstractBarButton extends ImageView implements OnTouchListener {
		public AbstractBarButton(Context context) {
			super(context);
			this.setOnTouchListener(this);
			this.setScaleType(ScaleType.CENTER_INSIDE);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on ACTION_UP, so a press fires once, when the finger lifts, and not on
			// down or move.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				doAction();
			}
			// Returning true consumes every event, including the ACTION_DOWN the view must accept
			// to receive the later ACTION_UP.
			return true;
		}
		
		protected abstract void doAction();
	}
}
