/*
 * A text field that serves as both the PIN prompt and the masked PIN display on the lock screen.
 * Tapping it swaps the gesture canvas for the numeric keypad and back, switching between a plain
 * hint and hidden digits. appendDigit, removeDigit and clearPin edit the text, and enterPin checks
 * it against the pin held by LockScreenOverlayView.
 */
package com.telsalor.app.lockscreen;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.telsalor.app.R;

/**
 * Enter Pin TextView
 */
class EnterPinView extends TextView {
    private Context context;
    public EnterPinView(final Context context, int w, int h)
    {
        super(context);
        this.context = context;

        // The view never takes focus, so its text changes only through the methods below.
        setFocusable(false);
        setFocusableInTouchMode(false);

        setBackgroundResource(R.drawable.pinbg);
        // Text is 45% of the given height; a 134 px field gets 60 px text.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(h * 0.45));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(0,0,0,0);

        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT);
        setText(context.getResources().getString(R.string.lockscreen_enter_pin));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // A visible canvas means gesture mode, so switch to keypad mode, drop the hint and
                // mask digits as they are typed.
                if(LockScreenOverlayView.canvas.getVisibility() == View.VISIBLE) {
                    LockScreenOverlayView.canvas.setVisibility(View.GONE);
                    LockScreenOverlayView.pinKeysView.setVisibility(View.VISIBLE);

                    setText("");
                    setInputType(InputType.TYPE_CLASS_NUMBER);
                    setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {
                    // Back to gesture mode, restoring the unmasked hint; any digits typed so far
                    // are discarded.
                    LockScreenOverlayView.canvas.setVisibility(View.VISIBLE);
                    LockScreenOverlayView.pinKeysView.setVisibility(View.GONE);

                    setText(context.getResources().getString(R.string.lockscreen_enter_pin));
                    setInputType(InputType.TYPE_CLASS_TEXT);
                    setTransformationMethod(null);
                }
            }
        });
    }

    public void enterPin()
    {
        String enteredPin = this.getText().toString();

        // A match dismisses the whole overlay, and a mismatch empties the field and shows a toast
        // at the bottom.
        if(LockScreenOverlayView.pin.equals(enteredPin)) {
            LockScreenOverlayView.hide();
        } else {
            this.clearPin();
            LockScreenOverlayView.toast(context.getResources().getString(R.string.lockscreen_invalid_pin), true);
        }
    }

    public void appendDigit(int digit)
    {
        String val = this.getText().toString();

        // Digits are joined as text, so leading zeros survive: "0" followed by 7 gives "07".
        setText(val + digit);
    }

    public void removeDigit()
    {
        String val = this.getText().toString();
        // Does nothing when the field is already empty.
        if(val != null  && val.length() > 0) {
            setText(val.substring(0, val.length() -1));
        }
    }

    public void clearPin()
    {
        setText("");
    }

}
