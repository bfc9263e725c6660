/*
 * Builds and shows the app's AlertDialogs from static methods, each taking a Context or Activity
 * and wiring its buttons to settings, billing, promo and navigation calls. Most methods create an
 * AlertDialog.Builder, fill in a title, a message or a view built in code, attach click listeners,
 * and then create and show the dialog in one step. The class keeps no state between calls. Button
 * listeners store choices through UserSettings, report events through Tracker, start billing tasks
 * or other activities, and some finish the calling Activity. The premium dialog can lead into the
 * promo dialog, and the promo dialog reports its outcome through messageBox.
 */
package com.telsalor.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.batch.android.Batch;
import com.batch.android.BatchCodeListener;
import com.batch.android.BatchUnlockListener;
import com.batch.android.CodeErrorInfo;
import com.batch.android.FailReason;
import com.batch.android.Offer;
import com.telsalor.app.billing.BillingConfig;
import com.telsalor.app.billing.BillingPremiumPurchaseTask;
import com.telsalor.app.billing.BillingPremiumRecoverTask;
import com.telsalor.app.data.DatabaseManager;
import com.telsalor.app.floatingbutton.FloatingButtonService;
import com.telsalor.app.promo.PromoCodes;
import com.telsalor.app.settings.UserSettings;
import com.telsalor.app.ui.gesturemanager.GestureManagerActivity;
import com.telsalor.app.ui.newgestureactivity.NewGestureActivity;
import com.telsalor.app.utils.Tracker;
import com.telsalor.app.R;

/**
 * Holds only static methods and no fields, so dialogs opened from different activities share
 * nothing.
 */
public class DialogBuilder {

  /**
   * Shows a notice with one OK button. A null or empty title or message is left off the dialog
   * instead of being shown blank, so a caller may pass only a title, as the promo dialog does with
   * a null message. The cancelable flag decides whether back or an outside touch can close it.
   */
  public static void messageBox(final Context context,
      String title,
      String message,
      boolean cancelable) {
    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

    if (title != null && !"".equals(title)) {
      dlgAlert.setTitle(title);
    }

    if (message != null && !"".equals(message)) {
      dlgAlert.setMessage(message);
    }

    String btnTitle = context.getResources().getString(R.string.btn_ok);

    dlgAlert.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        dialog.dismiss();
      }
    });

    dlgAlert.setCancelable(cancelable);
    dlgAlert.create().show();
  }

  /**
   * Overload that passes trialCheck as false, so cancelling leaves the calling activity open.
   */
  public static void purchasePremiumDialog(final Activity context,
      String title,
      String message) {
    purchasePremiumDialog(context, title, message, false);
  }

  /**
   * Shows a premium offer that cannot be cancelled. Its body is a vertical LinearLayout holding
   * the message and the buttons, all built in code. The only way out is a button, and when
   * trialCheck is true the cancel button also finishes the activity.
   */
  public static void purchasePremiumDialog(final Activity context,
      String title,
      String message,
      final boolean trialCheck) {
    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

    dlgAlert.setTitle(title);
    dlgAlert.setCancelable(false);

    LinearLayout contentView = new LinearLayout(context);
    contentView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT));
    contentView.setOrientation(LinearLayout.VERTICAL);
    dlgAlert.setView(contentView);

    String btnNo = context.getResources().getString(R.string.btn_cancel);

    dlgAlert.setNegativeButton(btnNo, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        dialog.dismiss();

        if (trialCheck) {
          context.finish();
        }
      }
    });

    // The dialog is created before the buttons so each button listener can capture it and dismiss
    // it. The content view passed to setView is the same object that is filled below, so views
    // added after create still appear.
    final Dialog dialog = dlgAlert.create();

    TextView msg = new TextView(context);
    msg.setTextColor(Color.WHITE);
    msg.setTextSize(21);
    msg.setText(message);

    LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);

    // Converts 15 dp to pixels using the screen density, so density 2.0 gives 30 px. The int cast
    // truncates, so density 1.33 gives 19 px, not 20.
    int margin = (int) (15 * context.getResources().getDisplayMetrics().density);
    textLp.setMargins(margin, margin, margin, margin);
    contentView.addView(msg, textLp);

    Button btnSubs = new Button(context);
    btnSubs.setText(R.string.btn_billing_subsciption);
    btnSubs.setTextSize(18);
    btnSubs.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View paramView) {
        // Dismisses first, then starts a purchase task for the subscription SKU; the next button
        // does the same with the product SKU.
        dialog.dismiss();
        BillingPremiumPurchaseTask billingTask =
            new BillingPremiumPurchaseTask(context, BillingConfig.getPremiumSubscriptionSku());
        billingTask.execute();
      }
    });

    LinearLayout.LayoutParams btnSubsLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    btnSubsLp.setMargins(margin, 0, margin, 0);
    contentView.addView(btnSubs, btnSubsLp);

    Button btnUltimate = new Button(context);
    btnUltimate.setText(R.string.btn_billing_ultimate);
    btnUltimate.setTextSize(18);
    btnUltimate.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View paramView) {
        dialog.dismiss();
        BillingPremiumPurchaseTask billingTask =
            new BillingPremiumPurchaseTask(context, BillingConfig.getPremiumProductSku());
        billingTask.execute();
      }
    });

    LinearLayout.LayoutParams btnUltimateLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    btnUltimateLp.setMargins(margin, 0, margin, 0);
    contentView.addView(btnUltimate, btnUltimateLp);

    // Show promo code button
    if (PromoCodes.isPromoDate() && !PromoCodes.hasPromocode(context)) {
      // Added only while PromoCodes.isPromoDate() holds and no promo code is stored yet, so the
      // column has either three or four buttons.
      Button btnPromo = new Button(context);
      btnPromo.setText(R.string.btn_promo);
      btnPromo.setTextSize(18);
      btnPromo.setOnClickListener(new View.OnClickListener() {
        public void onClick(final View paramView) {
          dialog.dismiss();
          // Replaces this dialog with the promo entry dialog; the premium dialog is already
          // dismissed and is not reopened afterwards.
          DialogBuilder.showPromoDialog(context);
        }
      });

      LinearLayout.LayoutParams btnPromoLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT);
      btnPromoLp.setMargins(margin, 0, margin, 0);
      contentView.addView(btnPromo, btnPromoLp);
    }

    Button btnRecover = new Button(context);
    btnRecover.setText(R.string.btn_billing_recover);
    btnRecover.setTextSize(18);
    btnRecover.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View paramView) {
        dialog.dismiss();
        // Starts the recover task with false as its second argument; only this button uses the
        // recover task.
        BillingPremiumRecoverTask recoverTask = new BillingPremiumRecoverTask(context, false);
        recoverTask.execute();
      }
    });

    LinearLayout.LayoutParams btnRecLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    // Only the last button gets a bottom margin, which ends the column with the same spacing as
    // the message above it.
    btnRecLp.setMargins(margin, 0, margin, margin);
    contentView.addView(btnRecover, btnRecLp);

    dialog.show();

    // Tracked after show, so an event is sent each time the dialog is displayed.
    Tracker.trackDialogPremium(context);
  }

  /**
   * Asks for a promo code in a single-line field and checks it when OK is pressed. The result goes
   * to a follow-up messageBox whose title carries the text and whose message is null.
   */
  public static void showPromoDialog(final Context context) {
    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

    RelativeLayout view = new RelativeLayout(context);
    // This padding is in raw pixels and is not scaled by density.
    view.setPadding(15, 10, 15, 10);

    RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    final EditText textEdit = new EditText(context);
    textEdit.setSingleLine();

    view.addView(textEdit, textLp);

    String dlgTitle = context.getResources().getString(R.string.dlg_promo_title);
    final String btnOk = context.getResources().getString(R.string.btn_ok);
    String btnCancel = context.getResources().getString(R.string.btn_cancel);


    dlgAlert.setTitle(dlgTitle);
    dlgAlert.setView(view);

    dlgAlert.setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        // Normalises the input before validation by trimming surrounding spaces and uppercasing
        // letters, so " ab1 " is checked as "AB1".
        String promo = textEdit.getText().toString().trim().toUpperCase();

        if (PromoCodes.isValidPromocode(promo)) {
          // A valid code is recorded before the confirmation box appears.
          PromoCodes.usePromocode(context, promo);

          String activated = context.getResources().getString(R.string.msg_promo_activated);
          DialogBuilder.messageBox(context, activated, null, true);

          // One specific code is also redeemed through Batch Unlock. The unlock listener is set
          // before redeemCode, and all the callbacks are empty, so the redemption result is not
          // acted on here.
          if (promo.equalsIgnoreCase("APPGRATIS")) {
            Batch.Unlock.setUnlockListener(new BatchUnlockListener() {
              @Override
              public void onRedeemAutomaticOffer(Offer offer) {
                // We do nothing here.
              }
            });

            // The code is sent in lower case, the reverse of the uppercasing used for local
            // validation.
            Batch.Unlock.redeemCode(promo.toLowerCase(), new BatchCodeListener() {
              @Override
              public void onRedeemCodeSuccess(String code, Offer offer) {
                // We do nothing here.
              }

              @Override
              public void onRedeemCodeFailed(String code, FailReason reason, CodeErrorInfo information) {
                // We do nothing here.
              }
            });
          }

        } else {
          String invalid = context.getResources().getString(R.string.msg_promo_invalid);
          DialogBuilder.messageBox(context, invalid, null, true);
        }

        // Runs after the result box is shown, for both valid and invalid input.
        dialog.dismiss();
      }
    });

    dlgAlert.setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        dialog.dismiss();
      }
    });

    dlgAlert.setCancelable(true);
    dlgAlert.create().show();
  }

  /**
   * Confirms removing the gesture at list position pos. Removal happens only on yes, after the
   * dialog is dismissed, and the dialog cannot be cancelled, so the user must press one of the two
   * buttons.
   */
  public static void deleteActionDialog(final GestureManagerActivity context,
      String title,
      String message,
      final int pos) {
    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

    if (title != null && !"".equals(title)) {
      dlgAlert.setTitle(title);
    }

    if (message != null && !"".equals(message)) {
      dlgAlert.setMessage(message);
    }

    String btnYes = context.getResources().getString(R.string.btn_yes);
    String btnNo = context.getResources().getString(R.string.btn_no);

    dlgAlert.setPositiveButton(btnYes, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        context.removeGesture(pos);
      }
    });

    dlgAlert.setNegativeButton(btnNo, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        dialog.dismiss();
      }
    });

    dlgAlert.setCancelable(false);
    dlgAlert.create().show();
  }

  /**
   * Rate prompt that cannot be cancelled. All three of its buttons dismiss the dialog and then
   * finish the calling activity, so every answer closes the activity.
   */
  public static void rateDialog(final Activity context) {

    String title = context.getResources().getString(R.string.dlg_rate_title);
    String rate = context.getResources().getString(R.string.btn_rate);
    String later = context.getResources().getString(R.string.btn_later);
    String never = context.getResources().getString(R.string.btn_never);
    int img_resource = R.drawable.dlg_rate;
    // Create dialog builder
    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

    // Set title
    dlgAlert.setTitle(title);

    // Create content view
    RelativeLayout contentView = new RelativeLayout(context);

    // Add image
    RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The image is pinned to the left with 5 px side margins and is drawn as the view's
    // background.
    imageLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    imageLp.setMargins(5, 0, 5, 0);

    ImageView image = new ImageView(context);
    image.setBackgroundResource(img_resource);
    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    contentView.addView(image, imageLp);

    // Set content view
    dlgAlert.setView(contentView);

    // Create buttons
    dlgAlert.setPositiveButton(rate, new DialogInterface.OnClickListener() {
      // Rate
      public void onClick(final DialogInterface dialog, int whichButton) {
        // Marks the app as rated before trying to open the store, so the flag is set even when no
        // store app opens.
        UserSettings.setAppRated(context);
        Tracker.trackRateFromDialog(context);

        // Launch play store
        Intent intent =
            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
          context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          // No store app handles market: links on this device
          Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
        }

        // Runs after the try block, so the dialog closes and the activity finishes whether the
        // store opened or the error toast was shown.
        dialog.dismiss();
        context.finish();
      }
    });

    // Later records nothing; only the other two buttons set the rated flag.
    dlgAlert.setNeutralButton(later, new DialogInterface.OnClickListener() {
      // Later
      public void onClick(final DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        context.finish();
      }
    });

    dlgAlert.setNegativeButton(never, new DialogInterface.OnClickListener() {
      // Dont ask anymore
      public void onClick(final DialogInterface dialog, int whichButton) {
        // Stores the same rated flag as Rate but skips both the store launch and the rate tracking
        // call.
        UserSettings.setAppRated(context);

        dialog.dismiss();
        context.finish();
      }
    });

    // Show dialog
    Tracker.trackDialogRate(context);
    dlgAlert.setCancelable(false);
    dlgAlert.create().show();

  }

  /**
   * Shows a first-run prompt only when the database holds no gesture actions and the welcome flag
   * is unset; otherwise it returns before building anything.
   */
  public static void welcome(final Activity context) {

    boolean shown = UserSettings.getWelcomeShown(context);
    DatabaseManager db = new DatabaseManager(context);
    // Loads every action only to count them; any count above zero suppresses the dialog.
    int gestures = db.getAllActions().size();
    boolean hasGestures = gestures > 0;

    if (hasGestures || shown) {
      return;
    }

    String title = context.getResources().getString(R.string.dlg_welcome_title);
    String text = context.getResources().getString(R.string.msg_welcome);
    String yes = context.getResources().getString(R.string.btn_yes);
    String no = context.getResources().getString(R.string.btn_no);

    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

    dlgAlert.setTitle(title);
    dlgAlert.setMessage(text);

    dlgAlert.setPositiveButton(yes, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        Tracker.trackDialogWelcomeYes(context);
        // Both buttons set the welcome flag that the check above reads.
        UserSettings.setWelcomeShown(context);

        // Opens NewGestureActivity, which starts on top of the calling activity since that
        // activity is not finished.
        Intent intent = new Intent(context, NewGestureActivity.class);
        context.startActivity(intent);

        dialog.dismiss();
      }
    });

    dlgAlert.setNegativeButton(no, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        UserSettings.setWelcomeShown(context);
        dialog.dismiss();
      }
    });

    Tracker.trackDialogWelcome(context);
    dlgAlert.setCancelable(false);
    dlgAlert.create().show();
  }

  /**
   * Edits the floating-button options in a RelativeLayout built in code. Two checkboxes and two
   * seek bars are loaded from UserSettings, and nothing is saved until Save is pressed; Cancel or
   * back discards the changes.
   */
  public static void floatingSettingsDialog(final Activity context) {
    float density = context.getResources().getDisplayMetrics().density;
    // Converts dp to pixels, so density 1.5 gives 30 px horizontally and 15 px vertically.
    int paddingH = (int) (20 * density);
    int paddingV = (int) (10 * density);
    int textSizeSp = 20;

    RelativeLayout contentView = new RelativeLayout(context);
    contentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT));

    // Hide in apps setting
    final CheckBox cbHide = new CheckBox(context);
    // Fixed view ids let later views refer to this one through RelativeLayout.BELOW. Each id in
    // this layout is distinct, which that chain of rules relies on.
    cbHide.setId(12);
    cbHide.setChecked(UserSettings.getFloatingHideWithApps(context));
    cbHide.setText(R.string.fbs_hide_in_apps);
    cbHide.setTextColor(Color.WHITE);
    cbHide.setTextSize(textSizeSp);

    RelativeLayout.LayoutParams cbHideLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    cbHideLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    cbHideLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    cbHideLp.setMargins(paddingH, paddingV, paddingH, 0);
    contentView.addView(cbHide, cbHideLp);

    // Show notification setting
    final CheckBox cbNotification = new CheckBox(context);
    cbNotification.setId(14);
    cbNotification.setChecked(UserSettings.getFloatingShowNotification(context));
    cbNotification.setTextSize(textSizeSp);
    cbNotification.setTextColor(Color.WHITE);
    cbNotification.setText(R.string.fbs_notification);

    RelativeLayout.LayoutParams cbNotificationLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    // Placed under the hide checkbox. Each following view is placed BELOW the one before it, which
    // stacks them into a single column.
    cbNotificationLp.addRule(RelativeLayout.BELOW, cbHide.getId());
    cbNotificationLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    cbNotificationLp.setMargins(paddingH, paddingV, paddingH, 0);
    contentView.addView(cbNotification, cbNotificationLp);

    // TextView for size setting
    TextView lblSize = new TextView(context);
    lblSize.setId(15);
    lblSize.setTextSize(textSizeSp);
    lblSize.setText(R.string.fbs_size);
    lblSize.setGravity(Gravity.CENTER_VERTICAL);
    lblSize.setTextColor(Color.WHITE);

    RelativeLayout.LayoutParams lblSizeLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    lblSizeLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    lblSizeLp.addRule(RelativeLayout.BELOW, cbNotification.getId());
    lblSizeLp.setMargins(paddingH, paddingV, paddingH, paddingV);
    contentView.addView(lblSize, lblSizeLp);

    // Size setting
    final SeekBar sbSize = new SeekBar(context);
    sbSize.setId(16);
    // Size ranges from 0 to 200, and each arrow-key press moves it by 5.
    sbSize.setKeyProgressIncrement(5);
    sbSize.setMax(200);
    sbSize.setProgress(UserSettings.getFloatingSize(context));

    RelativeLayout.LayoutParams sbSizeLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    sbSizeLp.addRule(RelativeLayout.BELOW, lblSize.getId());
    sbSizeLp.setMargins(paddingH, 0, paddingH, 0);
    contentView.addView(sbSize, sbSizeLp);

    // TextView for transparent setting
    TextView lblTransparent = new TextView(context);
    lblTransparent.setId(25);
    lblTransparent.setTextSize(textSizeSp);
    lblTransparent.setText(R.string.fbs_transparency);
    lblTransparent.setGravity(Gravity.CENTER_VERTICAL);
    lblTransparent.setTextColor(Color.WHITE);

    RelativeLayout.LayoutParams lblTransLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    lblTransLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    lblTransLp.addRule(RelativeLayout.BELOW, sbSize.getId());
    lblTransLp.setMargins(paddingH, paddingV, paddingH, paddingV);
    contentView.addView(lblTransparent, lblTransLp);

    // Transparent setting
    final SeekBar sbAlpha = new SeekBar(context);
    sbAlpha.setId(17);
    sbAlpha.setMax(255);
    sbAlpha.setKeyProgressIncrement(10);
    // The slider shows opacity inverted: a stored alpha of 255 shows as 0, and a stored 55 shows
    // as 200, so moving right means more transparent. On save the value is inverted back the same
    // way (255 - 200 = 55). Its range is 0 to 255, and each key press moves it by 10.
    sbAlpha.setProgress(255 - UserSettings.getFloatingAlpha(context));

    RelativeLayout.LayoutParams sbAlphaLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    sbAlphaLp.addRule(RelativeLayout.BELOW, lblTransparent.getId());
    sbAlphaLp.setMargins(paddingH, 0, paddingH, 0);
    contentView.addView(sbAlpha, sbAlphaLp);

    // Add empty row
    TextView lblEmpty = new TextView(context);
    // A blank row under the alpha slider that adds bottom spacing before the dialog buttons.
    lblEmpty.setId(35);
    lblEmpty.setTextSize(textSizeSp);
    lblEmpty.setText("  ");

    RelativeLayout.LayoutParams lblEmptyLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    lblEmptyLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    lblEmptyLp.addRule(RelativeLayout.BELOW, sbAlpha.getId());
    lblEmptyLp.setMargins(paddingH, 0, paddingH, 0);
    contentView.addView(lblEmpty, lblEmptyLp);

    String strTitle = context.getResources().getString(R.string.dlg_fb_settings);
    String strSave = context.getResources().getString(R.string.btn_save);
    String strCancel = context.getResources().getString(R.string.btn_cancel);

    // Create dialog builder
    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

    // Set title
    dlgAlert.setTitle(strTitle);

    // Set content view
    dlgAlert.setView(contentView);

    // Create buttons
    dlgAlert.setPositiveButton(strSave, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {

        // save hide on app
        boolean oldValue = UserSettings.getFloatingHideWithApps(context);
        boolean newValue = cbHide.isChecked();

        // Each checkbox is written and tracked only when its value changed, so trackSettings
        // records changes and not every press of Save.
        if (oldValue != newValue) {
          UserSettings.setFloatingHideWithApps(context, newValue);
          Tracker.trackSettings(context, "FLOATING_HIDE", newValue ? "TRUE" : "FALSE");
        }

        // save show notification setting
        oldValue = UserSettings.getFloatingShowNotification(context);
        newValue = cbNotification.isChecked();

        if (oldValue != newValue) {
          UserSettings.setFloatingShowNotification(context, newValue);
          Tracker.trackSettings(context, "FLOATING_NOTIFICATION", newValue ? "TRUE" : "FALSE");
        }

        // save size setting
        UserSettings.setFloatingSize(context, sbSize.getProgress());

        // save transparent setting
        UserSettings.setFloatingAlpha(context, 255 - sbAlpha.getProgress());

        // restart fab if enabled
        if (FloatingButtonService.enabled) {
          // Both slider values are written on every save without comparison. The service is then
          // stopped and started again only when its static enabled flag is set, and this happens
          // after all the writes so the new instance starts once the values are stored.
          context.stopService(new Intent(context, FloatingButtonService.class));
          context.startService(new Intent(context, FloatingButtonService.class));
        }

        dialog.dismiss();
      }
    });

    dlgAlert.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        dialog.dismiss();
      }
    });

    dlgAlert.setCancelable(true);
    dlgAlert.create().show();
  }

  /**
   * Offers to open the system screen where this package can be granted the overlay permission. The
   * package: URI is built from the app's package name.
   */
  public static void overlayPermissionDialog(final Activity context) {
    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

    dlgAlert.setTitle("Display over other apps");
    dlgAlert.setMessage("Allow this app to display over other apps to use this feature.");

    dlgAlert.setPositiveButton("Open settings", new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
        dialog.dismiss();
      }
    });

    dlgAlert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        dialog.dismiss();
      }
    });

    dlgAlert.setCancelable(true);
    dlgAlert.create().show();
  }

  /**
   * Lets the user choose the lock-screen background. The positive button clears the wallpaper flag
   * to get a transparent background, and the negative button opens an image picker.
   */
  public static void lockScreenSettingsDialog(final Activity context) {
    String strTitle = context.getResources().getString(R.string.dlg_ls_settings);
    String strTransparent = context.getResources().getString(R.string.lss_transparent);
    String strPicture = context.getResources().getString(R.string.lss_picture);
    final String strPictureSelect = context.getResources().getString(R.string.lss_picture_select);

    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

    dlgAlert.setTitle(strTitle);

    dlgAlert.setPositiveButton(strTransparent, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        UserSettings.setWallpaperSet(context, false);
        dialog.dismiss();
      }
    });

    dlgAlert.setNegativeButton(strPicture, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // Asks for a local image through a chooser. The result comes back to the passed activity
        // under GestureManagerActivity.PICK_IMAGE_REQUEST, so that activity is the one that
        // receives the chosen picture.
        context.startActivityForResult(Intent.createChooser(intent, strPictureSelect), GestureManagerActivity.PICK_IMAGE_REQUEST);
        dialog.dismiss();
      }
    });

    dlgAlert.setCancelable(true);
    dlgAlert.create().show();
  }
}
