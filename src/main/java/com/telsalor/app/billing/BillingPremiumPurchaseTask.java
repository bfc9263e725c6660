/*
 * Buys one premium SKU behind a loading dialog. doInBackground starts billing setup and polls
 * until the setup and inventory callbacks set initialized. Along the way the inventory callback
 * brings the local purchase database in line with the store for both premium SKUs. onPostExecute
 * then either shows an error or already-premium toast and disposes the helper, or puts the helper
 * in static fields of three activities and launches the purchase flow. The volatile flags are the
 * only state shared between the callbacks, the polling loop and onPostExecute. The purchase
 * callback records the bought SKU in the database and shows a confirmation.
 */
package com.telsalor.app.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.telsalor.app.R;
import com.telsalor.app.data.DatabaseHelper;
import com.telsalor.app.ui.gesturemanager.GestureManagerActivity;
import com.telsalor.app.ui.newgestureactivity.NewGestureActivity;
import com.telsalor.app.ui.recognitionactivity.GesturesRecognitionActivity;
import com.telsalor.app.utils.Tracker;
import com.telsalor.app.utils.UiAsyncTask;

public class BillingPremiumPurchaseTask extends UiAsyncTask {
    /**
     * Every exit of the setup and inventory callbacks sets initialized, success or failure; error
     * and hasPro are written before it, so they are final once the loop sees it true.
     */
    private volatile boolean initialized = false;
    private volatile boolean error = false;
    private volatile boolean hasPro = false;

    private IabHelper mHelper;
    private String productSKU = "";
    private ProgressDialog dialog;
    private Activity context;

    public BillingPremiumPurchaseTask(Activity ctx, String productSKU) {
        super(ctx);
        this.context = ctx;
        this.productSKU = productSKU;
    }

    @Override
    protected void onPreExecute() {
        String loading = context.getResources().getString(R.string.dlg_loading);
        dialog = ProgressDialog.show(context, "", loading, true);
        dialog.show();
    }

    @Override
    protected void doInBackground() {
        initialiseBilling();

        // Wait until billing setup and the inventory query have finished
        while (!initialized) {
            try {
                // Polls every 100 ms; an interrupt is caught and ignored, so the loop ends only
                // when a callback sets initialized.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    protected void onPostExecute() {
        dialog.cancel();
        String msg_error = context.getResources().getString(R.string.msg_error_billing);
        String msg_has_premium = context.getResources().getString(R.string.msg_has_premium);
        // error wins over hasPro; when neither is set no toast appears here and the purchase flow
        // is started instead.
        if (error) {
            message(msg_error);
        } else if (hasPro) {
            message(msg_has_premium);
        }

        // The helper is kept only when setup and the query succeeded and neither premium SKU is
        // owned; e.g. an inventory holding only the subscription sets hasPro, so the helper is
        // disposed and no purchase starts.
        if (!initialized || error || hasPro) {
            mHelper.dispose();
            mHelper = null;
        } else {
            // The helper is stored in these static fields and not disposed by this task, so it
            // stays alive after the task ends.
            GestureManagerActivity.mHelper = mHelper;
            NewGestureActivity.mHelper = mHelper;
            GesturesRecognitionActivity.mHelper = mHelper;
            mHelper.launchPurchaseFlow(context, productSKU, BillingConfig.getPremiumRequestCode(),
                    getPurchaseCallback(context, productSKU), "");
        }
    }

    private void initialiseBilling() {
        mHelper = new IabHelper(context, BillingConfig.getApplicationKey());
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // On setup failure no inventory query runs; setting both flags ends the wait and
                // makes onPostExecute show the billing error.
                if (!result.isSuccess()) {
                    initialized = true;
                    error = true;
                    Tracker.trackBillingError(context, "onIabSetupFinished() " + result.getMessage());
                    return;
                }

                // initialized stays false until the inventory listener runs.
                mHelper.queryInventoryAsync(iabInventoryListener());
            }
        });
    }

    private IabHelper.QueryInventoryFinishedListener iabInventoryListener() {
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (!result.isSuccess()) {
                    initialized = true;
                    error = true;
                    Tracker.trackBillingError(context, "onQueryInventoryFinished() " + result.getMessage());
                    return;
                }

                // For each SKU the database is made to match the store: missing records are added
                // and tracked as a recovery, and records the store no longer returns are removed;
                // matching states are left alone.
                DatabaseHelper db = new DatabaseHelper(context);
                String premiumProductSku = BillingConfig.getPremiumProductSku();
                String premiumSubscriptionSku = BillingConfig.getPremiumSubscriptionSku();
                boolean dbHasProduct = db.productPurchased(premiumProductSku);
                boolean dbHasSubscription = db.productPurchased(premiumSubscriptionSku);
                boolean productPurchased = inventory.getPurchase(premiumProductSku) != null;
                boolean subscriptionPurchased = inventory.getPurchase(premiumSubscriptionSku) != null;
                if (dbHasProduct != true && productPurchased == true) {
                    db.purchaseProduct(premiumProductSku);
                    Tracker.trackPremiumRecover(context);
                }
                if (dbHasProduct == true && productPurchased != true) {
                    db.removeProduct(premiumProductSku);
                }
                if (dbHasSubscription != true && subscriptionPurchased == true) {
                    db.purchaseProduct(premiumSubscriptionSku);
                    Tracker.trackPremiumRecover(context);
                }
                if (dbHasSubscription == true && subscriptionPurchased != true) {
                    db.removeProduct(premiumSubscriptionSku);
                }
                db.close();

                // Owning either SKU counts as premium; initialized is set after hasPro so the
                // waiting thread never reads a stale hasPro.
                hasPro = productPurchased || subscriptionPurchased;
                initialized = true;
                error = false;
                Tracker.trackBillingInitialized(context);
            }
        };
    }

    /**
     * The context and productSKU parameters shadow the task's fields inside this listener.
     */
    public IabHelper.OnIabPurchaseFinishedListener getPurchaseCallback(final Activity context, final String productSKU) {
        return new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                // -1005: purchase canceled by the user
                if (result.getResponse() == -1005) {
                    Tracker.trackBillingCanceled(context);
                    return;
                }

                // Any other failure is tracked and its result message is shown to the user as is.
                if (!result.isSuccess()) {
                    Tracker.trackBillingError(context, "onIabPurchaseFinished() " + result.getMessage());
                    message(result.getMessage());
                    return;
                }
                
                if (result.isSuccess()) {
                    // An exception while recording the purchase is caught, so tracking and the
                    // success toast still follow.
                    try {
                        DatabaseHelper db = new DatabaseHelper(context);
                        db.purchaseProduct(productSKU);
                        db.close();
                    } catch (Exception e) {
                    }

                    // Tracking separates subscription purchases from the one-time product by
                    // comparing the bought SKU.
                    boolean isSubscription = BillingConfig.getPremiumSubscriptionSku().equals(productSKU);
                    Tracker.trackPremiumPurchase(context, isSubscription);
                    String msg = context.getResources().getString(R.string.msg_premium_purchase);
                    message(msg);
                }
            }
        };
    }

    /**
     * Uses the task's activity, not the callback's context parameter.
     */
    public void message(String m) {
        Toast.makeText(context, m, Toast.LENGTH_LONG).show();
    }
}
