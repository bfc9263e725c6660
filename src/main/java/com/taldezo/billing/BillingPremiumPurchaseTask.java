/*
 * Sets up an IabHelper, reconciles the local purchase records with the store inventory, and then
 * either launches the purchase flow for the requested SKU or reports why not. doInBackground
 * starts setup and polls the volatile initialized flag. The setup listener sets that flag on
 * failure, and the chained inventory listener sets it otherwise, together with error and hasPro.
 * onPostExecute reads those flags. A purchase is launched only after a successful query that found
 * neither premium product, and the helper is then handed to three activities; in every other case
 * the helper is disposed.
 */
package com.taldezo.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.taldezo.data.DatabaseHelper;
import com.taldezo.ui.gesturemanager.GestureManagerActivity;
import com.taldezo.ui.newgestureactivity.NewGestureActivity;
import com.taldezo.ui.recognitionactivity.GesturesRecognitionActivity;
import com.taldezo.utils.Tracker;
import com.taldezo.utils.UiAsyncTask;
import com.telsalor.app.R;

public class BillingPremiumPurchaseTask extends UiAsyncTask
{
    private ProgressDialog dialog;
    private IabHelper mHelper;
    private Activity context;
    /**
     * Set by whichever listener ends the setup chain, on success or failure; it is the only exit
     * from the polling loop in doInBackground.
     */
    private volatile boolean initialized = false;
    private volatile boolean error = false;
    
    /**
     * True when the store inventory holds either the one-time premium product or the subscription,
     * which suppresses a new purchase.
     */
    private volatile boolean hasPro = false;
    
    /**
     * SKU passed to launchPurchaseFlow; the purchase callback stores it locally on success.
     */
    private String productSKU = "";
    
    public BillingPremiumPurchaseTask(Activity context, String productSKU)
    {
        super(context);
        this.context = context;
        this.productSKU = productSKU;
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
        
        // Checks every 100 ms until a listener sets initialized; an interrupt is ignored and the
        // loop keeps waiting.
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
        String hasPremium = context.getResources().getString(R.string.msg_has_premium);
        
        // An error takes precedence over hasPro; with neither set, no toast is shown and the
        // purchase flow starts below.
        if(error)
        {
            message(errorMsg);
        }
        else if(hasPro)
        {
            message(hasPremium);                
        }
        
        if(initialized && !error && !hasPro)
        {
            // Ownership of the live helper passes to the static mHelper fields of these
            // activities, so this branch does not dispose it.
            GestureManagerActivity.mHelper = mHelper;
            NewGestureActivity.mHelper = mHelper;
            GesturesRecognitionActivity.mHelper = mHelper;
            mHelper.launchPurchaseFlow(context, productSKU, BillingConfig.getPremiumRequestCode(), getPurchaseCallback(context, productSKU), "");            
        }
        else
        {
            // Covers setup failure, query failure and an existing premium purchase.
            mHelper.dispose();
            mHelper = null;
        }
    }
    
    private void initialiseBilling()
    {
        mHelper = new IabHelper(context, BillingConfig.getApplicationKey());      

        // On success the inventory query is chained from here, so initialized stays false until
        // that query returns too.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                if(!result.isSuccess())
                {   
                    initialized = true;
                    error = true;       
                    
                    Tracker.trackBillingError(context, "onIabSetupFinished() " + result.getMessage());
                }
                else
                {                    
                    mHelper.queryInventoryAsync(iabInventoryListener());
                }
            }
        }
        );
    }
    
    private IabHelper.QueryInventoryFinishedListener iabInventoryListener()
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
                    
                    Tracker.trackBillingError(context, "onQueryInventoryFinished() " + result.getMessage());
                    
                } 
                else
                {
                    /*
                     * Checking local and remote subscription and premiums for consistency
                     */
                    
                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                    // The store is treated as authoritative for each SKU. A product owned remotely
                    // but not locally gets a local record and a tracked recovery, and one owned
                    // locally but not remotely is removed. For example, a locally stored
                    // subscription with no subscription purchase in the inventory is deleted.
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
                    
                    if(localPremiumSubs && !remotePremiumSubs)
                    {
                        dbHelper.removeProduct(premium_subs);
                    }                    
                    
                    dbHelper.close();
                    
                    // hasPro depends only on the remote results and is written before initialized;
                    // since both are volatile, the polling thread that sees initialized true also
                    // sees this value.
                    hasPro = remotePremiumUltimate || remotePremiumSubs;
                    initialized = true;
                    error = false;        
                    
                    Tracker.trackBillingInitialized(context);
                }
            }
        };
        
        return iabInvetoryListener;      
    }
    
    /**
     * The parameters shadow the context and productSKU fields, so the callback uses the values
     * given here.
     */
    public IabHelper.OnIabPurchaseFinishedListener getPurchaseCallback(final Activity context, final String productSKU)
    {
        IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener()
        {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info)
            {       
                // Response -1005 goes only to trackBillingCanceled, with no toast; any other
                // failure is tracked and its message shown.
                if(result.getResponse() == -1005)
                {
                    Tracker.trackBillingCanceled(context);
                }
                else if(!result.isSuccess())
                {  
                    Tracker.trackBillingError(context, "onIabPurchaseFinished() " + result.getMessage());                    

                    message(result.getMessage());
                }
                else if(result.isSuccess())
                {
                    /* Updating database */
                    try
                    {
                        // Any exception from the database update is caught and dropped, so
                        // tracking and the success toast still run.
                        DatabaseHelper dbHelper = new DatabaseHelper(context);
                        dbHelper.purchaseProduct(productSKU);
                        dbHelper.close();
                    }
                    catch(Exception e)
                    {
                        
                    }                    
                    
                    // Tracking tells a subscription from the one-time premium product by comparing
                    // against the subscription SKU.
                    boolean isSbscription = BillingConfig.getPremiumSubscriptionSku().equals(productSKU);
                    Tracker.trackPremiumPurchase(context, isSbscription);
                    
                    String success = context.getResources().getString(R.string.msg_premium_purchase);
                    message(success);
                }
            }
        };
        
        return listener;
    }

    public void message(String msg)
    {
        // Uses the task's Activity field, not the callback's shadowing parameter.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }
}
