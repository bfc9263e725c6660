/*
 * Runs the screen for creating a new gesture action. The user picks an action type and value in a
 * TypeValueView, draws training patterns in a GesturePatternsView, and saves through the BottomBar
 * callback. saveAction checks the type, the value, duplicates and the pattern count on the UI
 * thread. SaveActionTask then copies a picked file into private storage when needed and teaches
 * each pattern to the Recognizer in the background. A file chosen in the system picker arrives in
 * onActivityResult, which keeps its intent and name so the save task can read the file later. A
 * successful save and the back key both return to GestureManagerActivity.
 */
package com.telsalor.app.ui.newgestureactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telsalor.app.R;
import com.telsalor.app.applocker.AppLockerService;
import com.telsalor.app.billing.IabHelper;
import com.telsalor.app.core.GestureAction;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.core.GesturePattern;
import com.telsalor.app.core.Recognizer;
import com.telsalor.app.data.DatabaseManager;
import com.telsalor.app.dialogs.DialogBuilder;
import com.telsalor.app.ui.common.TitleBar;
import com.telsalor.app.ui.gesturemanager.GestureManagerActivity;
import com.telsalor.app.utils.MimeUtils;
import com.telsalor.app.utils.Tracker;
import com.telsalor.app.utils.UiAsyncTask;
import com.telsalor.app.utils.UiUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

public class NewGestureActivity extends Activity implements BottomBar.IBottomBarCallback
{
	/**
	 * Request code that separates file-picker results from the billing results forwarded to
	 * mHelper in onActivityResult.
	 */
	public static final int PICK_FILE_REQUEST = 45755;
	
	/**
	 * Static and shared; any activity result that is not a successful file pick is passed to it
	 * when it is set.
	 */
	public static IabHelper mHelper;
	/**
	 * Set in onResume and cleared in onPause; onKeyDown navigates back only while it is true.
	 */
	public static boolean activityOnTop = false;	
	GesturePatternsView patternsView;
	private BottomBar bottomBar;
	private TitleBar titleBar;
	private TypeValueView typeValue;
	/**
	 * Saved as the value for types that allow an empty value, so the stored value is never a blank
	 * string.
	 */
	private final String noValueStub = " ";
	
	//we will need these objects to save chosen file if we have any
	private Intent fileIntent = null;
	/**
	 * Both stay null until a file is picked; SaveActionTask reads the data URI of fileIntent for
	 * OPEN_FILE actions.
	 */
	private String fileName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(new NewActivityView(this));		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only a successful pick that carries an intent is handled here; every other result,
		// including a cancelled pick, goes to mHelper instead.
		if(requestCode == PICK_FILE_REQUEST && resultCode == Activity.RESULT_OK && intent != null)
		{
			Uri uri = intent.getData();					
			if(uri != null)
			{
				String pickedFileName = MimeUtils.getFileName(this, uri);
				// An empty name leaves any earlier pick in place and shows an error toast.
				if(!"".equals(pickedFileName))
				{
					fileIntent = intent;
					fileName = pickedFileName;
					
					// For OPEN_FILE, TypeValueView shows the name without any "_mimetype:" suffix.
					typeValue.onValueSelected(fileName);
				}
				else
				{
					Toast.makeText(this, R.string.msg_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (mHelper != null)
			mHelper.handleActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * TypeValueView calls this on every type change, so patterns drawn for an earlier type are
	 * discarded and drawing is enabled again.
	 */
	public void clearPatterns()
	{
		patternsView.clearPatterns();
		patternsView.setEnabled(true);
	}

	public GestureActionType getType()
	{
		return typeValue.getType();
	}
	
	public void onStart()
	{
		super.onStart();
		Tracker.trackScreenView(this, "NewGestureActivity");
	}

	public void onPause()
	{
		super.onPause();
		activityOnTop = false;
	}

	public void onResume()
	{
		super.onResume();
		activityOnTop = true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The event still goes to super afterwards, so the default back handling also runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && activityOnTop)
		{
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The checks run in a fixed order: type, then value, then duplicate, then pattern count. The
	 * first failure shows a message and returns, so the task starts only when all of them pass.
	 * Example: a type that allows an empty value, given a blank value, is checked for duplicates
	 * with the single-space stub.
	 */
	private void saveAction()
	{
		GestureActionType type = typeValue.getType();
		String value = typeValue.getValue();
		
		// check if type is empty
		if(type == null)
		{
			String msg = getResources().getString(R.string.msg_empty_type);
			DialogBuilder.messageBox(NewGestureActivity.this, null, msg, true);
			return;
		}
		
		// check if value is empty
		if (value == null || "".equals(value.trim())) {
			if (!type.canHaveEmptyValue()) {
				String msg = getResources().getString(R.string.msg_empty_value);
				DialogBuilder.messageBox(NewGestureActivity.this, null, msg, true);
				return;
			} else{
				value = this.noValueStub;
			}
			
		}
				
		// check if action is a duplicate
		DatabaseManager manager = new DatabaseManager(this);
		// A unique type allows only one stored action of that type, whatever its value; other
		// types reject only the same type id with the same value.
		if (type.isUnique()){
			boolean found = manager.hasAction(type);
			if (found) {
				String msg = getResources().getString(R.string.msg_duplicate_action);
				DialogBuilder.messageBox(NewGestureActivity.this, null, msg, false);
				return;
			}
		}else{
			GestureAction duplicateAction = manager.getAction(type.getTypeId(), value);
			if(duplicateAction != null){
				String msg = getResources().getString(R.string.msg_duplicate_action);
				DialogBuilder.messageBox(NewGestureActivity.this, null, msg, false);
				return;
			}
		}
		
		// check if enough patterns has been taught
		if (patternsView.patterns.size() != GesturePatternsView.TRAINING_STEPS){
			String msg = getResources().getString(R.string.msg_no_patterns);
			DialogBuilder.messageBox(NewGestureActivity.this, null, msg, false);
			return;
		}
		// The task reads type and value from typeValue again instead of receiving the checked
		// ones.
		new SaveActionTask(this).execute();
	}

	public void saveButtonCallback()
	{
		saveAction();
	}

	public void backButtonCallback()
	{
		goBack();
	}

	private void goBack()
	{
		Intent intent = new Intent(NewGestureActivity.this, GestureManagerActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Saves in the background; onPostExecute reads actionAdded to choose between going back and
	 * showing an error dialog.
	 */
	private class SaveActionTask extends UiAsyncTask
	{
		private ProgressDialog dialog;
		private boolean actionAdded = false;

		public SaveActionTask(Activity context)
		{
			super(context);			
		}

		@Override
		protected void onPreExecute()
		{
			String msg = getResources().getString(R.string.dlg_saving);
			// Indeterminate dialog with an empty title; onPostExecute cancels it on both outcomes.
			dialog = ProgressDialog.show(NewGestureActivity.this, "", msg, true);
			dialog.show();
		}

		@Override
		protected void doInBackground()
		{
			GestureAction action = new GestureAction();
			GestureActionType type = typeValue.getType();
			String value = typeValue.getValue();			

			if (type == GestureActionType.OPEN_FILE) {
				try {
					//save file to internal storage first
					String newFileName = value;
					//strip the mimetype suffix from the file name
					if (value.contains("_mimetype:")) {
						// Example: "report.pdf_mimetype:application/pdf" is written as
						// "report.pdf", but the stored action value keeps the full string with its
						// suffix.
						newFileName = value.substring(0, value.indexOf("_mimetype:"));
					}

					Uri uri = fileIntent.getData();
					try (InputStream is = getContentResolver().openInputStream(uri);
						//MODE_PRIVATE means visible only to us
						FileOutputStream outputStream = openFileOutput(newFileName, Context.MODE_PRIVATE)) {

						// Copies in 1024-byte chunks until read returns -1; try-with-resources
						// closes both streams even when a copy fails.
						byte[] buffer = new byte[1024];
						int read = is.read(buffer);
						while(read != -1){
							outputStream.write(buffer, 0, read);
							read = is.read(buffer);
						}
					}
				}catch (Exception e){
					actionAdded = false;
					return;
				}
			}


			// This repeats the substitution from saveAction because the value was read again from
			// the view.
			if (value == null || "".equals(value.trim())) {
				value = NewGestureActivity.this.noValueStub;
			}
			int previewImageSize = UiUtils.previewImageSize(NewGestureActivity.this);
			
			// save it
			action.setGestureImage(GestureAction.createPreviewImage(patternsView.previewImage, previewImageSize));
			action.setTypeID(type.getTypeId());
			action.setValue(value);
			
			try
			{
				// Each pattern is taught with its own DatabaseManager; the first exception stops
				// the loop, is tracked, and leaves actionAdded false.
				for(GesturePattern pattern : patternsView.patterns)
				{
					Recognizer.teach(pattern, action, new DatabaseManager(NewGestureActivity.this));
				}
			}
			catch (Exception ex)
			{
				actionAdded = false;
				Tracker.trackErrorSave(NewGestureActivity.this, ex);
				return;
			}
			actionAdded = true;
		}

		@Override
		protected void onPostExecute()
		{
			dialog.cancel();
			if(actionAdded)
			{
				//if an app lock action was just added start service
				GestureActionType type = typeValue.getType();

				Tracker.trackNewAction(NewGestureActivity.this, String.valueOf(type));

				// The service is started only for a new lock-app action while it is not already
				// enabled; from Android O onward it must be started as a foreground service.
				if (type == GestureActionType.LOCK_APP && !AppLockerService.isEnabled) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
						startService(new Intent(NewGestureActivity.this, AppLockerService.class));
					} else {
						startForegroundService(new Intent(NewGestureActivity.this, AppLockerService.class));
					}
				}
				goBack();
			}
			else
			{
				String msg = getResources().getString(R.string.msg_error_save);
				DialogBuilder.messageBox(NewGestureActivity.this, "", msg, true);
			}
		}
	}

	/**
	 * Stacks the title bar at the top, the type/value view below it and the bottom bar at the
	 * bottom, with the patterns view filling the space between. The ids 10, 11, 30 and 21 exist so
	 * the BELOW and ABOVE rules can refer to these views.
	 */
	private class NewActivityView extends RelativeLayout
	{
		public NewActivityView(Activity context)
		{
			super(context);
			setBackgroundColor(UiUtils.ACTIVITY_BACKGROUND);
			int screenWidth = UiUtils.screenWidth(context);
			int screenHeight = UiUtils.screenHeight(context);
			String title = getResources().getString(R.string.activity_title_new_gesture);

			// title bar
			titleBar = new TitleBar(context, title);
			titleBar.setId(10);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBar.getPreferedHeight());
			titleParams.addRule(ALIGN_PARENT_TOP);
			titleBar.setLayoutParams(titleParams);
			addView(titleBar);

			// action type/value view
			int typeValueHeight = UiUtils.typeValueViewHeight(context);
			int padding = UiUtils.activityPadding(context);
			typeValue = new TypeValueView(NewGestureActivity.this);
			typeValue.setId(11);
			LayoutParams typeValueParams = new LayoutParams(LayoutParams.MATCH_PARENT, typeValueHeight);
			typeValueParams.addRule(BELOW, titleBar.getId());
			addView(typeValue, typeValueParams);

			// bottom bar
			bottomBar = new BottomBar(NewGestureActivity.this, NewGestureActivity.this);
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomBar.getPreferredHeight());
			bottomParams.addRule(ALIGN_PARENT_BOTTOM);
			bottomBar.setId(30);
			addView(bottomBar, bottomParams);

			// gesture patterns view
			int patternsHeight = screenHeight-titleBar.getPreferedHeight()-typeValueHeight-bottomBar.getPreferredHeight()-padding;
			// Subtracts padding twice to match the left and right margins set below.
			int patternsWidth = screenWidth-padding*2;
			patternsView = new GesturePatternsView(NewGestureActivity.this, patternsHeight, patternsWidth);
			patternsView.setId(21);
			RelativeLayout.LayoutParams patternsParams = new RelativeLayout.LayoutParams(patternsWidth, patternsHeight);
			patternsParams.setMargins(padding, 0, padding, padding);
			patternsParams.addRule(BELOW, typeValue.getId());
			patternsParams.addRule(ABOVE, bottomBar.getId());
			addView(patternsView, patternsParams);
		}
	}
}
