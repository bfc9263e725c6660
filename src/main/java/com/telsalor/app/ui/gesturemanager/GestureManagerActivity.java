/*
 * A screen that lists gestures under a title bar and a switch, with a BottomBar whose callbacks
 * this activity implements. Add opens NewGestureActivity. Remove opens a confirmation dialog for
 * the selected index. Back opens GesturesRecognitionActivity. onActivityResult forwards premium
 * purchase results to the static billing helper, and copies a picked image into the private
 * wallpaper file along with its orientation and settings flags. Static fields mark whether the
 * screen is in front and limit interstitial ads in the free version to one load every five minutes
 * within the process.
 */
package com.telsalor.app.ui.gesturemanager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telsalor.app.R;
import com.telsalor.app.app.AppConfig;
import com.telsalor.app.billing.BillingConfig;
import com.telsalor.app.billing.IabHelper;
import com.telsalor.app.dialogs.DialogBuilder;
import com.telsalor.app.lockscreen.LockScreenOverlayView;
import com.telsalor.app.settings.UserSettings;
import com.telsalor.app.ui.common.TitleBar;
import com.telsalor.app.ui.newgestureactivity.NewGestureActivity;
import com.telsalor.app.ui.recognitionactivity.GesturesRecognitionActivity;
import com.telsalor.app.utils.Tracker;
import com.telsalor.app.utils.UiUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shows the available gestures/images, allowing to the user to add a new
 * gesture/image or remove one of the existing ones
 */
public class GestureManagerActivity extends Activity implements BottomBar.IBottomBarCallback {
	/**
	 * The in-app billing helper
	 */
	public static IabHelper mHelper;
	/**
	 * Request code compared in onActivityResult to recognize an image-pick result.
	 */
	public static final int PICK_IMAGE_REQUEST = 45753;

	/**
	 * Check if the activity is shown or not to the user
	 */
	public static volatile boolean activityOnTop = false;
	public static volatile boolean ignoreLock = false;
	/**
	 * Static, so the ad limit holds across instances of the activity; 0 lets the first qualifying
	 * resume load an ad.
	 */
	private static long lastAdShown = 0;
	/**
	 * Ad when the app is the free version
	 */
	private InterstitialAd interstitial;
	/**
	 * These are set by the ActionsListActivityView constructor during onCreate;
	 * removeButtonCallback and removeGesture use gesturesList.
	 */
	private TitleBar titleBar;
	private SwitchView switchBar;
	private GesturesList gesturesList;
	private BottomBar bottomBar;

	@Override
	public void onStart() {
		super.onStart();
		Tracker.trackScreenView(this, "GestureManagerActivity");
		BillingConfig.checkSubscription(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		activityOnTop = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// activityOnTop is true only between onResume and onPause, and onKeyDown checks it.
		activityOnTop = true;

		// 5 * 60 * 1000 = 300000 ms. lastAdShown is updated when the load is requested, not when
		// the ad appears.
		if (AppConfig.isFree(GestureManagerActivity.this) && System.currentTimeMillis() - lastAdShown > 5 * 60 * 1000) {
			// Prepare an interstitial ad
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The ad is shown as soon as it finishes loading.
					interstitial.show();
				}
			});

			AdRequest adRequest = new AdRequest.Builder()
					.build();

			interstitial.loadAd(adRequest);
			lastAdShown = System.currentTimeMillis();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && activityOnTop) {
			// Opens the recognition screen, and the key is still passed to super afterwards.
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Building this view fills in the bar and list fields.
		setContentView(new ActionsListActivityView(this));
	}

	@Override
	public void addButtonCallback() {
		Intent intent = new Intent(this, NewGestureActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	public void removeButtonCallback() {
		int index = gesturesList.getSelectedIndex();
		// A negative index means nothing is selected, so no dialog is shown.
		if (index < 0) {
			return;
		}

		DialogBuilder.deleteActionDialog(this, getResources().getString(R.string.dlg_remove_title), getResources().getString(R.string.msg_remove_confirmation), index);
	}

	/**
	 * Removes an application gesture/image.
	 * 
	 * @param index
	 *            Gesture/image index to remove
	 */
	public void removeGesture(int index) {
		// index is the same value that removeButtonCallback passes to the dialog.
		gesturesList.removeItem(index);
		Tracker.trackRemoveAction(this);
	}

	@Override
	public void backButtonCallback() {
		goBack();
	}

	private void goBack() {
		Intent intent = new Intent(this, GesturesRecognitionActivity.class);
		// NEW_TASK together with CLEAR_TASK starts the recognition screen as the root of a fresh
		// task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase results go to the billing helper, and only when one has been set.
		if (requestCode == BillingConfig.getPremiumRequestCode()) {
			// Pass on the activity result to the helper for handling
			if (mHelper != null)
				mHelper.handleActivityResult(requestCode, resultCode, data);
		} else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
			try {
				int orientation = 0;
				// Get image orientation
				Uri selectedImage = data.getData();
				{
					// The array is named after file paths but asks only for the orientation
					// column.
					String[] filePathColumn = { MediaStore.Images.Media.ORIENTATION };

					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					// Orientation defaults to 0 when the provider returns no row.
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						orientation = cursor.getInt(columnIndex);
					}
					if (cursor != null)
						cursor.close();
				}

				// Try-with-resources closes both streams even if the copy fails; opening with
				// MODE_PRIVATE replaces any earlier wallpaper file.
				try (InputStream input = getContentResolver().openInputStream(selectedImage);
						FileOutputStream output = openFileOutput(LockScreenOverlayView.WALLPAPER_FILE, MODE_PRIVATE)) {

					// Copy new image
					byte[] buffer = new byte[1024];
					// Copies in chunks of 1024 bytes until read returns -1 at end of stream.
					int read = input.read(buffer);
					while (read != -1) {
						output.write(buffer, 0, read);
						read = input.read(buffer);
					}
				}

				// The flags are set only after a complete copy; any exception skips them and shows
				// an error toast instead.
				UserSettings.setWallpaperSet(this, true);
				UserSettings.setWallpaperDirty(this, true);
				UserSettings.setBgOrientation(this, orientation);

			} catch (Exception e) {
				Toast.makeText(this, R.string.msg_error, Toast.LENGTH_LONG).show();
				Tracker.trackCrash(this, e);
			}
		}
	}

	/**
	 * RelativeLayout with the title at the top, the switch below it, the bottom bar at the bottom,
	 * and the list filling the space between the switch and the bar. Ids 10, 32 and 30 are what
	 * the BELOW and ABOVE rules refer to.
	 */
	private class ActionsListActivityView extends RelativeLayout {
		public ActionsListActivityView(final Activity context) {
			super(context);

			setBackgroundColor(UiUtils.ACTIVITY_BACKGROUND);
			final int padding = UiUtils.activityPadding(context);

			String screenTitle = getResources().getString(R.string.activity_title_gestures_list);
			titleBar = new TitleBar(context, screenTitle);
			titleBar.setId(10);

			final LayoutParams titleParams = new LayoutParams(titleBar.getPreferedWidth(), titleBar.getPreferedHeight());
			titleParams.addRule(ALIGN_PARENT_TOP);
			addView(titleBar, titleParams);

			switchBar = new SwitchView(GestureManagerActivity.this);
			switchBar.setId(32);
			final LayoutParams switchParams = new LayoutParams(UiUtils.switchViewWidth(context), UiUtils.switchViewHeight(context));
			switchParams.addRule(BELOW, titleBar.getId());
			switchParams.setMargins(padding, padding, padding, padding);
			addView(switchBar, switchParams);

			// ========== Add the menu bar on bottom ==========
			bottomBar = new BottomBar(GestureManagerActivity.this, GestureManagerActivity.this);
			// Height comes from the bar's own computed height, not from the parent.
			LayoutParams menubarParams = new LayoutParams(LayoutParams.MATCH_PARENT, bottomBar.getPreferredHeight());
			menubarParams.addRule(ALIGN_PARENT_BOTTOM);
			bottomBar.setId(30);
			addView(bottomBar, menubarParams);

			// ========== Add the list of actions ==========
			LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			listParams.addRule(BELOW, switchBar.getId());
			// bottomBar gets its id before this rule reads it, so the list ends above the bar.
			listParams.addRule(ABOVE, bottomBar.getId());
			listParams.setMargins(padding, 0, padding, padding);
			gesturesList = new GesturesList(GestureManagerActivity.this);
			addView(gesturesList, listParams);
		}
	} // ActionsListActivityView class
}
