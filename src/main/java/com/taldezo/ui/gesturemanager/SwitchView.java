/*
 * Builds a fixed-size bar with two rows of controls, the floating-button toggle on top and the
 * lock-screen toggle below. Each row has a state icon on the left, a label, a settings button that
 * opens a dialog, and an on/off switch on the right, all placed by RelativeLayout rules that refer
 * to the views' IDs. Every size is derived from the bar height and width supplied by UiUtils. The
 * switches start from the services' static enabled flags; a tap flips the state, saves it through
 * UserSettings, swaps both images, records the change with Tracker and starts or stops the
 * matching service.
 */
package com.taldezo.ui.gesturemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldezo.dialogs.DialogBuilder;
import com.taldezo.floatingbutton.FloatingButtonService;
import com.taldezo.lockscreen.LockScreenService;
import com.taldezo.settings.UserSettings;
import com.taldezo.utils.Tracker;
import com.taldezo.utils.UiUtils;
import com.taldezo.utils.UsageStatsUtils;
import com.telsalor.app.R;

public class SwitchView extends RelativeLayout
{
	/**
	 * The hosting Activity; the inner switch classes use it to start and stop services and to show
	 * dialogs.
	 */
	private Activity context;
	private int barWidth;
	private int barHeight;
	
	private FloatingSwitchButton floatingSwitch;		// switch at floating button
	private LockScreenSwitchButton lockScreenSwitch;		// switch at lockscreen
	
	/**
	 * Row icons that the switch classes swap when their state changes.
	 */
	private ImageView floatingIcon;
	private ImageView lockScreenIcon;
	
	private final int floatingOnIcon = R.drawable.floating_on;
	private final int floatingOffIcon = R.drawable.floating_off;
	
	private final int lockScreenOnIcon = R.drawable.lock_on;
	private final int lockScreenOffIcon = R.drawable.lock_off;
	
	
	public SwitchView(final Activity context)
	{
		super(context);
		this.context = context;
		barHeight = UiUtils.switchViewHeight(context);
		barWidth = UiUtils.switchViewWidth(context);
		
		// Worked example for a 200 px bar: padding 20, image (200 - 60) / 2 = 70, switch height
		// 52, switch width 135, switch margin 28 (20 + 8.75 truncated), settings size 52.
		int padding = (int)(barHeight * 0.1f);		
		int img_size = (barHeight - padding * 3) / 2;
		int switch_height = (int)(img_size * 0.75);
		int switch_width = (int)(switch_height * 2.6);
		int switch_margin = (int)(padding + img_size * 0.125);
		int settings_size = switch_height;
		
		String floatingText = context.getResources().getString(R.string.switch_floating_button);			
		String lockScreenText = context.getResources().getString(R.string.switch_lockscreen);
		String maxString;
		// The longer label sets the font size so both labels share one size that fits the longer
		// text; on equal length the lock-screen text is used.
		if (floatingText.length() > lockScreenText.length()) {maxString = floatingText;} else {maxString = lockScreenText;};
		
		// 80% of the width left after five paddings, the switch, the settings button and the icon;
		// the text height is 60% of the icon size.
		int text_width = (int)((barWidth - padding * 5 - switch_width - settings_size - img_size) * 0.8);
		int text_height = (int)(img_size * 0.6);
		float text_size = getTextSizePx(maxString, text_height , text_width);
			
		RelativeLayout.LayoutParams colp = new RelativeLayout.LayoutParams(barWidth, barHeight);
		setLayoutParams(colp);
		setBackgroundResource(R.drawable.roundedborder);
		
		// Both starting states come from static flags on the services, not from UserSettings.
		boolean isFloatEnabled = this.isFloatingServiceRunning();
		
		floatingIcon = new ImageView(context);
		floatingIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// IDs let RelativeLayout rules such as RIGHT_OF and LEFT_OF refer to these views, so each
		// ID used here has to be distinct within the bar.
		floatingIcon.setId(1);
		RelativeLayout.LayoutParams floatingIconLp = new RelativeLayout.LayoutParams(img_size, img_size);
		floatingIconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		floatingIconLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		floatingIconLp.setMargins(padding, padding, padding, padding);
		floatingIcon.setBackgroundResource(isFloatEnabled ? R.drawable.floating_on : R.drawable.floating_off);
		addView(floatingIcon, floatingIconLp);
		
		
		boolean isLockServiceRunning = this.isLockServiceRunning();
		
		lockScreenIcon = new ImageView(context);
		lockScreenIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		lockScreenIcon.setId(10);
		RelativeLayout.LayoutParams lockScreenIconLp = new RelativeLayout.LayoutParams(img_size, img_size);
		lockScreenIconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lockScreenIconLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lockScreenIconLp.setMargins(padding, 0, padding, padding);
		lockScreenIcon.setBackgroundResource(isLockServiceRunning ? R.drawable.lock_on : R.drawable.lock_off);
		addView(lockScreenIcon, lockScreenIconLp);
		
			
		floatingSwitch = new FloatingSwitchButton(context, isFloatEnabled);
		floatingSwitch.setId(3);
		RelativeLayout.LayoutParams floatingSwitchLp = new RelativeLayout.LayoutParams(switch_width, switch_height);
		floatingSwitchLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		floatingSwitchLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		floatingSwitchLp.setMargins(switch_margin, switch_margin, switch_margin, switch_margin);
		addView(floatingSwitch, floatingSwitchLp);
		
		
		lockScreenSwitch = new LockScreenSwitchButton(context, isLockServiceRunning);
		lockScreenSwitch.setId(13);
		RelativeLayout.LayoutParams lockScreenSwitchLp = new RelativeLayout.LayoutParams(switch_width, switch_height);
		lockScreenSwitchLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lockScreenSwitchLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lockScreenSwitchLp.setMargins(switch_margin, 0, switch_margin, switch_margin);
		addView(lockScreenSwitch, lockScreenSwitchLp);
		
		
		ImageView floatingSettings = new ImageView(context);
		floatingSettings.setMinimumHeight(settings_size);
		floatingSettings.setMaxHeight(settings_size);
		floatingSettings.setMinimumWidth(settings_size);
		floatingSettings.setMaxWidth(settings_size);
		floatingSettings.setBackgroundResource(R.drawable.switch_settings);
		RelativeLayout.LayoutParams floatingSettingsLp = new RelativeLayout.LayoutParams(settings_size, settings_size);
		// Sits just left of the floating switch on the top row.
		floatingSettingsLp.addRule(RelativeLayout.LEFT_OF, floatingSwitch.getId());
		floatingSettingsLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		floatingSettingsLp.setMargins(switch_margin, switch_margin, 0, switch_margin);
		addView(floatingSettings, floatingSettingsLp);
		floatingSettings.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Opens the dialog on touch down; returning true claims the whole touch stream for
				// this view.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					DialogBuilder.floatingSettingsDialog(context);
				}
				return true;
			}
		});
		
		ImageView lockSettings = new ImageView(context);
		lockSettings.setMinimumHeight(settings_size);
		lockSettings.setMaxHeight(settings_size);
		lockSettings.setMinimumWidth(settings_size);
		lockSettings.setMaxWidth(settings_size);
		lockSettings.setBackgroundResource(R.drawable.switch_settings);
		RelativeLayout.LayoutParams lockSettingsLp = new RelativeLayout.LayoutParams(settings_size, settings_size);
		lockSettingsLp.addRule(RelativeLayout.LEFT_OF, lockScreenSwitch.getId());
		lockSettingsLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lockSettingsLp.setMargins(switch_margin, switch_margin, 0, switch_margin);
		addView(lockSettings, lockSettingsLp);
		lockSettings.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					DialogBuilder.lockScreenSettingsDialog(context);
				}
				return true;
			}
		});
								
		TextView floatingLabel = new TextView(context);
		floatingLabel.setId(2);
		floatingLabel.setTextColor(Color.BLACK);
		floatingLabel.setSingleLine(true);
		floatingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		floatingLabel.setTypeface(Typeface.DEFAULT);
		floatingLabel.setText(floatingText);
		floatingLabel.setGravity(Gravity.CENTER_VERTICAL);
		// Half the bar plus half a padding: a 200 px bar gives 100 + 10 = 110 px, with barHeight /
		// 2 done as integer division.
		RelativeLayout.LayoutParams floatingLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(barHeight / 2 + padding * 0.5));			
		floatingLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		floatingLabelParams.addRule(RelativeLayout.RIGHT_OF, floatingIcon.getId());
		floatingLabelParams.setMargins(0, 0, 0, 0);
		// MATCH_PARENT is bounded by the RIGHT_OF and LEFT_OF rules, so the label fills the space
		// between the icon and the switch.
		floatingLabelParams.addRule(RelativeLayout.LEFT_OF, floatingSwitch.getId());
		addView(floatingLabel, floatingLabelParams);
		
		
		TextView lockScreenLabel = new TextView(context);
		lockScreenLabel.setId(12);
		lockScreenLabel.setTextColor(Color.BLACK);
		lockScreenLabel.setSingleLine(true);
		lockScreenLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		lockScreenLabel.setTypeface(Typeface.DEFAULT);
		lockScreenLabel.setText(lockScreenText);
		lockScreenLabel.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams lockScreenLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(barHeight / 2 + padding * 0.5));			
		lockScreenLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lockScreenLabelParams.addRule(RelativeLayout.RIGHT_OF, lockScreenIcon.getId());
		lockScreenLabelParams.setMargins(0, 0, 0, 0);
		lockScreenLabelParams.addRule(RelativeLayout.LEFT_OF, lockScreenSwitch.getId());
		addView(lockScreenLabel, lockScreenLabelParams);	
	}
	
	
	
	/**
	 * Reads the service's public static flag rather than asking the system which services are
	 * running.
	 */
	private boolean isFloatingServiceRunning()
	{		
		return FloatingButtonService.enabled;
	}
	   
	private boolean isLockServiceRunning()
	{
		return LockScreenService.enabled;
	}
		    
	
	/**
	 * Grows a font size from 1 in steps of 0.1 while the text is narrower than textWidth and the
	 * line height (descent minus ascent) is below textHeight. Each pass applies the current size
	 * to the paint and then adds 0.1, so the returned size is one step above the last size
	 * applied. If the text already reaches the width at size 1, or the height limit is already
	 * met, it returns 1.
	 */
	private float getTextSizePx(String text, int textHeight, int textWidth)
	{
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT);
		float size = 1;
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		while (paint.measureText(text) < textWidth)
		{
			if (paint.descent() - paint.ascent() < textHeight)
			{
			    paint.setTextSize(size);
			    size += 0.1;
			}

			else
			{
				break;
			}
		}
		return size;
	}
	
	
	/**
	 * Bar height in pixels as computed in the constructor from UiUtils.
	 */
	public int getPreferedHeight()
	{
		return barHeight;
	}

	
	/**
	 * Toggle for the floating button; isPressed mirrors whether the service should be running.
	 */
	private class FloatingSwitchButton extends ImageView implements OnTouchListener
	{
		protected boolean isPressed = false;
			
		public FloatingSwitchButton(Context context, boolean isEnabled)
		{
			super(context);

			setOnTouchListener(this);
			setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			isPressed = isEnabled;
			
			setBackgroundResource(isPressed ? R.drawable.switch_on : R.drawable.switch_off);
		}
		    

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{			
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Turning on is held back while usage-stats access is required: the dialog is
				// shown and the state is left unchanged. Turning off is never held back.
				if (!isPressed && UsageStatsUtils.UsageStatsRequired(context))
				{		
					UsageStatsUtils.usageStatsDialog(context);	
				}
				else 
				{
					// Flips the state, saves it to UserSettings, then applies it through doAction.
					isPressed = !isPressed;
					UserSettings.setFloatingEnabled(context, isPressed);
					doAction();
				}
			}
			return true;
		}
		 
			 
			 
		/**
		 * Brings the switch image, the row icon, tracking and the service in line with isPressed;
		 * it acts on the current value and does not flip it.
		 */
		public void doAction()
		{
			if (isPressed)
			{
				setBackgroundResource(R.drawable.switch_on);
				floatingIcon.setBackgroundResource(R.drawable.floating_on);	
				Tracker.trackFloatingEnabled(context);	
				context.startService(new Intent(context, FloatingButtonService.class));
			}
			
			else
			{
				setBackgroundResource(R.drawable.switch_off);
				floatingIcon.setBackgroundResource(R.drawable.floating_off);	
				Tracker.trackFloatingDisabled(context);	
				context.stopService(new Intent(context, FloatingButtonService.class));
			}
		}
	}
		 
		 	
	
	/**
	 * Same toggle for the lock screen but without the usage-stats check, so each touch down flips
	 * it.
	 */
	private class LockScreenSwitchButton extends ImageView implements OnTouchListener
	{
		protected boolean isPressed = false;
			
		public LockScreenSwitchButton(Context context, boolean isEnabled)
		{
			super(context);
			
			setOnTouchListener(this);
			setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			isPressed = isEnabled;			
			setBackgroundResource(isPressed ? R.drawable.switch_on : R.drawable.switch_off);
		}
		    

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{	
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				isPressed = !isPressed;
				UserSettings.setLockScreenEnabled(context, isPressed);
				doAction();	
			}
			return true;
		}
		 
			 
		/**
		 * Does what FloatingSwitchButton.doAction does, for the lock-screen icon and service.
		 */
		public void doAction()
		{
			if (isPressed)
			{
				setBackgroundResource(R.drawable.switch_on);
				lockScreenIcon.setBackgroundResource(R.drawable.lock_on);	
				Tracker.trackLockScreenEnabled(context);	
				context.startService(new Intent(context, LockScreenService.class));
			}
			
			else
			{
				setBackgroundResource(R.drawable.switch_off);
				lockScreenIcon.setBackgroundResource(R.drawable.lock_off);	
				Tracker.trackLockScreenDisabled(context);	
				context.stopService(new Intent(context, LockScreenService.class));
			}
		}
	}
}
