/*
 * Builds a transparent bottom strip holding one horizontally centered cancel button that is half
 * the screen width and the given bar height. The constructor loads the uppercase cancel title.
 * constructGui then reads the display width, sizes the shared textPaint to fit the button, and
 * adds the button. resize drops the views and rebuilds them against the current display width. The
 * inner button handles raw touch events itself and repaints its background only after a press
 * change flags it. It draws the shared title with textPaint and hides the overlay when the finger
 * is released.
 */
package com.taldezo.applocker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.telsalor.app.R;

public class AppLockerBottomBar extends RelativeLayout {
    private Context context;
    /**
     * height comes from the constructor and width from the display metrics in constructGui.
     * CancelButton.drawImage reads both, so its centering follows the last build.
     */
    protected int height, width;
    /**
     * Shared by the bar and the inner CancelButton, and rebuilt on every constructGui call.
     */
    protected Paint textPaint;
    private CancelButton cancelButton;

    private String btnCancelTitle;


    public AppLockerBottomBar(Context context, int height) {
        super(context);
        this.context = context;
        this.height = height;

        Resources resources = context.getResources();
        // Set before constructGui runs, because initTextPaint measures this string to choose the
        // text size.
        btnCancelTitle = resources
                .getString(R.string.btn_cancel)
                .toUpperCase();

        constructGui();
    }

    ;

    public void resize() {
        // Clearing first keeps each rebuild to a single button instead of stacking a new one on
        // top of the old.
        removeAllViews();
        constructGui();
        invalidate();
    }

    ;

    private void constructGui() {
        // размеры View и кнопок
        width = context.getResources().getDisplayMetrics().widthPixels;
        // The button is half the screen width. For example, a 1080 px screen gives a 540 px
        // button.
        int w = width / 2;
        int h = height;

        // Must run after width is assigned above, because the text-size search divides width by
        // two.
        initTextPaint();
        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.TRANSPARENT);


        // добавляем
        LayoutParams btnCancelLp = new LayoutParams(w, h);
        btnCancelLp.addRule(CENTER_HORIZONTAL);
        cancelButton = new CancelButton(context);
        cancelButton.setId(3);
        cancelButton.setHeight(h);
        cancelButton.setWidth(w);
        addView(cancelButton, btnCancelLp);
    }

    ;

    /**
     * Searches for the largest text size that fits the button. It starts at size 1 and grows in
     * 0.1 steps.
     */
    private void initTextPaint() {
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));

        float textSize = 1;
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        // Uses the same half-width as the button in constructGui, keeping 10% of it as side
        // margin.
        int btnCancelW = width / 2;
        double btnBoxMaxW = btnCancelW * 0.9;
        float textMaxH = height * 0.4f;

        // grow the text until it fills the button width or height limit
        String txt = btnCancelTitle;
        float txtW = textPaint.measureText(txt);
        float txtH = textPaint.descent() - textPaint.ascent();
        // With a 1080 px screen and a 192 px bar, the limits are 486 px of width and 76.8 px of
        // text height. The paint keeps the first size whose measurement reaches either limit. If
        // the bar height is zero, the loop never runs and the size stays 1.
        while ((txtW < btnBoxMaxW) && (txtH < textMaxH)) {
            textPaint.setTextSize(textSize);
            textSize += 0.1;
            txtW = textPaint.measureText(txt);
            txtH = textPaint.descent() - textPaint.ascent();
        }
    }

    /**
     * Base for bar buttons. Each button is its own OnTouchListener. onDraw repaints the background
     * only when bg_invalidation was set by construction or a touch, then always draws the subclass
     * image.
     */
    abstract private class AbstractBarButton extends Button implements OnTouchListener {
        protected boolean pressed = false;
        ;
        /**
         * Starts true in the constructor, so the first onDraw applies the normal background.
         */
        protected boolean bg_invalidation = false;
        ;
        protected Paint p;

        public AbstractBarButton(Context context) {
            super(context);
            setOnTouchListener(this);

            p = new Paint();
            p.setAntiAlias(true);

            p.setStyle(Paint.Style.STROKE);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeJoin(Paint.Join.ROUND);

            bg_invalidation = true;
        }

        ;

        protected abstract void drawImage(Canvas canvas);

        protected abstract void doAction();

        protected void drawBgNormal(Canvas canvas) {
            setBackgroundResource(0);
        }

        ;

        protected void drawBgPressed(Canvas canvas) {
            setBackgroundColor(Color.TRANSPARENT);
        }

        ;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Action 1 is MotionEvent.ACTION_UP. The release clears the pressed state, asks for a
            // redraw, and then runs the button action.
            if (event.getAction() == 1) {
                pressed = false;
                bg_invalidation = true;
                invalidate();
                doAction();
            }
            // Action 0 is MotionEvent.ACTION_DOWN. It only marks the pressed state and asks for a
            // redraw.
            if (event.getAction() == 0) {
                pressed = true;
                bg_invalidation = true;
                invalidate();
            }
            // Returning true consumes every event, including moves. The Button's own click
            // handling never sees them, so doAction runs on any release, even after dragging off
            // the button.
            return true;
        }

        ;

        @Override
        public void onDraw(Canvas canvas) {
            // Background draw (caching)
            if (bg_invalidation) {
                if (pressed) drawBgPressed(canvas);
                else drawBgNormal(canvas);
                bg_invalidation = false;
            }

            // Image draw
            drawImage(canvas);
        }

        ;
    }

    private class CancelButton extends AbstractBarButton {

        public CancelButton(Context context) {
            super(context);
            setPadding(0, 0, 0, 0);
        }

        ;

        @Override
        protected void doAction() {
            // Passes true, so hiding the overlay also sends the user to the home screen instead of
            // revealing the locked app.
            AppLockerOverlayView.hide(true);
        }

        @Override
        protected void drawImage(Canvas canvas) {
            String text = btnCancelTitle;
            float w = width / 2;
            // Centers the text horizontally within the half-screen button width.
            float x = (w - textPaint.measureText(text)) / 2f;
            // Puts the baseline so the glyph box is centered vertically. With height 192, ascent
            // -60 and descent 16, y = 96 - (-44)/2 = 118.
            float y = (float) (height * 0.5 - (textPaint.ascent() + textPaint.descent()) / 2);
            canvas.drawText(text, x, y, textPaint);
        }
    }
}
