/*
 * A panel in the floating service's overlay window: a menu bar across the top and a recognition
 * canvas filling the rest. The service creates it hidden and calls enableCanvas and disableCanvas
 * around each recognition run. On screen rotation the service calls resize, which throws away both
 * children and rebuilds them at the new size. The menu bar reports its buttons back through the
 * callbacks, and each callback ends by asking the service to hide the panel.
 */
package com.telsalor.app.floatingbutton;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.telsalor.app.R;
import com.telsalor.app.ui.gesturemanager.GestureManagerActivity;
import com.telsalor.app.utils.UiUtils;

public class FloatingView extends RelativeLayout implements FloatingViewMenu.IMenuBarCallback {

    private FloatingViewMenu menubar;
    private FloatingRecognitionCanvas canvas;
    private FloatingButtonService context;
    private Handler handler;

    public FloatingView(FloatingButtonService context, Handler handler, int width, int height) {
        super(context);
        this.context = context;
        this.handler = handler;
        constructGui(width, height);
    }

    private void constructGui(int width, int height) {
        setBackgroundResource(R.drawable.floatingviewbg);

        // The menu takes 9% of the panel height, but at least 40 dp. For example, a height of 1200
        // gives 108 px and leaves the canvas 1092 px. A height of 300 at density 2 gives 80 px
        // instead of 27.
        int menuHeight = (int) Math.max(height * 0.09, 40 * UiUtils.screenDensity(context));
        // Create menubar
        menubar = new FloatingViewMenu(context, this, width, menuHeight);
        // The id must be set before the canvas rules are built, because the canvas is placed BELOW
        // this view by id.
        menubar.setId(111); // random id

        LayoutParams menuParams = new LayoutParams(width, menuHeight);
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        menuParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        addView(menubar, menuParams);

        int canvasHeight = height - menuHeight;
        LayoutParams canvasParams = new LayoutParams(width, canvasHeight);
        canvasParams.addRule(RelativeLayout.BELOW, menubar.getId());
        canvasParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        canvasParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        final String hint = getResources().getString(R.string.canvas_hint_draw_gesture);

        // Create canvas
        canvas = new FloatingRecognitionCanvas(context, width, canvasHeight,
                Color.TRANSPARENT, Color.WHITE, Color.WHITE);
        canvas.setHint(hint, Color.WHITE, 84);
        canvas.setId(2); // random id
        addView(canvas, canvasParams);
    }

    /**
     * Called after each recognition attempt, so the drawing is always wiped and the hint drawn
     * again before touches are accepted.
     */
    public void enableCanvas() {
        if (canvas == null) return;
        canvas.clear();
        canvas.drawHint();
        canvas.setEnabled(true);
    }

    public void disableCanvas() {
        if (canvas == null) return;
        canvas.setEnabled(false);
    }

    /**
     * Removing the old canvas detaches it, which shuts down its scheduler, so a recognition still
     * waiting on its delay is dropped. New children are then built at the new size.
     */
    public void resize(int width, int height) {
        removeAllViews();
        constructGui(width, height);
        invalidate();
    }

    @Override
    public void menuButtonCallback() {
        // The manager is only launched when it is not already on top. NEW_TASK is needed because
        // the start comes from a service context, and CLEAR_TASK clears any existing task.
        if(!GestureManagerActivity.activityOnTop) {
            Intent launchIntent = new Intent(context, GestureManagerActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                    Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(launchIntent);
        }
        context.hideView();
    }

    @Override
    public void closeButtonCallback() {
        // Only hides the panel; the drawing on the canvas is left as it is.
        context.hideView();
    }
}
