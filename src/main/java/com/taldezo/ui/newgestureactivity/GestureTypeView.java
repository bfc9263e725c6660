/*
 * Builds one fixed-height row with a label on the left, a square arrow on the right and a
 * read-only text field between them. Pressing the arrow opens an ActionTypeDialog bound to the
 * given TypeValueView; the field itself takes no input.
 */
package com.taldezo.ui.newgestureactivity;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldezo.dialogs.ActionTypeDialog;
import com.taldezo.utils.UiUtils;
import com.telsalor.app.R;

public class GestureTypeView extends RelativeLayout {
	
	TextView label;
	ImageView arrowButton;
	EditText edit;
	
	public GestureTypeView(final Activity context,
			int height, 
			int labelWidth,
			final TypeValueView parent) {

		super(context);

		LayoutParams contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		setLayoutParams(contentLp);
		
		setBackgroundResource(R.drawable.roundedborder);
		
		// Sizes scale with the row: in a 100 px row the label is indented 40 px and its text is 42
		// px.
		int label_padding_left = (int) (height * 0.4);
		int edit_padding_left = (int) (10 * context.getResources().getDisplayMetrics().density);

		label = new TextView(context);
		label.setId(3);
		label.setTextColor(UiUtils.TYPE_LABEL_TEXT_COLOR);
		label.setPadding(label_padding_left, 0, 0, 0);

		float textSize = (float) (height * 0.42f);
		// COMPLEX_UNIT_PX makes the size raw pixels, so it follows the row height rather than the
		// user's font scaling.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setSingleLine(true);
		
		String lbl = context.getResources().getString(R.string.lbl_type);
		
		label.setText(lbl);

		LayoutParams labelLp = new LayoutParams(labelWidth, LayoutParams.MATCH_PARENT);
		labelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(label, labelLp);

		arrowButton = new ImageView(context);
		arrowButton.setId(4);
		arrowButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		arrowButton.setMaxHeight(height);
		arrowButton.setMinimumHeight(height);
		arrowButton.setMaxWidth(height);
		arrowButton.setMinimumWidth(height);
		arrowButton.setBackgroundResource(R.drawable.spinner_arrow);

		// The arrow is a square of the row's height, pinned to the right edge.
		LayoutParams arrow1Lp = new LayoutParams(height, height);
		arrow1Lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(arrowButton, arrow1Lp);

		arrowButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent evnt) {

				// Only the down event opens the dialog, so a single press opens it once; returning
				// true keeps the rest of the gesture here.
				if (evnt.getAction() == MotionEvent.ACTION_DOWN) {

					ActionTypeDialog typesDialog = new ActionTypeDialog(context, parent);
					typesDialog.show();
				}
				return true;

			}
		});

		edit = new EditText(context);
		edit.setId(7);
		edit.setBackgroundColor(Color.TRANSPARENT);
		edit.setTextColor(UiUtils.TYPE_VALUE_TEXT_COLOR);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		edit.setGravity(Gravity.CENTER_VERTICAL);
		edit.setPadding(edit_padding_left, 0, 0, 0 );
		edit.setSingleLine(true);
		edit.setText("");
		// Disabled, so the field cannot be typed into.
		edit.setEnabled(false);
		
		LayoutParams editLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// These rules read the label's and the arrow's ids through getId(), so both ids must be
		// set before this point.
		editLp.addRule(RelativeLayout.RIGHT_OF, label.getId());
		editLp.addRule(RelativeLayout.LEFT_OF, arrowButton.getId());

		addView(edit, editLp);

	}
}
