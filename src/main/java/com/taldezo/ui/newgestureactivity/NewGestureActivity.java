/*
 * Builds the screen for creating a gesture action: the user picks an action type and value,
 * records gesture patterns, and saves them. The layout is built in code, with a title bar at the
 * top, a TypeValueView below it, a BottomBar at the bottom and a GesturePatternsView filling the
 * space between. The bottom bar's save callback runs saveAction. It checks the type, the value,
 * duplicates in the database, the pattern count and, for LOCK_APP, usage-stats access, and only
 * then starts SaveActionTask. That task teaches every recorded pattern to the Recognizer in the
 * background, then returns to GestureManagerActivity on success or shows an error dialog.
 */
package com.taldezo.ui.newgestureactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.batch.android.Batch;
import com.welridor.api.GestureAction;
import com.welridor.api.GesturePattern;
import com.welridor.api.PointF;
import com.welridor.api.Recognizer;
import com.taldezo.billing.IabHelper;
import com.taldezo.data.DatabaseManager;
import com.taldezo.dialogs.DialogBuilder;
import com.taldezo.ui.common.TitleBar;
import com.taldezo.ui.gesturemanager.GestureManagerActivity;
import com.taldezo.utils.Tracker;
import com.taldezo.utils.UiAsyncTask;
import com.taldezo.utils.UiUtils;
import com.taldezo.utils.UsageStatsUtils;
import com.beldario.api.GestureActionType;
import com.google.analytics.tracking.android.EasyTracker;
import com.telsalor.app.R;

import java.util.List;

public class NewGestureActivity extends Activity implements BottomBar.IBottomBarCallback{

	private TitleBar titleBar;
	private TypeValueView typeValue;
	private BottomBar bottomBar;
	GesturePatternsView patternsView;
	
	/**
	 * Static, so it is shared by every instance: true between onResume and onPause, and it decides
	 * whether the back key triggers goBack.
	 */
	public static boolean activityOnTop=false;
	
	/**
	 * A single space stands in for an empty value when the type allows one; saveAction and
	 * doInBackground both substitute it, so the duplicate lookup and the stored action use the
	 * same value.
	 */
	private final String no_value_stub=" ";
	
	/**
	 * Called by TypeValueView whenever a new type is chosen, so patterns recorded for the previous
	 * type are discarded and recording is enabled again.
	 */
	public void clearPatterns(){
		patternsView.clearPatterns();
		patternsView.setEnabled(true);
	}
	
	public GestureActionType getType(){
		return typeValue.getType();
	}
	
	
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this); 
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
	protected void onNewIntent (Intent intent) {
		Batch.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		activityOnTop=false;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		activityOnTop=true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// goBack only runs while the activity is resumed; the key event is still passed to
		// super.onKeyDown afterwards, so the default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && activityOnTop){
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new NewActivityView(this));
	}
		
	private class NewActivityView extends RelativeLayout{
		public NewActivityView(Activity context) {
			super(context);
			setBackgroundColor(UiUtils.ACTIVITY_BACKGROUND);
			int width=UiUtils.screenWidth(context);
			int height=UiUtils.screenHeight(context);
			
			String title=getResources().getString(R.string.activity_title_new_gesture);
			
			titleBar=new TitleBar(context,title);
			// Ids are needed so the BELOW and ABOVE rules below can reference these views; each id
			// is set before getId is read for a rule.
			titleBar.setId(10);
			RelativeLayout.LayoutParams titleLp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleBar.getPreferedHeight());
			titleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleBar.setLayoutParams(titleLp);
			addView(titleBar);
			
			
			int typeValueHeight=UiUtils.typeValueViewHeight(context);
			int padding=UiUtils.activityPadding(context);
			
			typeValue=new TypeValueView(NewGestureActivity.this);
			typeValue.setId(11);
			RelativeLayout.LayoutParams typeValueLp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, typeValueHeight);
			typeValueLp.addRule(RelativeLayout.BELOW, titleBar.getId());
			addView(typeValue,typeValueLp);
			
			bottomBar=new BottomBar(NewGestureActivity.this, NewGestureActivity.this);
			RelativeLayout.LayoutParams barLp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomBar.getPreferredHeight());
			barLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			int bottomBarId=30;
			bottomBar.setId(bottomBarId);
			addView(bottomBar,barLp);
						
			// The patterns view gets whatever height is left. For example, 1920 - 150 (title) -
			// 300 (type/value) - 160 (bottom bar) - 30 (padding) = 1280. Only one padding is
			// subtracted because the top margin is 0 and the bottom margin is padding. The width
			// loses padding on both sides, so 1080 - 60 = 1020.
			int patternsViewHeight=height-titleBar.getPreferedHeight()-typeValueHeight-bottomBar.getPreferredHeight()-padding;
			int patternsViewWidth=width-padding*2;
			
			patternsView=new GesturePatternsView(NewGestureActivity.this,patternsViewHeight,patternsViewWidth);
			patternsView.setId(21);
			RelativeLayout.LayoutParams gesturePatternsLp=new RelativeLayout.LayoutParams(patternsViewWidth, patternsViewHeight);
			gesturePatternsLp.setMargins(padding, 0, padding, padding);
			gesturePatternsLp.addRule(RelativeLayout.BELOW,typeValue.getId());
			gesturePatternsLp.addRule(RelativeLayout.ABOVE,bottomBar.getId());
			addView(patternsView, gesturePatternsLp);
		}
		
	}

	
	/**
	 * Each check shows a message dialog and returns without saving, in this order: missing type,
	 * empty value, duplicate, pattern count, usage-stats access.
	 */
	private void saveAction()
	{
		GestureActionType type=typeValue.getType();
		String value=typeValue.getValue();
		if(type==null){
			String message=getResources().getString(R.string.msg_empty_type);
			DialogBuilder.messageBox(NewGestureActivity.this, null, message, true);
			return;
		}
		else
		if(value==null || "".equals(value.trim())){
			if(type.canHaveEmptyValue()){
				value=no_value_stub;
			}
			else{
				String message=getResources().getString(R.string.msg_empty_value);
				DialogBuilder.messageBox(NewGestureActivity.this, null, message,true);
				return;
			}
		}
		DatabaseManager db=new DatabaseManager(NewGestureActivity.this);
		boolean duplicates;
		// A unique type may exist only once whatever its value; other types count as duplicates
		// only when both the type id and the value match an existing action.
		if(type.isUnique()){
			duplicates=db.hasAction(type);
		}
		else{
			GestureAction a=db.getAction(type.getTypeId(), value);
			duplicates= (a==null)?false:true;
		}
		if(duplicates){
			String message=getResources().getString(R.string.msg_duplicate_action);
			DialogBuilder.messageBox(NewGestureActivity.this, null, message,false);
			return;
		}
		else
		// exactly five recorded patterns are required
		if(patternsView.patterns.size()!=5){
			String message=getResources().getString(R.string.msg_no_patterns);
			DialogBuilder.messageBox(NewGestureActivity.this, null, message,false);
			return;
		}
		else
		if (type == GestureActionType.LOCK_APP && UsageStatsUtils
				.UsageStatsRequired(this))
		{
			UsageStatsUtils.usageStatsDialog(this);
			return;
		}
		SaveActionTask saveTask=new SaveActionTask(NewGestureActivity.this);
		saveTask.execute();
		
	}

	@Override
	public void saveButtonCallback() {
		 saveAction();
		
	}

	@Override
	public void backButtonCallback() {
		goBack();
		
	}

	/**
	 * Opens GestureManagerActivity; used by the back key, the bottom bar's back button and a
	 * successful save.
	 */
	private void goBack(){
		Intent intent = new Intent(this, GestureManagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	/**
	 * actionAdded is written in doInBackground and read in onPostExecute to choose between
	 * navigating back and showing the error dialog.
	 */
	private class SaveActionTask extends UiAsyncTask{
		private boolean actionAdded=false;
		public SaveActionTask(Activity context) {
			super(context);
		}
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			String msg=getResources().getString(R.string.dlg_saving);
			// Indeterminate progress dialog; it is cancelled at the start of onPostExecute
			// whatever the outcome.
			dialog=ProgressDialog.show(NewGestureActivity.this, "", msg,true);
			dialog.show();
		}

		@Override
		protected void doInBackground() {
			GestureAction action=new GestureAction();
			GestureActionType type=typeValue.getType();
			String value=typeValue.getValue();
			// The value is read from the view again here, so the empty-value stub has to be
			// applied a second time to match what saveAction checked.
			if(value==null || "".equals(value.trim())){
				value=no_value_stub;
			}
			
			List<List<PointF>> previewImage = patternsView.previewImage;
			// The preview is built from the recorded strokes at the size UiUtils.previewImageSize
			// gives for this activity.
			previewImage=GestureAction.createPreviewImage(previewImage,UiUtils.previewImageSize(NewGestureActivity.this));
			action.setGestureImage(previewImage);

			
			action.setTypeID(type.getTypeId());
			action.setValue(value);
			try{
				// Every recorded pattern is taught with the same action, each call with its own
				// DatabaseManager. The first exception stops the loop, is tracked, and leaves
				// actionAdded false.
				for(GesturePattern p : patternsView.patterns){
					Recognizer.teach(p,action,new DatabaseManager(NewGestureActivity.this));
				}
			}
			catch(Exception ex){
				actionAdded=false;
				Tracker.trackErrorSave(NewGestureActivity.this,ex);
				return;
			}
			actionAdded=true;
			
		}

		@Override
		protected void onPostExecute() {
			dialog.cancel();
			// On success the type name from String.valueOf is tracked before returning to the
			// manager screen.
			if(actionAdded==true){
				GestureActionType type=typeValue.getType();
				String actionType=String.valueOf(type);
				Tracker.trackNewAction(NewGestureActivity.this, actionType);
				goBack();
			}
			else{
				String msg=getResources().getString(R.string.msg_error_save);
				DialogBuilder.messageBox(NewGestureActivity.this, "", msg, true);
			}
			
			
		}
		
	}
	
	/**
	 * Static billing helper; when it is non-null, onActivityResult hands every result to it.
	 */
	public static IabHelper mHelper = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);

	}
}
