/*
 * Shows two stacked rows, one for the gesture action type and one for its value, and keeps the
 * chosen type and the raw selected value. onTypeSelected clears the activity's patterns, stores
 * the type, resets the value and runs PrepareValueViewTask. That task loads app or contact lists
 * in the background, then sets the value row's label, editability, input type and chooser dialog
 * for the type. Chooser dialogs report back through onValueSelected, which keeps the raw value and
 * shows a readable name in the row. getValue returns the typed text when the row is editable and
 * otherwise the stored raw value, so the activity receives a package name or file path rather than
 * display text.
 */
package com.taldezo.ui.newgestureactivity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldezo.dialogs.AppChooserDialog;
import com.taldezo.dialogs.ContactChooserDialog;
import com.taldezo.dialogs.FileChooserDialog;
import com.taldezo.dialogs.IDialogCallback;
import com.taldezo.utils.UiAsyncTask;
import com.taldezo.utils.UiUtils;
import com.beldario.api.GestureActionType;
import com.telsalor.app.R;

import java.io.File;
import java.util.ArrayList;

public class TypeValueView extends RelativeLayout implements IDialogCallback {

	private GestureTypeView gestureType;
	private GestureValueView gestureValue;
	private GestureActionType type;
	/**
	 * Must be the activity itself: clearPatterns is called on it, and measureLabelWidth reads
	 * resources through it, which is why it is assigned before the label width is measured.
	 */
	private NewGestureActivity context;
	/**
	 * Raw value from a chooser, such as a package name or full path; null after a type change
	 * until something is chosen.
	 */
	private String value;

	public TypeValueView(NewGestureActivity context) {
		super(context);
		this.context=context;
		int height = UiUtils.typeValueViewHeight(context);
		int margin = UiUtils.activityPadding(context);
		// Two rows share the height after three margins (top, between, bottom). For example,
		// height 300 and margin 20 give (300 - 60) / 2 = 120, so the label text size is 0.42 * 120
		// = 50.4 px.
		int controlHeight = (height - margin * 3) / 2;
		int labelWidth = measureLabelWidth(0.42f*controlHeight);

		gestureType = new GestureTypeView(context, controlHeight, labelWidth, this);
		gestureType.setId(1);
		LayoutParams gestureTypeLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				controlHeight);
		gestureTypeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		gestureTypeLp.setMargins(margin, margin, margin, margin);

		addView(gestureType, gestureTypeLp);

		gestureValue = new GestureValueView(context, controlHeight, labelWidth);
		gestureValue.setId(2);
		LayoutParams gestureValueLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, controlHeight);
		gestureValueLp.addRule(RelativeLayout.BELOW, gestureType.getId());
		gestureValueLp.setMargins(margin, 0, margin, margin);
		addView(gestureValue, gestureValueLp);
	}

	/**
	 * The longest label is picked by character count, not by drawn width, and the first one wins
	 * on a tie. It is measured unpadded at the given pixel size and widened by half, so a measured
	 * 200 px becomes 300.
	 */
	private int measureLabelWidth(float textSize){
		ArrayList<String> texts=new ArrayList<String>();
		texts.add(context.getResources().getString(R.string.lbl_type));
		texts.add(context.getResources().getString(R.string.lbl_app));
		texts.add(context.getResources().getString(R.string.lbl_email));
		texts.add(context.getResources().getString(R.string.lbl_file));
		texts.add(context.getResources().getString(R.string.lbl_phone));
		texts.add(context.getResources().getString(R.string.lbl_url));
		texts.add(context.getResources().getString(R.string.lbl_pin));
		String maxString="";
		for(String s : texts){
			if (s.length() > maxString.length())
				maxString = s;
		}
		
		TextView tv=new TextView(context);
		tv.setPadding(0, 0, 0, 0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setText(maxString);
		tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int measuredWidth=(int) (tv.getMeasuredWidth()*1.5);
		return measuredWidth;
	}
	
	public GestureActionType getType() {
		return type;
	}

	public String getValue() {
		// While the row is disabled, including while PrepareValueViewTask is loading, this returns
		// the stored value, which is null until a chooser reports one.
		if (gestureValue.edit.isEnabled()) {
			return gestureValue.edit.getText().toString();
		} else {
			return value;
		}
	}

	public void onTypeSelected(GestureActionType type) {
		context.clearPatterns();
		gestureType.edit.setText(context.getResources().getString(type.getDisplayNameResourceId()));
		this.type = type;
		// Cleared so a value chosen for the previous type is never saved with the new one.
		this.value = null;
		prepareValueView();
	}

	@Override
	public void onValueSelected(String value) {
		this.value=value;
		// For app types the value is a package name and the row shows the app's label. If the
		// lookup throws, the value becomes "", so saveAction treats it as empty.
		if (type == GestureActionType.OPEN_APP
				|| type == GestureActionType.LOCK_APP) {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo app = pm.getApplicationInfo(value, 0);
				String name = pm.getApplicationLabel(app).toString();
				gestureValue.edit.setText(name);
			} catch (Exception e) {
				this.value="";
				gestureValue.edit.setText(this.value);
			}
		} else if (type == GestureActionType.OPEN_FILE) {
			// Only the file name is displayed; the full path stays in value for saving.
			File f = new File(value);
			String name = f.getName();
			gestureValue.edit.setText(name);
		} else {
			gestureValue.edit.setText(value);
		}
	}

	private void prepareValueView()
	{
		PrepareValueViewTask task=new PrepareValueViewTask(context);
		task.execute();		
	}
	
	
	
	private class PrepareValueViewTask extends UiAsyncTask{

		public PrepareValueViewTask(Activity context) {
			super(context);
			
		}

		/**
		 * The previous chooser dialog is dropped here so a stale chooser from the last type can't
		 * be opened while loading.
		 */
		@Override
		protected void onPreExecute() {
			String msgLoadin = context.getResources().getString(R.string.prepare_dialog);
			gestureValue.label.setText("");
			gestureValue.edit.setText(msgLoadin);
			gestureValue.edit.setEnabled(false);
			gestureValue.arrowButton.setVisibility(View.GONE);
			gestureValue.dialog=null;
		}

		@Override
		protected void doInBackground() {
			// Only types with a chooser list do background work; any other type, or a null type,
			// skips straight to onPostExecute.
			if(type!=null){
			switch (type) {
			case LOCK_APP:
			case OPEN_APP:
				AppChooserDialog.initAppsList(context);
				break;
			case PHONE_CALL:
				ContactChooserDialog.initContactsList(ContactChooserDialog.ContactDataType.PHONE_NUMBER, context);
				break;
			case NEW_SMS_TO:
				ContactChooserDialog.initContactsList(ContactChooserDialog.ContactDataType.PHONE_NUMBER, context);
				break;
			case NEW_EMAIL_TO:
				ContactChooserDialog.initContactsList(ContactChooserDialog.ContactDataType.EMAIL, context);
				break;	
			case WHATSAPP_CHAT:
				ContactChooserDialog.initContactsList(ContactChooserDialog.ContactDataType.PHONE_NUMBER, context);
				break;	
			default:
				break;
			}
			}
			
		}

		@Override
		protected void onPostExecute() {
			// With no type the value row is emptied, disabled and left without a chooser.
			if(type==null){
				gestureValue.label.setText("");
				gestureValue.edit.setText("");
				gestureValue.edit.setEnabled(false);
				gestureValue.arrowButton.setVisibility(View.GONE);
			}
			else{
				gestureValue.edit.setText("");
				String lbl;
			switch (type) {
			case LOCK_APP:
			case OPEN_APP:
				lbl=context.getResources().getString(R.string.lbl_app);
				gestureValue.label.setText(lbl);
				// App types can't be typed in, so their value only comes from the chooser through
				// onValueSelected.
				gestureValue.edit.setEnabled(false);
				gestureValue.arrowButton.setVisibility(View.VISIBLE);
				gestureValue.dialog = new AppChooserDialog(context,(IDialogCallback) TypeValueView.this);
				break;
			case OPEN_URL:
				lbl=context.getResources().getString(R.string.lbl_url);
				gestureValue.label.setText(lbl);
				gestureValue.edit.setEnabled(true);
				gestureValue.edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);
				gestureValue.edit.setText("http://");
				break;
			case PHONE_CALL:
				lbl=context.getResources().getString(R.string.lbl_phone);
				gestureValue.label.setText(lbl);
				gestureValue.edit.setEnabled(true);
				gestureValue.edit.setInputType(InputType.TYPE_CLASS_PHONE);
				// The contact chooser is offered only if the loaded list isn't empty; otherwise
				// the arrow stays hidden from onPreExecute and the number must be typed.
				if(!ContactChooserDialog.isEmpty()){
					gestureValue.arrowButton.setVisibility(View.VISIBLE);
					gestureValue.dialog = new ContactChooserDialog(context, (IDialogCallback) TypeValueView.this);
				}
				break;
			case OPEN_FILE:
				lbl=context.getResources().getString(R.string.lbl_file);
				gestureValue.label.setText(lbl);
				gestureValue.edit.setEnabled(false);
				gestureValue.arrowButton.setVisibility(View.VISIBLE);
				gestureValue.dialog = new FileChooserDialog(context,(IDialogCallback) TypeValueView.this);
				break;
			case LOCK_SCREEN:
				lbl=context.getResources().getString(R.string.lbl_pin);
				gestureValue.label.setText(lbl);
				gestureValue.edit.setEnabled(true);
				// LOCK_SCREEN takes a typed numeric value and has no chooser.
				gestureValue.edit.setInputType(InputType.TYPE_CLASS_NUMBER);
				gestureValue.arrowButton.setVisibility(View.GONE);
				break;
			case NEW_SMS_TO:
				lbl=context.getResources().getString(R.string.lbl_phone);
				gestureValue.label.setText(lbl);
				gestureValue.edit.setEnabled(true);
				gestureValue.edit.setInputType(InputType.TYPE_CLASS_PHONE);
				if(!ContactChooserDialog.isEmpty()){
					gestureValue.arrowButton.setVisibility(View.VISIBLE);
					gestureValue.dialog = new ContactChooserDialog(context, (IDialogCallback) TypeValueView.this);
				}
				break;
			case WHATSAPP_CHAT:
				lbl=context.getResources().getString(R.string.lbl_phone);
				gestureValue.label.setText(lbl);
				gestureValue.edit.setEnabled(true);
				gestureValue.edit.setInputType(InputType.TYPE_CLASS_PHONE);
				if(!ContactChooserDialog.isEmpty()){
					gestureValue.arrowButton.setVisibility(View.VISIBLE);
					gestureValue.dialog = new ContactChooserDialog(context, (IDialogCallback) TypeValueView.this);
				}
				break;
			case NEW_EMAIL_TO:
				lbl=context.getResources().getString(R.string.lbl_email);
				gestureValue.label.setText(lbl);
				gestureValue.edit.setEnabled(true);
				gestureValue.edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				if(!ContactChooserDialog.isEmpty()){
					gestureValue.arrowButton.setVisibility(View.VISIBLE);
					gestureValue.dialog = new ContactChooserDialog(context, (IDialogCallback) TypeValueView.this);
				}
				break;
			// Any other type keeps the empty label and disabled edit set earlier, so getValue
			// returns null and saveAction accepts it only if the type can have an empty value.
			default:
				break;
			}
			}
			
		}
	
			
		
	}
}
