/*
 * Hosts the gesture list screen: a title bar, a SwitchView, a GesturesList and the BottomBar, with
 * the activity acting as the bar's callback. Add opens NewGestureActivity unless the free
 * edition's action limit is reached, and remove asks for confirmation through DialogBuilder. Back,
 * from the bar or the hardware key, restarts GesturesRecognitionActivity. Lifecycle methods
 * forward to analytics, Batch and the subscription check. In the free edition onResume loads an
 * interstitial ad at most once per five minutes, using a static timestamp. onActivityResult passes
 * billing results to the static IabHelper and stores a picked lock-screen background.
 */
package com.taldezo.ui.gesturemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.batch.android.Batch;
import com.taldezo.app.AppConfig;
import com.taldezo.billing.BillingConfig;
import com.taldezo.billing.IabHelper;
import com.taldezo.dialogs.DialogBuilder;
import com.taldezo.settings.UserSettings;
import com.taldezo.ui.common.TitleBar;
import com.taldezo.ui.newgestureactivity.NewGestureActivity;
import com.taldezo.ui.recognitionactivity.GesturesRecognitionActivity;
import com.taldezo.utils.IntentUtils;
import com.taldezo.utils.Tracker;
import com.taldezo.utils.UiUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telsalor.app.R;

import java.io.File;

public class GestureManagerActivity extends Activity implements
		BottomBar.IBottomBarCallback {
	/**
	 * True only between onResume and onPause; onKeyDown reads it, and volatile makes changes
	 * visible across threads.
	 */
	public static volatile boolean activityOnTop = false;

	/**
	 * Static and possibly null; onActivityResult forwards billing results only when it is set.
	 */
	public static IabHelper mHelper;

	public static volatile boolean ignoreLock = false;

	// Controls
	private InterstitialAd interstitial;
	private TitleBar titleBar;
	private GesturesList gesturesList;
	private BottomBar bottomBar;
	private SwitchView switchBar;
	/**
	 * Static, so the five-minute gap holds across activity instances in one process; starting at 0
	 * lets the first resume qualify.
	 */
	private static long lastAdShown = 0;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		BillingConfig.checkSubscription(this);
		Batch.onStart(this);
	}

	@Override
	public void onStop() {
		Batch.onStop(this);
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDestroy() {
		Batch.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Batch.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		activityOnTop = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		activityOnTop = true;
		if (AppConfig.isFree(this)) {
			// show an interstitial at most once every 5 minutes
			if (System.currentTimeMillis() - lastAdShown > 300000) {
				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						// The ad is shown only after it has loaded, from the listener, not right
						// after loadAd.
						interstitial.show();
					}
				});
				// Create ad request.
				AdRequest adRequest = new AdRequest.Builder().build();

				// Begin loading your interstitial.
				interstitial.loadAd(adRequest);
				lastAdShown = System.currentTimeMillis();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the recognition screen only while this activity is on top; super is still
		// called, so the default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && activityOnTop) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ActionsListActivityView(this));
		AppConfig.isFree(this);
	}

	private class ActionsListActivityView extends RelativeLayout {

		public ActionsListActivityView(Activity context) {
			super(context);
			setBackgroundColor(UiUtils.ACTIVITY_BACKGROUND);

			int padding = UiUtils.activityPadding(context);

			String applicationTitle = getResources().getString(
					R.string.activity_title_gestures_list);
			titleBar = new TitleBar(context, applicationTitle);
			// Ids 10, 32 and 30 are set before the BELOW and ABOVE rules that refer to them are
			// built.
			titleBar.setId(10);
			RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
					titleBar.getPreferedWidth(), titleBar.getPreferedHeight());
			titleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(titleBar, titleLp);

			switchBar = new SwitchView(GestureManagerActivity.this);
			switchBar.setId(32);
			RelativeLayout.LayoutParams swtichLp = new RelativeLayout.LayoutParams(
					UiUtils.switchViewWidth(context),
					UiUtils.switchViewHeight(context));
			swtichLp.addRule(RelativeLayout.BELOW, titleBar.getId());
			swtichLp.setMargins(padding, padding, padding, padding);
			addView(switchBar, swtichLp);

			bottomBar = new BottomBar(GestureManagerActivity.this,
					GestureManagerActivity.this);
			RelativeLayout.LayoutParams barLp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, bottomBar.getPreferredHeight());
			barLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomBar.setId(30);
			addView(bottomBar, barLp);

			RelativeLayout.LayoutParams listViewLp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The list fills the space between the switch and the bottom bar, inset by the
			// activity padding.
			listViewLp.addRule(RelativeLayout.BELOW, switchBar.getId());
			listViewLp.addRule(RelativeLayout.ABOVE, bottomBar.getId());
			listViewLp.setMargins(padding, 0, padding, padding);
			gesturesList = new GesturesList(GestureManagerActivity.this);
			addView(gesturesList, listViewLp);
		}
	}

	@Override
	public void addButtonCallback() {
		// In the free edition, once the list holds exactly MAX_ACTIONS items a premium purchase
		// dialog replaces the new-gesture screen.
		if (AppConfig.isFree(this)
				&& gesturesList.size() == AppConfig.MAX_ACTIONS) {
			String titleText = getResources().getString(
					R.string.dlg_premium_title);
			String msgText = getResources().getString(R.string.msg_premium2);
			DialogBuilder.purchasePremiumDialog(this, titleText, msgText);
		} else {
			Intent intent = new Intent(GestureManagerActivity.this,
					NewGestureActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void removeButtonCallback() {
		// A negative index means no gesture is selected, and the tap is ignored.
		int pos = gesturesList.getSelectedIndex();
		if (pos >= 0) {
			String titleText = getResources()
					.getString(R.string.dlg_remove_title);
			String msgText = getResources().getString(
					R.string.msg_remove_confirmation);
			// The selected position goes to the dialog; removeGesture removes by that same index
			// and records the removal.
			DialogBuilder.deleteActionDialog(this, titleText, msgText, pos);
		}
	}

	public void removeGesture(int removePosition) {
		gesturesList.removeItem(removePosition);
		Tracker.trackRemoveAction(this);
	}

	@Override
	public void backButtonCallback() {
		goBack();
	}

	private void goBack() {
		Intent intent = new Intent(GestureManagerActivity.this,
				GesturesRecognitionActivity.class);
		// NEW_TASK with CLEAR_TASK clears the current task, so the recognition screen becomes its
		// root and this screen is gone.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing results are matched by their request code first and handled only when the helper
		// exists.
		if (requestCode == BillingConfig.getPremiumRequestCode()) {
			if (mHelper != null)
				mHelper.handleActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 7 && resultCode == RESULT_OK) {

			// picked lock screen background
			String path = IntentUtils.getPathFromIntent(this, data);
			// The picked image is stored only if its path resolves to an existing file; otherwise
			// the setting becomes "transparent", the failure is tracked and the user sees an error
			// toast.
			if (path != null && new File(path).exists()) {
				UserSettings.setLockScreenBackground(this, path);
			} else {
				UserSettings.setLockScreenBackground(this, "transparent");
				Tracker.trackErrorImagePath(this, data);
				String msg = getResources().getString(
						R.string.lss_picture_error);
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

			}
		}
	}

}
