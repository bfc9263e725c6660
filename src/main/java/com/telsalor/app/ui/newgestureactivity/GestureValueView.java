/*
 * Builds a row laid out like the type row: a label, a read-only value field and a square arrow.
 * The label starts empty and the arrow starts hidden. The arrow responds only once the dialog
 * field has been set. If that dialog is a FileChooserDialog, the arrow launches a file picker
 * whose result returns to NewGestureActivity under PICK_FILE_REQUEST; any other dialog is simply
 * shown.
 */
package com.telsalor.app.ui.newgestureactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalor.app.R;
import com.telsalor.app.dialogs.FileChooserDialog;
import com.telsalor.app.utils.UiUtils;

public class GestureValueView extends RelativeLayout {
	/**
	 * Never assigned in this class; while it is null, arrow presses do nothing.
	 */
	Dialog dialog;

	TextView label;
	EditText edit;
	ImageView arrowButton;
	Activity context;

	public GestureValueView(Activity context, int height, int labelWidth) {
		super(context);

		this.context = context;

		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		this.setBackgroundResource(R.drawable.roundedborder);

		int valuePadding = (int) (10 * context.getResources().getDisplayMetrics().density);

		label = new TextView(context);
		label.setId(6);
		label.setTextColor(UiUtils.TYPE_LABEL_TEXT_COLOR);
		// Same proportions as the type row: 42% of the height for the text and 40% for the label
		// indent.
		float textSize = height * 0.42f;
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		label.setGravity(Gravity.CENTER_VERTICAL);

		label.setPadding((int) (height * 0.4), 0, 0, 0);
		label.setSingleLine(true);
		label.setText("");

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(labelWidth, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.addView(label, params);

		edit = new EditText(context);
		edit.setId(7);
		edit.setBackgroundColor(Color.TRANSPARENT);
		edit.setTextColor(UiUtils.TYPE_VALUE_TEXT_COLOR);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		edit.setGravity(Gravity.CENTER_VERTICAL);
		edit.setPadding(valuePadding, 0, 0, 0);
		edit.setSingleLine(true);
		edit.setText("");
		edit.setEnabled(false);

		arrowButton = new ImageView(context);
		arrowButton.setId(8);

		// The field fills the space between the label and the arrow; the arrow's id is set before
		// this rule refers to it, even though the arrow is added to the layout later.
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.RIGHT_OF, label.getId());
		params.addRule(RelativeLayout.LEFT_OF, arrowButton.getId());

		this.addView(edit, params);

		arrowButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		arrowButton.setMaxHeight(height);
		arrowButton.setMinimumHeight(height);
		arrowButton.setMaxWidth(height);
		arrowButton.setMinimumWidth(height);

		arrowButton.setBackgroundResource(R.mipmap.spinner_arrow);

		arrowButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && dialog != null) {
					// A FileChooserDialog is never shown itself; its presence only selects the
					// file picker path.
					if (dialog instanceof FileChooserDialog) {
						selectFile();
					} else {
						dialog.show();
					}
				}

				return true;
			}
		});

		// Starts hidden, with its touch handler already attached.
		arrowButton.setVisibility(GONE);

		params = new LayoutParams(height, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		this.addView(arrowButton, params);

	}

	private void selectFile() {
		// Generic picker: any MIME type, limited to content that can be opened as a stream.
		Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
		getContentIntent.setType("*/*");
		getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);

		Intent samsungIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
		samsungIntent.putExtra("CONTENT_TYPE", "*/*");
		samsungIntent.addCategory(Intent.CATEGORY_DEFAULT);

		Intent chooserIntent;
		// If the vendor file manager's pick action resolves, the chooser leads with it and offers
		// the generic picker as an extra choice; otherwise it offers only the generic picker.
		if (context.getPackageManager().resolveActivity(samsungIntent, 0) != null) {
			chooserIntent = Intent.createChooser(samsungIntent, "Select file");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {getContentIntent});
		} else {
			chooserIntent = Intent.createChooser(getContentIntent, "Select file");
		}

		try {
			// The result comes back to the activity's onActivityResult with request code
			// PICK_FILE_REQUEST.
			context.startActivityForResult(chooserIntent, NewGestureActivity.PICK_FILE_REQUEST);
		} catch (ActivityNotFoundException ex) {
			// Reached when no activity can handle the chooser; the user sees a short toast and
			// nothing is selected.
			Toast.makeText(context, "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
		}
	}
}
