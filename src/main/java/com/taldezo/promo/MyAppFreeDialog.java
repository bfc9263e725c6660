/*
 * Shows a centered, cancelable dialog with no title whose only content is the promo image. Tapping
 * the image closes the dialog.
 */
package com.taldezo.promo;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.telsalor.app.R;

/**
* Dialog for myappfree promo
*/
public class MyAppFreeDialog extends Dialog {

    public MyAppFreeDialog(final Activity activity) {
        super(activity);
        // requestWindowFeature must run before setContentView, which is why the content is set
        // last; calling it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCancelable(true);

        // Create a new ImageView
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ScaleType.CENTER_INSIDE);
        // The drawable is set as the background, not as the image source, so CENTER_INSIDE does
        // not apply to it and it stretches to the view's bounds.
        imageView.setBackgroundResource(R.drawable.myappfree);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyAppFreeDialog.this.dismiss();
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Set the ImageView as the content view.
        setContentView(imageView, params);
    }
}
