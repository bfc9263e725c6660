/*
 * Builds a bar with two rows, one for the floating button service and one for the lock screen
 * service. Each row holds a status icon, a label, a settings button and an on/off switch, all
 * sized in code from the bar height and width supplied by UiUtils. The constructor reads each
 * service's state once to pick the starting icons and switch positions. When the needed
 * permissions are present, touching a switch flips its state, stores it in UserSettings, swaps the
 * switch and row icon, and starts or stops the service. The settings buttons only open dialogs
 * through DialogBuilder.
 */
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
    /**
     * These icon resources are picked once in the constructor from the service state and swapped
     * later by the switches' doAction.
     */
    private final int floatingOnIcon = R.mipmap.floating_on;
    private final int floatingOffIcon = R.mipmap.floating_off;
    private final int lockScreenOnIcon = R.mipmap.lock_on;
    private final int lockScreenOffIcon = R.mipmap.lock_off;

    /**
     * Held as an Activity because the switches and settings buttons open dialogs and start or stop
     * services through it.
     */
    private Activity context;
    private FloatingSwitchButton floatingSwitch;
    private LockScreenSwitchButton lockScreenSwitch;
    private ImageView floatingIcon;
    private ImageView lockScreenIcon;
    private int barHeight;
    private int barWidth;

    public SwitchView(final GestureManagerActivity context) {
        super(context);
        this.context = context;
        barHeight = UiUtils.switchViewHeight(context);
        barWidth = UiUtils.switchViewWidth(context);
        // Layout is derived from bar height: with barHeight=200, iconMargin=20, iconSize=70, settings
        // button 52, switch 135 wide and margin 28.
        final int iconMargin = (int) (barHeight * 0.1F);
        // iconSize is half of what remains after three vertical margins, so two icons plus margins
        // fill the height.
        final int iconSize = (int) ((double) (barHeight - (3 * iconMargin)) / 2);
        final int sizeButtonSettings = (int) (iconSize * 0.75);
        final int sizeButtonSwitch = (int) (sizeButtonSettings * 2.6);
        // Adding an eighth of an icon to iconMargin centres a switch that is 75% of the icon's
        // height within the icon's row. At barHeight 200 the icon centre sits at 20+35=55 and the
        // switch centre at 28+26=54.
        final int margin = (int) (iconMargin + (iconSize * 0.125));
        String labelFloating = context.getResources().getString(R.string.switch_floating_button);
        String labelLock = context.getResources().getString(R.string.switch_lockscreen);
        // Only the longer label is measured, so both labels share one font size that fits the
        // longer one.
        String currentLabel = labelFloating.length() > labelLock.length() ? labelFloating : labelLock;
        // The height limit is 60% of an icon. The width limit is 80% of what is left after five
        // margins, a switch, a settings button and an icon. With barHeight 200 and barWidth 1000
        // this gives 42 px and (1000-100-135-52-70)*0.8 = 514 px.
        float fontSize = getTextSizePx(currentLabel, (int) (iconSize * 0.6), (int) ((double) (barWidth - (iconMargin * 5) - sizeButtonSwitch - sizeButtonSettings - iconSize) * 0.8));
        setLayoutParams(new LayoutParams(barWidth, barHeight));
        setBackgroundResource(R.drawable.roundedborder);
        // The starting state comes from FloatingButtonService.enabled and
        // LockScreenService.isEnabled(), not from UserSettings.
        boolean floatingEnabled = isFloatingServiceRunning();
        floatingIcon = new ImageView(context);
        floatingIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The ids 1, 10, 3, 13, 2 and 12 serve the RIGHT_OF and LEFT_OF rules below and must stay
        // distinct within this layout.
        floatingIcon.setId(1);
        LayoutParams lp = new LayoutParams(iconSize, iconSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
        floatingIcon.setBackgroundResource(floatingEnabled ? floatingOnIcon : floatingOffIcon);
        addView(floatingIcon, lp);
        boolean lockScreenEnabled = isLockServiceRunning();
        lockScreenIcon = new ImageView(context);
        lockScreenIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lockScreenIcon.setId(10);
        lp = new LayoutParams(iconSize, iconSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(iconMargin, 0, iconMargin, iconMargin);
        lockScreenIcon.setBackgroundResource(lockScreenEnabled ? lockScreenOnIcon : lockScreenOffIcon);
        addView(lockScreenIcon, lp);
        floatingSwitch = new FloatingSwitchButton(context, floatingEnabled);
        floatingSwitch.setId(3);
        // Each switch is sizeButtonSwitch wide and sizeButtonSettings tall, for example 135 by 52
        // px at barHeight 200.
        lp = new LayoutParams(sizeButtonSwitch, sizeButtonSettings);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(margin, margin, margin, margin);
        addView(floatingSwitch, lp);
        lockScreenSwitch = new LockScreenSwitchButton(context, lockScreenEnabled);
        lockScreenSwitch.setId(13);
        lp = new LayoutParams(sizeButtonSwitch, sizeButtonSettings);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(margin, 0, margin, margin);
        addView(lockScreenSwitch, lp);
        ImageView floatingSettingsButton = new ImageView(context);
        floatingSettingsButton.setMinimumHeight(sizeButtonSettings);
        floatingSettingsButton.setMaxHeight(sizeButtonSettings);
        floatingSettingsButton.setMinimumWidth(sizeButtonSettings);
        floatingSettingsButton.setMaxWidth(sizeButtonSettings);
        floatingSettingsButton.setBackgroundResource(R.mipmap.switch_settings);
        lp = new LayoutParams(sizeButtonSettings, sizeButtonSettings);
        // Anchored by id to the switch's left edge, so changing the switch id moves this button.
        lp.addRule(RelativeLayout.LEFT_OF, floatingSwitch.getId());
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(margin, margin, 0, margin);
        addView(floatingSettingsButton, lp);
        // Opens the dialog on ACTION_DOWN and returns true for every event, so the whole gesture
        // stays with this button.
        floatingSettingsButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    DialogBuilder.floatingSettingsDialog(context);
                }
                return true;
            }
        });
        ImageView lockScreenSettingsButton = new ImageView(context);
        lockScreenSettingsButton.setMinimumHeight(sizeButtonSettings);
        lockScreenSettingsButton.setMaxHeight(sizeButtonSettings);
        lockScreenSettingsButton.setMinimumWidth(sizeButtonSettings);
        lockScreenSettingsButton.setMaxWidth(sizeButtonSettings);
        lockScreenSettingsButton.setBackgroundResource(R.mipmap.switch_settings);
        lp = new LayoutParams(sizeButtonSettings, sizeButtonSettings);
        lp.addRule(RelativeLayout.LEFT_OF, lockScreenSwitch.getId());
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(margin, margin, 0, margin);
        addView(lockScreenSettingsButton, lp);
        lockScreenSettingsButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    DialogBuilder.lockScreenSettingsDialog(context);
                }
                return true;
            }
        });
        TextView floatingLabel = new TextView(context);
        floatingLabel.setId(2);
        floatingLabel.setTextColor(Color.BLACK);
        floatingLabel.setSingleLine(true);
        floatingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        floatingLabel.setTypeface(Typeface.DEFAULT);
        floatingLabel.setText(labelFloating);
        floatingLabel.setGravity(Gravity.CENTER_VERTICAL);
        // The label height is half the bar, using integer division, plus half an icon margin, so
        // barHeight 200 and iconMargin 20 give 110 px. The RIGHT_OF and LEFT_OF rules make the
        // label fill the space between the icon and the switch.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) ((barHeight / 2) + ((double) iconMargin * 0.5)));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.RIGHT_OF, floatingIcon.getId());
        lp.setMargins(0, 0, 0, 0);
        lp.addRule(RelativeLayout.LEFT_OF, floatingSwitch.getId());
        addView(floatingLabel, lp);
        TextView lockScreenLabel = new TextView(context);
        lockScreenLabel.setId(12);
        lockScreenLabel.setTextColor(Color.BLACK);
        lockScreenLabel.setSingleLine(true);
        lockScreenLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        lockScreenLabel.setTypeface(Typeface.DEFAULT);
        lockScreenLabel.setText(labelLock);
        lockScreenLabel.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) ((barHeight / 2) + ((double) iconMargin * 0.5)));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.RIGHT_OF, lockScreenIcon.getId());
        lp.setMargins(0, 0, 0, 0);
        lp.addRule(RelativeLayout.LEFT_OF, lockScreenSwitch.getId());
        addView(lockScreenLabel, lp);
    }

    /**
     * Reads a static flag on the service class rather than asking the system which services are
     * running.
     */
    private boolean isFloatingServiceRunning() {
        return FloatingButtonService.enabled;
    }

    private boolean isLockServiceRunning() {
        return LockScreenService.isEnabled();
    }

    // Grows the text size until the text reaches the requested width or height.
    private float getTextSizePx(String str, int requestHeight, int requestWidth) {
        // Starts at 1 px and adds 0.1 px per pass, so a result near 40 px takes about 390 passes.
        // The loop stops once either the width or the line height (descent minus ascent) reaches
        // its limit, and a limit of 0 or less returns 1 px at once.
        float fontSizePx = 1;
        Paint myTextPaint = new Paint();
        myTextPaint.setTypeface(Typeface.DEFAULT);
        myTextPaint.setTextSize(fontSizePx);
        myTextPaint.setAntiAlias(true);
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
     * Inner class, so doAction can swap the row icon held by SwitchView and use its Activity.
     */
    private class FloatingSwitchButton extends ImageView implements OnTouchListener {
        /**
         * True while the switch is on. It is set from the service state at construction and
         * flipped only when a touch passes the permission checks.
         */
        protected boolean isPressed = false;

        public FloatingSwitchButton(Context context, boolean enabled) {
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
                // These checks run only when switching on, and switching off always goes through.
                // A missing usage stats permission is reported before the overlay permission,
                // which is checked only on Android M and later. Either case returns without
                // changing any state.
                if (!isPressed && UsageStatsUtils.UsageStatsRequired(context)) {
                    UsageStatsUtils.usageStatsDialog(context);
                    return true;
                }
                if (!isPressed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    DialogBuilder.overlayPermissionDialog(context);
                    return true;
                }
                isPressed = !isPressed;
                // The new state is saved to UserSettings before doAction starts or stops the
                // service.
                UserSettings.setFloatingEnabled(context, isPressed);
                doAction();
            }
            return true;
        }

        public void doAction() {
            if (isPressed) {
                setBackgroundResource(R.drawable.switch_on);
                floatingIcon.setBackgroundResource(floatingOnIcon);
                Tracker.trackFloatingEnabled(context);
                // On Android O and later, the service is started with startForegroundService,
                // which expects it to call startForeground soon after.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, FloatingButtonService.class));
                } else {
                    context.startForegroundService(new Intent(context, FloatingButtonService.class));
                }
            } else {
                setBackgroundResource(R.drawable.switch_off);
                floatingIcon.setBackgroundResource(floatingOffIcon);
                Tracker.trackFloatingDisabled(context);
                context.stopService(new Intent(context, FloatingButtonService.class));
            }
        }
    }

    /**
     * Follows FloatingSwitchButton step for step, but stores the lock screen setting and drives
     * LockScreenService and the lock icon.
     */
    private class LockScreenSwitchButton extends ImageView implements OnTouchListener {
        protected boolean isPressed = false;

        public LockScreenSwitchButton(Context context, boolean enabled) {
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
                // Uses the same gate as the floating switch: usage stats first, then overlay on M
                // and later, and only when switching on.
                if (!isPressed && UsageStatsUtils.UsageStatsRequired(context)) {
                    UsageStatsUtils.usageStatsDialog(context);
                    return true;
                }
                if (!isPressed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    DialogBuilder.overlayPermissionDialog(context);
                    return true;
                }
                // State is flipped and persisted before doAction, so UserSettings already holds
                // the new value when the service starts or stops.
                isPressed = !isPressed;
                UserSettings.setLockScreenEnabled(context, isPressed);
                doAction();
            }
            return true;
        }

        public void doAction() {
            if (isPressed) {
                setBackgroundResource(R.drawable.switch_on);
                lockScreenIcon.setBackgroundResource(lockScreenOnIcon);
                Tracker.trackLockScreenEnabled(context);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, LockScreenService.class));
                } else {
                    context.startForegroundService(new Intent(context, LockScreenService.class));
                }
            } else {
                setBackgroundResource(R.drawable.switch_off);
                lockScreenIcon.setBackgroundResource(lockScreenOffIcon);
                Tracker.trackLockScreenDisabled(context);
                context.stopService(new Intent(context, LockScreenService.class));
            }
        }
    }
}
