/*
 * Text field of the lock screen overlay that serves as a mode toggle and as the PIN display.
 * Tapping it swaps the parent's gesture canvas for its PIN keypad and back. appendDigit and
 * removeDigit edit the entered digits, and enterPin compares the text with the stored PIN,
 * unlocking the parent on a match.
 */
package com.taldezo.lockscreen;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.telsalor.app.R;

class EnterPinView extends TextView {
	private String pin;
	private LockScreenOverlayView parent;
	private Context context;
	
	public EnterPinView(final Context context, final LockScreenOverlayView parent, int width, int height, String pin) {
		super(context);
		
		this.pin = pin;
		this.parent = parent;
		this.context = context;
		
		// Not focusable, so a tap reaches the click listener as a plain click.
		setFocusable(false);
		setFocusableInTouchMode(false);
		setBackgroundResource(R.drawable.pinbg);

		// Text is 45% of the view height in pixels and the left padding 30%; e.g. height 100 gives
		// 45 px text and 30 px padding.
		int textSize = (int) (height * 0.45);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding((int) (height * 0.3), 0, 0, 0);
		setSingleLine(true);
		
		setInputType(InputType.TYPE_CLASS_TEXT);
		setText(context.getResources().getString(R.string.lockscreen_enter_pin));
		
		OnClickListener keysListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible canvas means gesture mode: switch to keypad mode, clear the prompt and
				// mask the digits.
				if (parent.canvas.getVisibility() == View.VISIBLE) {
					parent.canvas.setVisibility(View.GONE);
					parent.pinKeysView.setVisibility(View.VISIBLE);
					setText("");
					setInputType(InputType.TYPE_CLASS_NUMBER);
					setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					parent.canvas.setVisibility(View.VISIBLE);
					parent.pinKeysView.setVisibility(View.GONE);
					setText(context.getResources().getString(R.string.lockscreen_enter_pin));
					setInputType(InputType.TYPE_CLASS_TEXT);
					setTransformationMethod(null);
				}
			}
		};

		setOnClickListener(keysListener);
	}

	public void enterPin() {
		String entered_pin = getText().toString();
	    // On a mismatch the field is cleared, so the next attempt starts empty.
	    if (pin.equals(entered_pin)) {
	    	parent.unlock(true);
	    } else {
			setText("");
			String msg = context.getResources().getString(R.string.lockscreen_invalid_pin);
			LockScreenOverlayView.toast(msg, true);
	    }
	}
	
	public void appendDigit(int digit) {
		// Digits are appended as text, e.g. "12" plus 3 gives "123".
		String text = getText().toString() + digit;
		setText(text);
	}
	
	public void removeDigit() {
		String text = getText().toString();
		// Empty text is left as it is.
		if (text != null && text.length() > 0) {
			text = text.substring(0, text.length() - 1);
			setText(text);
		}
	}
}
