/*
 * Restores premium state from the store without buying anything: it sets up an IabHelper, queries
 * inventory, reconciles the local purchase records with it and reports the outcome. doInBackground
 * starts setup and polls the volatile initialized flag. The setup listener sets that flag on
 * failure, and the chained inventory listener sets it otherwise. The subscriptionCheck flag picks
 * the mode. A user restore counts either premium product and always reports, while a subscription
 * check counts only the subscription and shows a toast only when hasPremium ends up false.
 * onPostExecute disposes the helper afterward.
 */
package com.taldezo.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.taldezo.data.DatabaseHelper;
import com.taldezo.utils.Tracker;
import com.taldezo.utils.UiAsyncTask;
import com.telsalor.app.R;

public class BillingPremiumRecoverTask extends UiAsyncTask
{
    private ProgressDialog dialog;
    private IabHelper mHelper;
    private Activity context;
    private volatile boolean hasPremium = false;
    private volatile boolean initialized = false;
    private volatile boolean error = false;
    
    /**
     * Selects between restore mode (false) and the subscription-check mode used by
     * BillingConfig.checkSubscription (true).
     */
    private volatile boolean subscriptionCheck = false;
    
    public BillingPremiumRecoverTask(Activity context, boolean subscriptionCheck)
    {
        super(context);
        this.context = context;
        this.subscriptionCheck = subscriptionCheck;
    }

    @Override
    protected void onPreExecute()
    {
        String msg = context.getResources().getString(R.string.dlg_loading);
        dialog = ProgressDialog.show(context, "", msg, true);
        dialog.show();
    }

    @Override
    protected void doInBackground()
    {
        initialiseBilling();
        
        // Waits in 100 ms steps until a listener sets initialized; interrupts are swallowed.
        while(initialized == false)
        {
            try
            {
                Thread.sleep(100);
            } 
            catch (InterruptedException e)
            {                
            }
        }
    }

    @Override
    protected void onPostExecute()
    {
        dialog.cancel();
        
        String errorMsg = context.getResources().getString(R.string.msg_error_billing);
        String recoveredMsg = context.getResources().getString(R.string.msg_restore_success);
        String noItemsMsg = context.getResources().getString(R.string.msg_restore_noitems);
        String expiredMsg = context.getResources().getString(R.string.msg_expired);
        
        // In restore mode the user always gets one of three toasts: error, nothing to restore, or
        // restored.
        if(!subscriptionCheck)
        {
            if(error)
            {
                message(errorMsg);
            }
            else
            {
                if(!hasPremium)
                {
                    message(noItemsMsg);
                }
                else
                {
                    message(recoveredMsg);                
                }
            }
        }
        else
        {
            // In subscription-check mode a retained subscription stays silent.
            if(!hasPremium)
            {
                message(expiredMsg);
            }
        }
        
        // The helper is disposed whatever the outcome, since this task never passes it on.
        if(mHelper != null)
        {
            mHelper.dispose();
            mHelper = null;
        }
    }
    
    private void initialiseBilling()
    {
        mHelper = new IabHelper(context, BillingConfig.getApplicationKey());      

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                // Setup failure ends the wait at once with error set; otherwise the inventory
                // query must also finish before initialized is set.
                if(!result.isSuccess())
                {   
                    initialized = true;
                    error = true;       
                }
                else
                {                    
                    mHelper.queryInventoryAsync(createIabInventoryListener());
                }
            }
        }
        );
    }
    
    private IabHelper.QueryInventoryFinishedListener createIabInventoryListener()
    {
        IabHelper.QueryInventoryFinishedListener iabInvetoryListener = new IabHelper.QueryInventoryFinishedListener()
        {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory)
            {
                if(!result.isSuccess())
                {
                    initialized = true;
                    error = true;
                } 
                else
                {                   
                    /*
                     * Checking local and remote subscription and premiums for consistency
                     */
                    
                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                    // Each SKU is reconciled toward the store. A product owned remotely but not
                    // locally gets a local record and a tracked recovery, and one owned locally
                    // but not remotely is removed.
                    String premium_ultimate = BillingConfig.getPremiumProductSku();
                    String premium_subs = BillingConfig.getPremiumSubscriptionSku();
                    
                    boolean localPremiumUltimate = dbHelper.productPurchased(premium_ultimate);
                    boolean localPremiumSubs = dbHelper.productPurchased(premium_subs);
                    
                    boolean remotePremiumUltimate = inventory.getPurchase(premium_ultimate) != null ? true : false;
                    boolean remotePremiumSubs = inventory.getPurchase(premium_subs) != null ? true : false;
                    
                    if(!localPremiumUltimate && remotePremiumUltimate)
                    {
                        dbHelper.purchaseProduct(premium_ultimate);
                        Tracker.trackPremiumRecover(context);
                    }
                    
                    if(localPremiumUltimate && !remotePremiumUltimate)
                    {
                        dbHelper.removeProduct(premium_ultimate);
                    }
                    
                    if(!localPremiumSubs && remotePremiumSubs)
                    {
                        dbHelper.purchaseProduct(premium_subs);
                        Tracker.trackPremiumRecover(context);
                    }
                    
                    // Removing a lapsed subscription is also tracked as an expiry.
                    if(localPremiumSubs && !remotePremiumSubs)
                    {
                        dbHelper.removeProduct(premium_subs);
                        Tracker.trackPremiumSubscriptionExpired(context);
                    }                    
                    
                    dbHelper.close();
                    
                    // Worked example: the store holds the one-time premium product but no
                    // subscription. Restore mode gives hasPremium true and the restored toast,
                    // while subscription-check mode gives false and the expired toast, although
                    // the premium product stays recorded locally.
                    if(!subscriptionCheck)
                    {
                        hasPremium = remotePremiumUltimate || remotePremiumSubs;
                    }
                    else
                    {
                        hasPremium = remotePremiumSubs; 
                    }
                    
                    // initialized is written last; with volatile fields, the polling thread that
                    // sees it true also sees hasPremium.
                    initialized = true;
                    error = false;
                }
            }
        };
        
        return iabInvetoryListener;      
    }

    public void message(String msg)
    {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }    
}
