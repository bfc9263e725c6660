/*
 * Builds a fixed-height row like the type row: a label, blank at first, on the left and a
 * read-only text field filling the rest. A square arrow on the right starts hidden; when it is
 * shown and pressed, it opens whatever dialog the dialog field holds.
 */
package com.taldezo.ui.newgestureactivity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldezo.utils.UiUtils;
import com.telsalor.app.R;

public class GestureValueView extends RelativeLayout {

	TextView label;
	EditText edit;
	/**
	 * Never assigned here; while it is null, a press on the arrow does nothing.
	 */
	Dialog dialog;	
	ImageView arrowButton;

	public GestureValueView(Context context, int height, int labelWidth) {
		super(context);

		LayoutParams contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		setLayoutParams(contentLp);

		setBackgroundResource(R.drawable.roundedborder);

        int lable_padding_left = (int) (height * 0.4);
		int edit_padding_left = (int) (10 * context.getResources().getDisplayMetrics().density);

		label = new TextView(context);
		label.setId(6);
		label.setTextColor(UiUtils.TYPE_LABEL_TEXT_COLOR);
		
		// Text is 42% of the row height in pixels, for example 42 px in a 100 px row, the same
		// ratio as the type row.
		float textSize = (float) (height * 0.42f);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setPadding(lable_padding_left, 0, 0, 0);
		label.setSingleLine(true);
		label.setText("");
		
		LayoutParams labelLp = new LayoutParams(labelWidth, LayoutParams.MATCH_PARENT);
		labelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(label, labelLp);

		edit = new EditText(context);
		edit.setId(7);
		edit.setBackgroundColor(Color.TRANSPARENT);
		edit.setTextColor(UiUtils.TYPE_VALUE_TEXT_COLOR);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		edit.setGravity(Gravity.CENTER_VERTICAL);
		edit.setPadding(edit_padding_left, 0, 0, 0 );
		edit.setSingleLine(true);
		edit.setText("");
		edit.setEnabled(false);
		
		arrowButton = new ImageView(context);
		// Its id is set before the text field's rules refer to it, even though the arrow is added
		// to the layout last.
		arrowButton.setId(8);
		
		LayoutParams editLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		editLp.addRule(RelativeLayout.RIGHT_OF, label.getId());
		editLp.addRule(RelativeLayout.LEFT_OF, arrowButton.getId());

		addView(edit, editLp);

		arrowButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		arrowButton.setMaxHeight(height);
		arrowButton.setMinimumHeight(height);
		arrowButton.setMaxWidth(height);
		arrowButton.setMinimumWidth(height);
		arrowButton.setBackgroundResource(R.drawable.spinner_arrow);

		arrowButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent evnt) {

				if (evnt.getAction() == MotionEvent.ACTION_DOWN) {
					// Only the start of a press acts, and only if a dialog has been set.
					if(dialog!=null)
					{
						dialog.show();
					}
				}
				return true;
			}
		});
		
		// Hidden with GONE, so it takes no space until it is made visible.
		arrowButton.setVisibility(View.GONE);
		
		// A square of the row's height, pinned to the right edge like the type row's arrow.
		LayoutParams arrow1Lp = new LayoutParams(height, height);
		arrow1Lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(arrowButton, arrow1Lp);
	}
}
