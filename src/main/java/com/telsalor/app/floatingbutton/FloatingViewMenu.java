/*
 * Builds a transparent horizontal bar with two square image buttons: a settings button pinned to
 * the right edge and a close button pinned to the left, each bar_height on a side. Both buttons
 * share one touch handler that runs their action when a finger is lifted. Each action forwards to
 * the IMenuBarCallback given at construction, so the owner of the bar decides what settings and
 * close actually do.
 */
package com.telsalor.app.floatingbutton;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsalor.app.R;

/**
 * Floating view bar for the service.
 */
public class FloatingViewMenu extends RelativeLayout {

    /**
     * Implemented by the owner of the bar: menuButtonCallback answers the settings button and
     * closeButtonCallback answers the close button.
     */
    public interface IMenuBarCallback {
        public void menuButtonCallback();

        public void closeButtonCallback();
    }

    protected Context context;
    protected int bar_height, bar_width;

    private CloseButton closeBtn;
    private SettingsButton settingsBtn;

    private IMenuBarCallback callback;

    /**
     * A null callback is allowed; both buttons check for it and then ignore presses.
     */
    public FloatingViewMenu(Context context, IMenuBarCallback callback, int bar_width, int bar_height) {
        super(context);

        this.callback = callback;

        this.context = context;
        this.bar_height = bar_height;
        this.bar_width = bar_width;

        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.TRANSPARENT);

        // Height is used for both sides so the button is square; with bar_height 120 each button
        // fills a 120 by 120 cell at its end of the bar.
        LayoutParams settingsBtnParams = new LayoutParams(this.bar_height, this.bar_height);
        settingsBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        settingsBtn = new SettingsButton(context);
        settingsBtn.setMinimumHeight(this.bar_height);
        settingsBtn.setMinimumWidth(this.bar_height);
        settingsBtn.setMaxHeight(this.bar_height);
        settingsBtn.setMaxWidth(this.bar_height);
        addView(settingsBtn, settingsBtnParams);

        LayoutParams closeBtnParams = new LayoutParams(this.bar_height, this.bar_height);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeBtn = new CloseButton(context);
        closeBtn.setMinimumHeight(this.bar_height);
        closeBtn.setMinimumWidth(this.bar_height);
        closeBtn.setMaxHeight(this.bar_height);
        closeBtn.setMaxWidth(this.bar_height);
        addView(closeBtn, closeBtnParams);
    }


    /**
     * Abstract class for bar menu button
     */
    private abstract class AbstractBarButton extends ImageView implements OnTouchListener {
        /**
         * Every subclass becomes its own touch listener, so presses are routed to its doAction
         * without extra wiring.
         */
        public AbstractBarButton(Context context) {
            super(context);

            setOnTouchListener(this);

            setScaleType(ScaleType.CENTER_INSIDE);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The action fires on any lift, wherever the finger has moved since it went down,
            // while DOWN and MOVE events do nothing.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                doAction();
            }

            // Returning true consumes every event, so the touch is not passed on to views behind
            // the button.
            return true;
        }

        protected abstract void doAction();
    }


    /**
     * Settings button
     */
    private class SettingsButton extends AbstractBarButton {
        public SettingsButton(Context context) {
            super(context);

            setBackgroundResource(R.mipmap.settings);
        }

        @Override
        protected void doAction() {
            if (callback != null) {
                callback.menuButtonCallback();
            }
        }
    }


    /**
     * Close button, aligned to the left of the bar.
     */
    private class CloseButton extends AbstractBarButton {
        public CloseButton(Context context) {
            super(context);

            setBackgroundResource(R.mipmap.close);
        }

        @Override
        protected void doAction() {
            if (callback != null) {
                callback.closeButtonCallback();
            }
        }
    }

}
