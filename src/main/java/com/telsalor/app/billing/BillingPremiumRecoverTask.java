/*
 * Rebuilds premium state from the store's inventory behind a loading dialog, using the same setup,
 * inventory query, polling wait and database reconciliation as the purchase task. The
 * subscriptionCheck flag, fixed at construction, selects one of two modes. In restore mode, owning
 * either premium SKU counts, and the user always gets an error, nothing-to-restore or success
 * toast. In subscription-check mode, as started by BillingConfig.checkSubscription, only the
 * subscription counts, and a toast appears only when it is missing. The helper is disposed at the
 * end of every run.
 */
package com.telsalor.app.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.telsalor.app.R;
import com.telsalor.app.data.DatabaseHelper;
import com.telsalor.app.utils.Tracker;
import com.telsalor.app.utils.UiAsyncTask;

public class BillingPremiumRecoverTask extends UiAsyncTask {
    private volatile boolean hasPremium = false;
    private volatile boolean initialized = false;
    private volatile boolean error = false;
    /**
     * Read both by the inventory callback, to choose what counts as premium, and by onPostExecute,
     * to choose which toasts appear.
     */
    private volatile boolean subscriptionCheck = false;

    private IabHelper mHelper;
    private ProgressDialog dialog;
    private Activity context;

    public BillingPremiumRecoverTask(Activity ctx, boolean subscriptionCheck) {
        super(ctx);
        this.context = ctx;
        this.subscriptionCheck = subscriptionCheck;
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
                // Same 100 ms poll as the purchase task; it ends only when a callback sets
                // initialized.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    protected void onPostExecute() {
        dialog.cancel();
        String msg_error = context.getResources().getString(R.string.msg_error_billing);
        String msg_restore_success = context.getResources().getString(R.string.msg_restore_success);
        String msg_restore_noitems = context.getResources().getString(R.string.msg_restore_noitems);
        String msg_expired = context.getResources().getString(R.string.msg_expired);

        // Restore mode: the error case is checked first, then the absence of any premium SKU.
        if (!subscriptionCheck) {
            if (error) {
                message(msg_error);
            } else if (hasPremium == false) {
                message(msg_restore_noitems);
            } else {
                message(msg_restore_success);
            }
        } else {
            // Check mode stays silent while the subscription is still in the inventory.
            if (hasPremium == false) {
                message(msg_expired);
            }
        }
        // The helper is disposed whatever the mode or outcome, since this task never passes it on.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    private void initialiseBilling() {
        mHelper = new IabHelper(context, BillingConfig.getApplicationKey());
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Setup failure skips the inventory query and leaves hasPremium false.
                if (!result.isSuccess()) {
                    initialized = true;
                    error = true;
                    return;
                }

                mHelper.queryInventoryAsync(createIabInventoryListener());
            }
        });
    }

    private IabHelper.QueryInventoryFinishedListener createIabInventoryListener() {
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (!result.isSuccess()) {
                    initialized = true;
                    error = true;
                    return;
                }

                boolean purchased = false;
                boolean subscription = false;

                DatabaseHelper db = new DatabaseHelper(context);

                String premiumProductSku = BillingConfig.getPremiumProductSku();
                String premiumSubscriptionSku = BillingConfig.getPremiumSubscriptionSku();
                boolean dbHasProduct = db.productPurchased(premiumProductSku);
                boolean dbHasSubscription = db.productPurchased(premiumSubscriptionSku);

                // getPurchase returning non-null is taken as ownership of that SKU.
                if (inventory.getPurchase(premiumProductSku) != null) {
                    purchased = true;
                }

                if (inventory.getPurchase(premiumSubscriptionSku) != null) {
                    subscription = true;
                }

                if (dbHasProduct != true && purchased == true) {
                    db.purchaseProduct(premiumProductSku);
                    Tracker.trackPremiumRecover(context);
                }

                if (dbHasProduct == true && purchased != true) {
                    db.removeProduct(premiumProductSku);
                }

                if (dbHasSubscription != true && subscription == true) {
                    db.purchaseProduct(premiumSubscriptionSku);
                    Tracker.trackPremiumRecover(context);
                }

                // Unlike the purchase task, removing a subscription record here is also tracked as
                // an expiry.
                if (dbHasSubscription == true && subscription != true) {
                    db.removeProduct(premiumSubscriptionSku);
                    Tracker.trackPremiumSubscriptionExpired(context);
                }
                db.close();

                // Example: in check mode with only the one-time product owned, hasPremium is false
                // and the expired toast is shown, though the product stays recorded in the
                // database.
                if (!subscriptionCheck) {
                    hasPremium = purchased || subscription;
                } else {
                    hasPremium = subscription;
                }
                // initialized is written last so the waiting thread sees hasPremium and error
                // already set.
                initialized = true;
                error = false;
            }
        };
    }

    public void message(String m) {
        Toast.makeText(context, m, Toast.LENGTH_LONG).show();
    }
}
