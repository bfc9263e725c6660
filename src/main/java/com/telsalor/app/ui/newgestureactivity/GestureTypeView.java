/*
 * Builds one fixed-height row: a type label on the left, a read-only text field in the middle and
 * an arrow on the right. Pressing the arrow opens a new ActionTypeDialog, which is given the
 * TypeValueView passed in. The field is disabled, so the user cannot type into it.
 */
package com.telsalor.app.ui.newgestureactivity;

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

import com.telsalor.app.R;
import com.telsalor.app.dialogs.ActionTypeDialog;
import com.telsalor.app.utils.UiUtils;

public class GestureTypeView extends RelativeLayout {

	TextView label;
	ImageView arrowButton;
	EditText edit;

	public GestureTypeView(final Activity context, int height, int labelWidth, final TypeValueView parent) {
		super(context);
		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		this.setBackgroundResource(R.drawable.roundedborder);

		// Ten density units, used as the left padding of the value field.
		int valuePadding = (int) (10 * context.getResources().getDisplayMetrics().density);

		label = new TextView(context);
		label.setId(3);
		label.setTextColor(UiUtils.TYPE_LABEL_TEXT_COLOR);
		// The text is 42% of the row height and the label indent is 40%; a 100 px row gives 42 px
		// text and 40 px padding.
		label.setPadding((int) (height * 0.4), 0, 0, 0);
		float textSize = height * 0.42f;
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setSingleLine(true);

		String lbl = context.getResources().getString(R.string.lbl_type);

		label.setText(lbl);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(labelWidth, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.addView(label, params);

		arrowButton = new ImageView(context);
		arrowButton.setId(4);
		arrowButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		arrowButton.setMaxHeight(height);
		arrowButton.setMinimumHeight(height);
		arrowButton.setMaxWidth(height);
		arrowButton.setMinimumWidth(height);

		arrowButton.setBackgroundResource(R.mipmap.spinner_arrow);

		params = new LayoutParams(height, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		this.addView(arrowButton, params);
		arrowButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens on touch down and builds a new dialog each time; returning true consumes
				// the rest of the gesture.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ActionTypeDialog dialog = new ActionTypeDialog(context, parent);
					dialog.show();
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
		edit.setPadding(valuePadding, 0, 0, 0);
		edit.setSingleLine(true);
		edit.setText("");
		edit.setEnabled(false);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// These rules set the field to fill the space between the label (id 3) and the arrow (id
		// 4).
		params.addRule(RelativeLayout.RIGHT_OF, label.getId());
		params.addRule(RelativeLayout.LEFT_OF, arrowButton.getId());

		this.addView(edit, params);

	}
}
