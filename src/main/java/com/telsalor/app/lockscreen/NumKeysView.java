/*
 * Keypad of twelve image buttons laid out in a RelativeLayout as four rows of three. Key size and
 * margins are computed from the width and height passed in. Each key holds a code: 0–9 for digits,
 * 10 for backspace and 11 for unlock. A tap is routed to the static
 * LockScreenOverlayView.enterPinView, which appends a digit, removes one or submits the PIN. Each
 * key is placed by BELOW and RIGHT_OF rules that refer to the ids of earlier keys.
 */
package com.telsalor.app.lockscreen;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsalor.app.R;

public class NumKeysView extends RelativeLayout {
	/**
	 * Fixed square key. The captured num code is passed to onButtonClick on every tap.
	 */
	private class NumButton extends ImageView {
		public NumButton(Context context, int icon, final int num, int size) {
			super(context);
			setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			setBackgroundResource(icon);
			setMaxHeight(size);
			setMaxWidth(size);
			setMinimumHeight(size);
			setMinimumWidth(size);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					NumKeysView.this.onButtonClick(num);
				}
			});
		}
	}

	public NumKeysView(Context context, int width, int height) {
		super(context);

		NumButton num0, num1, num2, num3, num4, num5, num6, num7, num8, num9;

		NumButton backspace, unlock;
		RelativeLayout.LayoutParams params;
		
		// Each key's side is a fifth of the height, and mSize is a fifth of that. For example,
		// height 1000 gives mainSize 200 and mSize 40, so four rows take 4 × (40 + 200) = 960.
		// Width 1080 then gives eSize (1080 − 600 − 160) / 2 = 160, and a row spans 160 + 200 + 80
		// + 200 + 80 + 200 + 160 = 1080. eSize turns negative when width is below 3 × mainSize + 4
		// × mSize.
		int mainSize = (int)(height / 5.0);
		int mSize = (int)(mainSize * 0.2);
		
		//3 keys per row with 2 gaps of 2 * mSize between them;
		//the remaining width is split between the two edge margins
		int eSize = (width - (mainSize * 3) - (2 * 2 * mSize)) / 2;

		
		num0 = new NumButton(context, R.mipmap.num0, 0, mainSize);
		// Ids run from 10 to 21 so no key gets id 0, which RelativeLayout rules treat as an absent
		// anchor rather than a view id.
		num0.setId(0+10);
		num1 = new NumButton(context, R.mipmap.num1, 1, mainSize);
		num1.setId(1+10);
		num2 = new NumButton(context, R.mipmap.num2, 2, mainSize);
		num2.setId(2+10);
		num3 = new NumButton(context, R.mipmap.num3, 3, mainSize);
		num3.setId(3+10);
		num4 = new NumButton(context, R.mipmap.num4, 4, mainSize);
		num4.setId(4+10);
		num5 = new NumButton(context, R.mipmap.num5, 5, mainSize);
		num5.setId(5+10);
		num6 = new NumButton(context, R.mipmap.num6, 6, mainSize);
		num6.setId(6+10);
		num7 = new NumButton(context, R.mipmap.num7, 7, mainSize);
		num7.setId(7+10);
		num8 = new NumButton(context, R.mipmap.num8, 8, mainSize);
		num8.setId(8+10);
		num9 = new NumButton(context, R.mipmap.num9, 9, mainSize);
		num9.setId(9+10);

		// Codes 10 and 11 are the values onButtonClick maps to removeDigit and enterPin.
		backspace = new NumButton(context, R.mipmap.numback, 10, mainSize);
		backspace.setId(10+10);
		unlock = new NumButton(context, R.mipmap.numlock, 11, mainSize);
		unlock.setId(11+10);


		params = new RelativeLayout.LayoutParams(mainSize, mainSize);
		// The left column gets eSize on its left and 2 × mSize on its right; the right column gets
		// eSize on its right. Every key has a top margin of mSize.
		params.setMargins(eSize, mSize, 2 * mSize, 0);
		// Only the top row is pinned to the parent's top; each lower key hangs BELOW the key above
		// it.
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(num1, params);

		params = new RelativeLayout.LayoutParams(mainSize, mainSize);
		params.setMargins(0, mSize, 2 * mSize, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.RIGHT_OF, num1.getId());
		addView(num2, params);

		params = new RelativeLayout.LayoutParams(mainSize, mainSize);
		params.setMargins(0, mSize, eSize, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.RIGHT_OF, num2.getId());
		addView(num3, params);

		params = new RelativeLayout.LayoutParams(mainSize, mainSize);
		// Left-column keys need only a BELOW rule, since RelativeLayout aligns them to the left
		// edge and eSize supplies the indent.
		params.setMargins(eSize, mSize, 2 * mSize, 0);
		params.addRule(RelativeLayout.BELOW, num1.getId());
		addView(num4, params);

		params = new RelativeLayout.LayoutParams(mainSize, mainSize);
		params.setMargins(0, mSize, 2 * mSize, 0);
		params.addRule(RelativeLayout.BELOW, num2.getId());
		params.addRule(RelativeLayout.RIGHT_OF, num4.getId());
		addView(num5, params);

		params = new RelativeLayout.LayoutParams(mainSize, mainSize);
		params.setMargins(0, mSize, eSize, 0);
		params.addRule(RelativeLayout.BELOW, num3.getId());
		params.addRule(RelativeLayout.RIGHT_OF, num5.getId());
		addView(num6, params);

		params = new RelativeLayout.LayoutParams(mainSize, mainSize);
		params.setMargins(eSize, mSize, 2 * mSize, 0);
		params.addRule(RelativeLayout.BELOW, num4.getId());
		addView(num7, params);

		params = new RelativeLayout.LayoutParams(mainSize, mainSize);
		params.setMargins(0, mSize, 2 * mSize, 0);
		params.addRule(RelativeLayout.BELOW, num5.getId());
		params.addRule(RelativeLayout.RIGHT_OF, num7.getId());
		addView(num8, params);

		params = new RelativeLayout.LayoutParams(mainSize, mainSize);
		params.setMargins(0, mSize, eSize, 0);
		params.addRule(RelativeLayout.BELOW, num6.getId());
		params.addRule(RelativeLayout.RIGHT_OF, num8.getId());
		addView(num9, params);

		params = new RelativeLayout.LayoutParams(mainSize, mainSize);
		params.setMargins(eSize, mSize, 2 * mSize, 0);
		params.addRule(RelativeLayout.BELOW, num7.getId());
		addView(backspace, params);

		params = new RelativeLayout.LayoutParams(mainSize, mainSize);
		params.setMargins(0, mSize, 2 * mSize, 0);
		params.addRule(RelativeLayout.BELOW, num8.getId());
		params.addRule(RelativeLayout.RIGHT_OF, backspace.getId());
		// Zero sits in the middle of the bottom row, chained right of backspace, with unlock
		// chained right of it.
		addView(num0, params);

		params = new RelativeLayout.LayoutParams(mainSize, mainSize);
		params.setMargins(0, mSize, eSize, 0);
		params.addRule(RelativeLayout.BELOW, num9.getId());
		params.addRule(RelativeLayout.RIGHT_OF, num0.getId());
		addView(unlock, params);
	}

	/**
	 * Codes 0–9 append that digit, 10 removes a digit and 11 submits the PIN. Any other code is
	 * ignored.
	 */
	private void onButtonClick(int button) {
		if (button >= 0 && button <= 9) {
			LockScreenOverlayView.enterPinView.appendDigit(button);
		} else if (button == 10) {
			LockScreenOverlayView.enterPinView.removeDigit();
		} else if (button == 11) {
			LockScreenOverlayView.enterPinView.enterPin();
		}
	}
}
