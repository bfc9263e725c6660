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

/**
 * Bar with two toggles: the top one starts and stops the floating button service, the bottom one
 * the lock screen service. Each toggle has an icon, a label and a settings button.
 */
public class SwitchView extends RelativeLayout
{
	private Activity context;
	private int barWidth;
	private int barHeight;
	
	private SwitchButton1 sw;		// switch at floating button
	private SwitchButton2 sw2;		// switch at lockscreen
	
	private ImageView icon;
	private ImageView icon2;
	
	private final int f_enabled = R.drawable.floating_on;
	private final int f_disabled = R.drawable.floating_off;
	
	private final int l_enabled = R.drawable.lock_on;
	private final int l_disabled = R.drawable.lock_off;
	
	
	public SwitchView(final Activity context)
	{
		super(context);
		this.context = context;
		barHeight = UiUtils.switchViewHeight(context);
		barWidth = UiUtils.switchViewWidth(context);
		
		// Two image rows share the height with three paddings between and around them. For
		// barHeight 100: padding 10, img_size 35, switch 26x67, switch_margin 14.
		int padding = (int)(barHeight * 0.1f);		
		int img_size = (barHeight - padding * 3) / 2;
		int switch_height = (int)(img_size * 0.75);
		int switch_width = (int)(switch_height * 2.6);
		int switch_margin = (int)(padding + img_size * 0.125);
		int settings_size = switch_height;
		
		String text_1 = context.getResources().getString(R.string.switch_floating_button);			
		String text_2 = context.getResources().getString(R.string.switch_lockscreen);
		String maxString;
		// Both labels use the size fitted to the longer string, so they render at the same size.
		if (text_1.length() > text_2.length()) {maxString = text_1;} else {maxString = text_2;};
		
		// The width left for the label after the icon, the switch, the settings button and five
		// paddings, reduced to 80 percent.
		int text_width = (int)((barWidth - padding * 5 - switch_width - settings_size - img_size) * 0.8);
		int text_height = (int)(img_size * 0.6);
		float text_size = getTextSizePx(maxString, text_height , text_width);
			
		RelativeLayout.LayoutParams colp = new RelativeLayout.LayoutParams(barWidth, barHeight);
		setLayoutParams(colp);
		setBackgroundResource(R.drawable.roundedborder);
		
		// Initial states come from the services' static enabled flags, not from UserSettings.
		boolean isFloatEnabled = this.isFloatingServiceRunning();
		
		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// These fixed IDs let RelativeLayout rules such as RIGHT_OF and LEFT_OF refer to the
		// views. They must stay distinct within this layout.
		icon.setId(1);
		RelativeLayout.LayoutParams imglp = new RelativeLayout.LayoutParams(img_size, img_size);
		imglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imglp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imglp.setMargins(padding, padding, padding, padding);
		icon.setBackgroundResource(isFloatEnabled ? R.drawable.floating_on : R.drawable.floating_off);
		addView(icon, imglp);
		
		
		boolean isLockServiceRunning = this.isLockServiceRunning();
		
		icon2 = new ImageView(context);
		icon2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		icon2.setId(10);
		RelativeLayout.LayoutParams img2lp = new RelativeLayout.LayoutParams(img_size, img_size);
		img2lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		img2lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		img2lp.setMargins(padding, 0, padding, padding);
		icon2.setBackgroundResource(isLockServiceRunning ? R.drawable.lock_on : R.drawable.lock_off);
		addView(icon2, img2lp);
		
			
		sw = new SwitchButton1(context, isFloatEnabled);
		sw.setId(3);
		RelativeLayout.LayoutParams swlp = new RelativeLayout.LayoutParams(switch_width, switch_height);
		swlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		swlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		swlp.setMargins(switch_margin, switch_margin, switch_margin, switch_margin);
		addView(sw, swlp);
		
		
		sw2 = new SwitchButton2(context, isLockServiceRunning);
		sw2.setId(13);
		RelativeLayout.LayoutParams sw2lp = new RelativeLayout.LayoutParams(switch_width, switch_height);
		sw2lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sw2lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sw2lp.setMargins(switch_margin, 0, switch_margin, switch_margin);
		addView(sw2, sw2lp);
		
		
		ImageView floatingSettings = new ImageView(context);
		floatingSettings.setMinimumHeight(settings_size);
		floatingSettings.setMaxHeight(settings_size);
		floatingSettings.setMinimumWidth(settings_size);
		floatingSettings.setMaxWidth(settings_size);
		floatingSettings.setBackgroundResource(R.drawable.switch_settings);
		RelativeLayout.LayoutParams floatingSettingsLp = new RelativeLayout.LayoutParams(settings_size, settings_size);
		// The settings button sits immediately left of its switch. The label's LEFT_OF rule points
		// at the switch, not at this button.
		floatingSettingsLp.addRule(RelativeLayout.LEFT_OF, sw.getId());
		floatingSettingsLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		floatingSettingsLp.setMargins(switch_margin, switch_margin, 0, switch_margin);
		addView(floatingSettings, floatingSettingsLp);
		floatingSettings.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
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
		lockSettingsLp.addRule(RelativeLayout.LEFT_OF, sw2.getId());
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
								
		TextView text = new TextView(context);
		text.setId(2);
		text.setTextColor(Color.BLACK);
		text.setSingleLine(true);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		text.setTypeface(Typeface.DEFAULT);
		text.setText(text_1);
		text.setGravity(Gravity.CENTER_VERTICAL);
		// Each label takes half the bar height plus half a padding; for barHeight 100 that is 55.
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(barHeight / 2 + padding * 0.5));			
		textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		textParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		textParams.setMargins(0, 0, 0, 0);
		textParams.addRule(RelativeLayout.LEFT_OF, sw.getId());
		addView(text, textParams);
		
		
		TextView text2 = new TextView(context);
		text2.setId(12);
		text2.setTextColor(Color.BLACK);
		text2.setSingleLine(true);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		text2.setTypeface(Typeface.DEFAULT);
		text2.setText(text_2);
		text2.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams text2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(barHeight / 2 + padding * 0.5));			
		text2Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		text2Params.addRule(RelativeLayout.RIGHT_OF, icon2.getId());
		text2Params.setMargins(0, 0, 0, 0);
		text2Params.addRule(RelativeLayout.LEFT_OF, sw2.getId());
		addView(text2, text2Params);	
	}
	
	
	
	private boolean isFloatingServiceRunning()
	{		
		return FloatingButtonService.enabled;
	}
	   
	private boolean isLockServiceRunning()
	{
		return LockScreenService.enabled;
	}
		    
	
	/**
	 * Grows the font size in 0.1 steps from 1 until the text reaches textWidth or its line height
	 * reaches textHeight. The paint is set one step behind size, so the returned size is up to 0.1
	 * larger than the last size measured. The loop ends because the text width grows with the
	 * size.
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
	
	
	public int getPreferedHeight()
	{
		return barHeight;
	}

	
	private class SwitchButton1 extends ImageView implements OnTouchListener
	{
		protected boolean isPressed = false;
			
		public SwitchButton1(Context context, boolean isEnabled)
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
				// Turning the floating button on first needs usage stats access when
				// UsageStatsUtils says it is required. In that case the state is not toggled and a
				// dialog is shown. Turning it off is never blocked.
				if (!isPressed && UsageStatsUtils.UsageStatsRequired(context))
				{		
					UsageStatsUtils.usageStatsDialog(context);	
				}
				else 
				{
					isPressed = !isPressed;
					// The setting is saved before the service is started or stopped.
					UserSettings.setFloatingEnabled(context, isPressed);
					doAction();
				}
			}
			return true;
		}
		 
			 
			 
		/**
		 * Updates the switch and icon images, records the change, and then starts or stops the
		 * service to match isPressed.
		 */
		public void doAction()
		{
			if (isPressed)
			{
				setBackgroundResource(R.drawable.switch_on);
				icon.setBackgroundResource(R.drawable.floating_on);	
				Tracker.trackFloatingEnabled(context);	
				context.startService(new Intent(context, FloatingButtonService.class));
			}
			
			else
			{
				setBackgroundResource(R.drawable.switch_off);
				icon.setBackgroundResource(R.drawable.floating_off);	
				Tracker.trackFloatingDisabled(context);	
				context.stopService(new Intent(context, FloatingButtonService.class));
			}
		}
	}
		 
		 	
	
	private class SwitchButton2 extends ImageView implements OnTouchListener
	{
		protected boolean isPressed = false;
			
		public SwitchButton2(Context context, boolean isEnabled)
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
				// The lock screen toggle has no permission gate and flips on every touch down.
				isPressed = !isPressed;
				UserSettings.setLockScreenEnabled(context, isPressed);
				doAction();	
			}
			return true;
		}
		 
			 
		public void doAction()
		{
			if (isPressed)
			{
				setBackgroundResource(R.drawable.switch_on);
				icon2.setBackgroundResource(R.drawable.lock_on);	
				Tracker.trackLockScreenEnabled(context);	
				context.startService(new Intent(context, LockScreenService.class));
			}
			
			else
			{
				setBackgroundResource(R.drawable.switch_off);
				icon2.setBackgroundResource(R.drawable.lock_off);	
				Tracker.trackLockScreenDisabled(context);	
				context.stopService(new Intent(context, LockScreenService.class));
			}
		}
	}
}
