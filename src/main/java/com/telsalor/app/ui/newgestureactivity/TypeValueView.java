/*
 * Shows two rows, action type and action value, and keeps the chosen type and any value picked in
 * a dialog. Choosing a type clears the activity's patterns and runs PrepareValueViewTask. That
 * task disables the value row, loads app or contact lists in the background for the types that
 * need them, and then sets the label, input type, editability and chooser dialog for that type.
 * Dialogs report back through onValueSelected, which stores the raw value and shows a readable
 * form of it. NewGestureActivity reads getType and getValue when saving.
 */
package com.telsalor.app.ui.newgestureactivity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsalor.app.R;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.dialogs.AppChooserDialog;
import com.telsalor.app.dialogs.ContactChooserDialog;
import com.telsalor.app.dialogs.FileChooserDialog;
import com.telsalor.app.dialogs.IDialogCallback;
import com.telsalor.app.utils.UiAsyncTask;
import com.telsalor.app.utils.UiUtils;

import java.util.ArrayList;

//This view contains 2 "rows": action type and action value,
//and arrow buttons to bring up action type and action value 
//chooser dialogs as well as OS dialogs
public class TypeValueView extends RelativeLayout implements IDialogCallback
{
	/**
	 * The owning activity, used for resources, as the parent of dialogs and tasks, and to clear
	 * patterns on a type change.
	 */
	private NewGestureActivity context;
	private GestureTypeView gestureType;
	private GestureValueView gestureValue;
	/**
	 * Null until a type is selected; NewGestureActivity treats null as a missing type.
	 */
	private GestureActionType type;
	/**
	 * Raw value from a dialog, such as a package name for app types or a file name with a
	 * "_mimetype:" suffix; it is reset to null on each type change.
	 */
	private String value;

	public TypeValueView(NewGestureActivity context)
	{
		super(context);
		this.context = context;
		LayoutParams lp;
		int totalHeight = UiUtils.typeValueViewHeight(context);
		int padding = UiUtils.activityPadding(context);
		// The two rows share the height left after three paddings (top, between and bottom).
		// Example: total 300 and padding 20 give (300-60)/2 = 120 per row.
		int singleHeight = (totalHeight-padding*3)/2;
		float proportionW = 0.42f;

		// Text size is 42% of a row's height, for example 50.4 px for a 120 px row; both rows use
		// the same label width.
		int labelsWidth = measureLabelWidth(singleHeight*proportionW);
		gestureType = new GestureTypeView(context, singleHeight, labelsWidth, this);
		gestureType.setId(1);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, singleHeight);
		lp.addRule(ALIGN_PARENT_TOP);
		lp.setMargins(padding, padding, padding, padding);
		addView(gestureType, lp);		
		
		gestureValue = new GestureValueView(context, singleHeight, labelsWidth);
		gestureValue.setId(2);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, singleHeight);
		lp.addRule(BELOW, gestureType.getId());
		lp.setMargins(padding, 0, padding, padding);
		addView(gestureValue, lp);
	}
	
	// will measure widest label at given textSize,
	// multiply by 1.5 just in case,
	// and return new width
	private int measureLabelWidth(float textSize)
	{
		ArrayList<String> labels = new ArrayList<String>();
		labels.add(context.getResources().getString(R.string.lbl_type));
		labels.add(context.getResources().getString(R.string.lbl_app));
		labels.add(context.getResources().getString(R.string.lbl_email));
		labels.add(context.getResources().getString(R.string.lbl_file));
		labels.add(context.getResources().getString(R.string.lbl_phone));
		labels.add(context.getResources().getString(R.string.lbl_url));
		labels.add(context.getResources().getString(R.string.lbl_pin));
		
		// Picks the longest label by character count, not by drawn width; on a tie the first label
		// wins.
		String largest = "";
		for(String s : labels)
			if(s.length() > largest.length())
				largest = s;
		TextView view = new TextView(context);
		view.setPadding(0, 0, 0, 0);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		view.setText(largest);
		// Both measure specs of 0 are UNSPECIFIED, so the view reports the natural width of its
		// text.
		view.measure(0, 0);
		// Example: a measured width of 80 px gives 120.
		return (int)(view.getMeasuredWidth()*1.5);
	}

	public GestureActionType getType()
	{
		return type;
	}

	/**
	 * Editable types return the text as typed; dialog-driven types return the stored value, which
	 * is null until something is picked.
	 */
	public String getValue()
	{
		if(gestureValue.edit.isEnabled())
			return gestureValue.edit.getText().toString();
		else
			return value;
	}

	/**
	 * Patterns are cleared and the value is reset before the value row is rebuilt for the new
	 * type.
	 */
	public void onTypeSelected(GestureActionType type)
	{
		this.context.clearPatterns();
		this.gestureType.edit.setText(this.context.getResources().getString(type.getDisplayNameResourceId()));
		this.type = type;
		this.value = null;
		prepareValueView();
	}

	@Override
	public void onValueSelected(String value)
	{
		this.value = value;
		// For app types the value is a package name and the field shows the app's label; if the
		// lookup fails, the value becomes "" and the field is cleared, so saving reports an empty
		// value.
		if (type == GestureActionType.OPEN_APP || type == GestureActionType.LOCK_APP) {
			try {
				final PackageManager pm = context.getPackageManager();
				ApplicationInfo ai;
				ai = pm.getApplicationInfo(this.value, 0);
				final String applicationName = pm.getApplicationLabel(ai).toString();
				this.gestureValue.edit.setText(applicationName);
			} catch (Exception e) {
				this.value = "";
				this.gestureValue.edit.setText(this.value);
			}
		}else if (type == GestureActionType.OPEN_FILE)
		{
			String filename;
			// Only the displayed name drops the suffix; the stored value keeps it for the save
			// task.
			if (!this.value.contains("_mimetype:")){
				filename = this.value;
			}else{
				filename = this.value.substring(0, this.value.indexOf("_mimetype:"));
			}
			this.gestureValue.edit.setText(filename);
		}else{
			this.gestureValue.edit.setText(this.value);
		}
	}

	private void prepareValueView()
	{
		new PrepareValueViewTask(context).execute();
	}

	/**
	 * Runs on every type change: onPreExecute locks the row, doInBackground loads any list, and
	 * onPostExecute configures the row for the type.
	 */
	private class PrepareValueViewTask extends UiAsyncTask
	{
		public PrepareValueViewTask(Activity context)
		{
			super(context);
		}

		@Override
		protected void onPreExecute()
		{
			String prepareText = context.getResources().getString(R.string.prepare_dialog);
			gestureValue.label.setText("");
			gestureValue.edit.setText(prepareText);
			gestureValue.edit.setEnabled(false);
			gestureValue.arrowButton.setVisibility(View.GONE);
			// Clears the dialog so a chooser from the previous type is not kept.
			gestureValue.dialog = null;
		}

		@Override
		protected void doInBackground()
		{
			// Switching on a null enum would throw, and with no type there is no list to load.
			if(type == null)
				return;
			
			// Only app and contact-based types load anything here; all other types do no
			// background work.
			switch (type)
			{
				case OPEN_APP:
				case LOCK_APP:
					AppChooserDialog.initAppsList(context);
					break;
				case NEW_EMAIL_TO:
					ContactChooserDialog.initContactsList(ContactChooserDialog.ContactDataType.EMAIL, context);
					break;
				case NEW_SMS_TO:
					ContactChooserDialog.initContactsList(ContactChooserDialog.ContactDataType.PHONE_NUMBER, context);
					break;
				case PHONE_CALL:
					ContactChooserDialog.initContactsList(ContactChooserDialog.ContactDataType.PHONE_NUMBER, context);
					break;
				case WHATSAPP_CHAT:
					ContactChooserDialog.initContactsList(ContactChooserDialog.ContactDataType.PHONE_NUMBER, context);
					break;
			}
		}

		@Override
		protected void onPostExecute()
		{
			if(type == null)
			{
				gestureValue.label.setText("");
				gestureValue.edit.setText("");
				gestureValue.edit.setEnabled(false);
				gestureValue.arrowButton.setVisibility(View.GONE);
				return;
			}
			// Clears the preparation text before the row is set up for the type.
			gestureValue.edit.setText("");
			switch(type)
			{
				case OPEN_APP:
				case LOCK_APP:
					String appLabel = context.getResources().getString(R.string.lbl_app);
					gestureValue.label.setText(appLabel);
					gestureValue.edit.setEnabled(false);
					gestureValue.arrowButton.setVisibility(View.VISIBLE);
					// App and file rows are not editable, so getValue returns only what the
					// chooser dialog delivered.
					gestureValue.dialog = new AppChooserDialog(context, TypeValueView.this);
					break;
				case OPEN_FILE:
					String fileLabel = context.getResources().getString(R.string.lbl_file);
					gestureValue.label.setText(fileLabel);
					gestureValue.edit.setEnabled(false);
					gestureValue.arrowButton.setVisibility(View.VISIBLE);
					gestureValue.dialog = new FileChooserDialog(context, TypeValueView.this);					
					break;
				case OPEN_URL:
					String urlLabel = context.getResources().getString(R.string.lbl_url);
					gestureValue.label.setText(urlLabel);
					gestureValue.edit.setEnabled(true);
					gestureValue.edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);
					gestureValue.edit.setText("http://");
					break;
				case LOCK_SCREEN:
					String lockLabel = context.getResources().getString(R.string.lbl_pin);
					gestureValue.label.setText(lockLabel);
					gestureValue.edit.setEnabled(true);
					gestureValue.edit.setInputType(InputType.TYPE_CLASS_NUMBER);
					// The arrow was already hidden in onPreExecute, so this only makes that state
					// explicit.
					gestureValue.arrowButton.setVisibility(View.GONE);
					break;
				case NEW_EMAIL_TO:
					String emailLabel = context.getResources().getString(R.string.lbl_email);
					gestureValue.label.setText(emailLabel);
					gestureValue.edit.setEnabled(true);
					gestureValue.edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					// A contact chooser is offered only when the contact list loaded in the
					// background is not empty; otherwise the user types the value.
					if(!ContactChooserDialog.isEmpty())
					{
						gestureValue.arrowButton.setVisibility(View.VISIBLE);
						gestureValue.dialog = new ContactChooserDialog(context, TypeValueView.this);						
					}
					break;
				case NEW_SMS_TO:
					String phoneLabel = context.getResources().getString(R.string.lbl_phone);
					gestureValue.label.setText(phoneLabel);
					gestureValue.edit.setEnabled(true);
					gestureValue.edit.setInputType(InputType.TYPE_CLASS_PHONE);
					if(!ContactChooserDialog.isEmpty())
					{
						gestureValue.arrowButton.setVisibility(View.VISIBLE);
						gestureValue.dialog = new ContactChooserDialog(context, TypeValueView.this);						
					}
					break;
				case PHONE_CALL:
					String phoneLabel2 = context.getResources().getString(R.string.lbl_phone);
					gestureValue.label.setText(phoneLabel2);
					gestureValue.edit.setEnabled(true);
					gestureValue.edit.setInputType(InputType.TYPE_CLASS_PHONE);
					if(!ContactChooserDialog.isEmpty())
					{
						gestureValue.arrowButton.setVisibility(View.VISIBLE);
						gestureValue.dialog = new ContactChooserDialog(context, TypeValueView.this);						
					}
					break;
				case WHATSAPP_CHAT:
					String phoneLabel3 = context.getResources().getString(R.string.lbl_phone);
					gestureValue.label.setText(phoneLabel3);
					gestureValue.edit.setEnabled(true);
					gestureValue.edit.setInputType(InputType.TYPE_CLASS_PHONE);
					if(!ContactChooserDialog.isEmpty())
					{
						gestureValue.arrowButton.setVisibility(View.VISIBLE);
						gestureValue.dialog = new ContactChooserDialog(context, TypeValueView.this);						
					}
					break;
				// Other types keep the empty label, disabled field and hidden arrow from
				// onPreExecute, so getValue returns the stored value, which is null at this point.
				default:
					break;
			}
		}
	}
}
