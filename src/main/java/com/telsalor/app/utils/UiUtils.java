/*
 * Holds the app's fixed colors and pixel sizes worked out from the display metrics, read again on
 * each call. Heights build on screenHeight, the display height less the status bar, and several
 * sizes build on others, such as row padding and preview size on actionRowHeight.
 */
package com.telsalor.app.utils;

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
		// getStatusBarHeight gives 0 when the system dimen is missing, and then nothing is taken
		// off.
		return context.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(context);

	}

	public static float screenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	
	public static int menuBarHeight(Context context) {
		// 6% of the usable height but at least 45dp; e.g. height 1800 and density 3 give 108 and
		// 135, so 135.
		int percent = (int) (UiUtils.screenHeight(context) * 0.06f);
		int dpCriteria = (int) (45 * UiUtils.screenDensity(context));
		return  Math.max(percent, dpCriteria);
	}
	
	public static int popupDialogY(Context context) {
		// e.g. a 135 px bar gives 148.5, truncated to 148.
		return (int) (menuBarHeight(context) * 1.1);
	}
	
	public static int activityPadding(Context context) {
		// 3% of the shorter side; e.g. 1080 by 1800 gives 32.
		return (int) (Math.min(screenWidth(context), screenHeight(context)) * 0.03);
	}
	
	public static int typeValueViewHeight(Context context) {
		// e.g. padding 32 and a switch height of 306, which is 17% of 1800, give 370.
		return activityPadding(context) * 2 + switchViewHeight(context);
	}
	
	public static int switchViewHeight(Context context) {
		return (int) (screenHeight(context) * 0.17f);
	}
	
	public static int switchViewWidth(Context context) {
		return screenWidth(context) - activityPadding(context) * 2;
	}
	
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// getIdentifier returns 0 when no such resource exists, which leaves the result at 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static boolean isRTL() {
		return isRTL(Locale.getDefault());
	}

	public static boolean isRTL(Locale locale) {
		// Goes by the directionality of the first character of the locale's display name, so a
		// name written in a right-to-left script counts as RTL.
		final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
		return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
				directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}

	public static int actionRowHeight(Context context) {
		// always 15% of the smallest screen side, but at least 60dp
		int percent = (int) (UiUtils.screenWidth(context) * 0.15f);
		// e.g. width 1080, height 1800, density 3: min(162, 270) = 162, raised to the 60dp floor
		// of 180.
		int criteria = (int) (UiUtils.screenHeight(context) * 0.15f);
		int percentResult = Math.min(percent, criteria);
		return  (int) Math.max(percentResult, 60 * UiUtils.screenDensity(context));
	}

	public static int actionRowPadding(Context context) {
		// always 15% of the row
		return (int) (actionRowHeight(context) * 0.15);
	}

	public static int previewImageSize(Context context) {
		// Row height less padding on both sides; e.g. 180 - 2*27 = 126.
		return actionRowHeight(context) - actionRowPadding(context) * 2;
	}
}
