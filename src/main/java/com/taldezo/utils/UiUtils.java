/*
 * Holds the app's fixed colors and computes view sizes in pixels from the current display metrics,
 * so layouts scale with the screen. Most sizes are built on screenWidth and screenHeight, where
 * the height excludes the status bar. Several sizes take a share of the screen and keep it above a
 * minimum scaled by density.
 */
package com.taldezo.utils;

import android.content.Context;
import android.graphics.Color;

import java.util.Locale;

public class UiUtils {
	
	public static final int LIST_ITEM_BG_COLOR = Color.WHITE;
	
	public static final int LIST_ITEM_TEXT_COLOR = Color.BLACK;
	
	public static final int RECOGNITION_ACTIVITY_BACKGROUND = Color.argb(140, 0, 0, 0);
	
	public static final int ACTIVITY_BACKGROUND = Color.rgb(239, 236, 240);
	
	public static final int TYPE_LABEL_TEXT_COLOR = Color.rgb(208, 208, 208);
	
	public static final int TYPE_VALUE_TEXT_COLOR = Color.rgb(140, 140, 140);
	
	public static final int TITLE_BAR_TEXT_COLOR = Color.rgb(214, 227, 236);
	
	public static final int TYPE_ITEM_LOCKED_BG_COLOR = Color.rgb(255, 255, 204);
	
	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int screenHeight(Context context) {
		// The status bar height is subtracted, so this is the usable height below the status bar,
		// not the full display height.
		return context.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(context);
	}
	
	public static float screenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Returns the same height for all menu bars in the application
	 */
	public static int menuBarHeight(Context context) {
		int min_height_dp = 45;
		float height_percent = 0.06F;
		
		// Example: a usable height of 1800 px at density 3 gives max(108, 135) = 135, so the 45 dp
		// minimum wins on that screen.
		int bar_height = (int)Math.max(screenHeight(context) * height_percent, min_height_dp * screenDensity(context));
		return bar_height;
	}
	
	public static int popupDialogY(Context context) {
		return (int)(menuBarHeight(context) * 1.1);
	}

	/**
	 * The padding for almost every view in the application
	 */
	public static int activityPadding(Context context) {
		int screen_width = screenWidth(context);
		int screen_height = screenHeight(context);
		// The padding uses the shorter side of the screen: min(1080, 1800) * 0.03 = 32.4, which
		// the int cast truncates to 32.
		int padding = (int)(Math.min(screen_width, screen_height) * 0.03);
		return padding;
	}
	
	/**
	 * The height of the view for the selected type of action type
	 */
	public static int typeValueViewHeight(Context context) {
		int padding = UiUtils.activityPadding(context);
		int height = switchViewHeight(context) + padding * 2;
		return height;
	}
	
	public static int switchViewHeight(Context context) {
		int height = (int)(UiUtils.screenHeight(context) * 0.17f);
		return height;
	}
	
	public static int switchViewWidth(Context context) {
		int width = UiUtils.screenWidth(context) - UiUtils.activityPadding(context) * 2;
		return width;
	}
	
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// getIdentifier returns 0 when the platform has no such dimension, and the height then
		// stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			result = context.getResources().getDimensionPixelSize(resourceId);
		return result;
	}
	
	public static boolean isRTL() {
		return isRTL(Locale.getDefault());
	}
	
	public static boolean isRTL(Locale locale) {
		// The direction is judged from the first character of the locale's name as shown in the
		// default display language, so a name written in Arabic script returns true.
		final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
		return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}
	
	public static int actionRowHeight(Context context) {
		int width = UiUtils.screenWidth(context);
		int height = UiUtils.screenHeight(context);
		float density = UiUtils.screenDensity(context);
		int min_size = Math.min(width, height);
		int row_height = (int)(min_size * 0.15f);
		
		int min_height = (int) (60 * density);
		// Example: a 1080 x 1800 px screen at density 3 gives max(162, 180) = 180 px, which makes
		// actionRowPadding 27 and previewImageSize 180 - 54 = 126.
		return (int) Math.max(row_height, min_height);
	}
	
	public static int actionRowPadding(Context context) {
		return (int) (actionRowHeight(context) * 0.15);
	}
	
	public static int previewImageSize(Context context) {
		return actionRowHeight(context) - actionRowPadding(context) * 2;
	}
	
}
