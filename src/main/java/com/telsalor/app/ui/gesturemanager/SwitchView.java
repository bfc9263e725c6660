package com.telsalor.app.ui.gesturemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsalor.app.R;
import com.telsalor.app.dialogs.DialogBuilder;
import com.telsalor.app.floatingbutton.FloatingButtonService;
import com.telsalor.app.lockscreen.LockScreenService;
import com.telsalor.app.settings.UserSettings;
import com.telsalor.app.utils.Tracker;
import com.telsalor.app.utils.UiUtils;
import com.telsalor.app.utils.UsageStatsUtils;

@SuppressLint("ViewConstructor")
public class SwitchView extends RelativeLayout {
    private final int f_enabled = R.mipmap.floating_on;
    private final int f_disabled = R.mipmap.floating_off;
    private final int l_enabled = R.mipmap.lock_on;
    private final int l_disabled = R.mipmap.lock_off;

    private Activity context;
    private SwitchButton1 sw;
    private SwitchButton2 sw2;
    private ImageView icon;
    private ImageView icon2;
    private int barHeight;
    private int barWidth;

    public SwitchView(final GestureManagerActivity context) {
        super(context);
        this.context = context;
        barHeight = UiUtils.switchViewHeight(context);
        barWidth = UiUtils.switchViewWidth(context);
        // Layout is derived from bar height: with barHeight=200, m1=20, d1=70, settings button 52,
        // switch 135 wide and margin 28.
        final int m1 = (int) (barHeight * 0.1F);
        // d1 is half of what remains after three vertical margins, so two icons plus margins fill
        // the height.
        final int d1 = (int) ((double) (barHeight - (3 * m1)) / 2);
        final int sizeButtonSettings = (int) (d1 * 0.75);
        final int sizeButtonSwitch = (int) (sizeButtonSettings * 2.6);
        final int margin = (int) (m1 + (d1 * 0.125));
        String labelFloating = context.getResources().getString(R.string.switch_floating_button);
        String labelLock = context.getResources().getString(R.string.switch_lockscreen);
        // The longer label sets the font size and both labels use it, so the two rows match.
        String currentLabel = labelFloating.length() > labelLock.length() ? labelFloating : labelLock;
        // Width left for the label is the bar width minus five margins, the switch, the settings
        // button and the icon, reduced to 80 percent.
        float fontSize = getTextSizePx(currentLabel, (int) (d1 * 0.6), (int) ((double) (barWidth - (m1 * 5) - sizeButtonSwitch - sizeButtonSettings - d1) * 0.8));
        setLayoutParams(new LayoutParams(barWidth, barHeight));
        setBackgroundResource(R.drawable.roundedborder);
        // Initial switch and icon states come from the services' current state, not from saved
        // settings.
        boolean enabled = isFloatingServiceRunning();
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Fixed ids let the RelativeLayout rules below refer to these views; they must stay
        // distinct inside this layout.
        icon.setId(1);
        LayoutParams lp = new LayoutParams(d1, d1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(m1, m1, m1, m1);
        icon.setBackgroundResource(enabled ? f_enabled : f_disabled);
        addView(icon, lp);
        boolean enabled2 = isLockServiceRunning();
        icon2 = new ImageView(context);
        icon2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon2.setId(10);
        lp = new LayoutParams(d1, d1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(m1, 0, m1, m1);
        icon2.setBackgroundResource(enabled2 ? l_enabled : l_disabled);
        addView(icon2, lp);
        sw = new SwitchButton1(context, enabled);
        sw.setId(3);
        lp = new LayoutParams(sizeButtonSwitch, sizeButtonSettings);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(margin, margin, margin, margin);
        addView(sw, lp);
        sw2 = new SwitchButton2(context, enabled2);
        sw2.setId(13);
        lp = new LayoutParams(sizeButtonSwitch, sizeButtonSettings);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(margin, 0, margin, margin);
        addView(sw2, lp);
        ImageView buttonSettings1 = new ImageView(context);
        buttonSettings1.setMinimumHeight(sizeButtonSettings);
        buttonSettings1.setMaxHeight(sizeButtonSettings);
        buttonSettings1.setMinimumWidth(sizeButtonSettings);
        buttonSettings1.setMaxWidth(sizeButtonSettings);
        buttonSettings1.setBackgroundResource(R.mipmap.switch_settings);
        lp = new LayoutParams(sizeButtonSettings, sizeButtonSettings);
        lp.addRule(RelativeLayout.LEFT_OF, sw.getId());
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(margin, margin, 0, margin);
        addView(buttonSettings1, lp);
        buttonSettings1.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    DialogBuilder.floatingSettingsDialog(context);
                }
                return true;
            }
        });
        ImageView buttonSettings2 = new ImageView(context);
        buttonSettings2.setMinimumHeight(sizeButtonSettings);
        buttonSettings2.setMaxHeight(sizeButtonSettings);
        buttonSettings2.setMinimumWidth(sizeButtonSettings);
        buttonSettings2.setMaxWidth(sizeButtonSettings);
        buttonSettings2.setBackgroundResource(R.mipmap.switch_settings);
        lp = new LayoutParams(sizeButtonSettings, sizeButtonSettings);
        lp.addRule(RelativeLayout.LEFT_OF, sw2.getId());
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(margin, margin, 0, margin);
        addView(buttonSettings2, lp);
        buttonSettings2.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    DialogBuilder.lockScreenSettingsDialog(context);
                }
                return true;
            }
        });
        TextView txtTitle = new TextView(context);
        txtTitle.setId(2);
        txtTitle.setTextColor(Color.BLACK);
        txtTitle.setSingleLine(true);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        txtTitle.setTypeface(Typeface.DEFAULT);
        txtTitle.setText(labelFloating);
        txtTitle.setGravity(Gravity.CENTER_VERTICAL);
        // Each label takes half the bar height plus half a margin, so the two rows overlap
        // slightly in the middle.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) ((barHeight / 2) + ((double) m1 * 0.5)));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        lp.setMargins(0, 0, 0, 0);
        lp.addRule(RelativeLayout.LEFT_OF, sw.getId());
        addView(txtTitle, lp);
        TextView txtTitle2 = new TextView(context);
        txtTitle2.setId(12);
        txtTitle2.setTextColor(Color.BLACK);
        txtTitle2.setSingleLine(true);
        txtTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        txtTitle2.setTypeface(Typeface.DEFAULT);
        txtTitle2.setText(labelLock);
        txtTitle2.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) ((barHeight / 2) + ((double) m1 * 0.5)));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.RIGHT_OF, icon2.getId());
        lp.setMargins(0, 0, 0, 0);
        lp.addRule(RelativeLayout.LEFT_OF, sw2.getId());
        addView(txtTitle2, lp);
    }

    private boolean isFloatingServiceRunning() {
        return FloatingButtonService.enabled;
    }

    private boolean isLockServiceRunning() {
        return LockScreenService.isEnabled();
    }

    // Grows the text size until the text reaches the requested width or height.
    private float getTextSizePx(String str, int requestHeight, int requestWidth) {
        float fontSizePx = 1;
        Paint myTextPaint = new Paint();
        myTextPaint.setTypeface(Typeface.DEFAULT);
        myTextPaint.setTextSize(fontSizePx);
        myTextPaint.setAntiAlias(true);
        // A zero or negative width or height limit ends the loop at once and returns 1.
        while (myTextPaint.measureText(str) < requestWidth &&
                myTextPaint.descent() - myTextPaint.ascent() < requestHeight) {
            myTextPaint.setTextSize(fontSizePx);
            fontSizePx += 0.1;
        }
        return fontSizePx;
    }

    public int getPreferedHeight() {
        return barHeight;
    }

    /**
     * Switch for the floating button service; isPressed mirrors the on/off state shown.
     */
    private class SwitchButton1 extends ImageView implements OnTouchListener {
        protected boolean isPressed = false;

        public SwitchButton1(Context context, boolean enabled) {
            super(context);
            setOnTouchListener(this);
            setScaleType(ScaleType.CENTER_INSIDE);
            this.isPressed = enabled;
            setBackgroundResource(this.isPressed ? R.drawable.switch_on : R.drawable.switch_off);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Turning on is blocked until usage stats access and overlay permission are
                // available; turning off never checks them.
                if (!isPressed && UsageStatsUtils.UsageStatsRequired(context)) {
                    UsageStatsUtils.usageStatsDialog(context);
                    return true;
                }
                // Overlay permission only exists from API 23, so older versions skip this check.
                if (!isPressed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    DialogBuilder.overlayPermissionDialog(context);
                    return true;
                }
                // The state is flipped and saved before the service is started or stopped, so the
                // setting reflects the choice even if starting fails.
                isPressed = !isPressed;
                UserSettings.setFloatingEnabled(context, isPressed);
                doAction();
            }
            return true;
        }

        public void doAction() {
            if (isPressed) {
                setBackgroundResource(R.drawable.switch_on);
                icon.setBackgroundResource(f_enabled);
                Tracker.trackFloatingEnabled(context);
                // From API 26 a background start must use startForegroundService, and the service
                // is then expected to go foreground promptly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, FloatingButtonService.class));
                } else {
                    context.startForegroundService(new Intent(context, FloatingButtonService.class));
                }
            } else {
                setBackgroundResource(R.drawable.switch_off);
                icon.setBackgroundResource(f_disabled);
                Tracker.trackFloatingDisabled(context);
                context.stopService(new Intent(context, FloatingButtonService.class));
            }
        }
    }

    /**
     * Switch for the lock screen service, with the same permission checks and start rules as the
     * floating switch.
     */
    private class SwitchButton2 extends ImageView implements OnTouchListener {
        protected boolean isPressed = false;

        public SwitchButton2(Context context, boolean enabled) {
            super(context);
            setOnTouchListener(this);
            setScaleType(ScaleType.CENTER_INSIDE);
            this.isPressed = enabled;
            setBackgroundResource(this.isPressed ? R.drawable.switch_on : R.drawable.switch_off);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                if (!isPressed && UsageStatsUtils.UsageStatsRequired(context)) {
                    UsageStatsUtils.usageStatsDialog(context);
                    return true;
                }
                // Turning on the lock screen also needs overlay permission on API 23 and above.
                if (!isPressed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    DialogBuilder.overlayPermissionDialog(context);
                    return true;
                }
                // The saved setting is updated before the service is started or stopped.
                isPressed = !isPressed;
                UserSettings.setLockScreenEnabled(context, isPressed);
                doAction();
            }
            return true;
        }

        public void doAction() {
            if (isPressed) {
                setBackgroundResource(R.drawable.switch_on);
                icon2.setBackgroundResource(l_enabled);
                Tracker.trackLockScreenEnabled(context);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, LockScreenService.class));
                } else {
                    context.startForegroundService(new Intent(context, LockScreenService.class));
                }
            } else {
                setBackgroundResource(R.drawable.switch_off);
                icon2.setBackgroundResource(l_disabled);
                Tracker.trackLockScreenDisabled(context);
                context.stopService(new Intent(context, LockScreenService.class));
            }
        }
    }
}
