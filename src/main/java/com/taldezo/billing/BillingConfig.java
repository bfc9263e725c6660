/*
 * Holds the billing constants (the store key, the one-time premium SKU, the subscription SKU and
 * the purchase request code) and a throttled subscription re-check. checkSubscription reads the
 * local purchase record first. Only when a subscription is stored and a network is connected or
 * connecting does it start a BillingPremiumRecoverTask in subscription-check mode, at most once
 * per 30 days as tracked in UserSettings.
 */
package com.taldezo.billing;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldezo.data.DatabaseHelper;
import com.taldezo.settings.UserSettings;

public class BillingConfig 
{
    /*
     * Get this code from Google Play
     */
    public static String getApplicationKey()
    {
        return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }
    
    public static String getPremiumProductSku()
    {
        return "gl_premium_version";
    }
    
    public static String getPremiumSubscriptionSku()
    {
        return "telsalor_premium_subscription";
    }
    
    public static int getPremiumRequestCode()
    {
        return 11777;
    }
    
    public static void checkSubscription(Activity context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        boolean hasSubscription = dbHelper.productPurchased(BillingConfig.getPremiumSubscriptionSku());
        dbHelper.close();
        
        if(hasSubscription)
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);        
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            boolean internetAvailable = (netInfo != null && netInfo.isConnectedOrConnecting());
            
            if(internetAvailable)
            {       
                /*
                 * Re-check the subscription at most once every 30 days
                 */                
                long currentDate = System.currentTimeMillis();                
                long lastCheckDate = UserSettings.getLastSubscribtionCheckDate(context);
                // The L suffix keeps 30 days, 2,592,000,000 ms, in long arithmetic, since that
                // value exceeds the int maximum. A stored -1 always forces a check.
                if(lastCheckDate == -1 || currentDate - lastCheckDate > 30L * 24 * 60 * 60 * 1000)
                {
                    BillingPremiumRecoverTask checkTask = new BillingPremiumRecoverTask(context, true);
                    checkTask.execute();                
                    
                    // The date is saved as soon as the task starts, not when it ends.
                    UserSettings.setLastSubscriptionCheckDate(context, currentDate);
                }
            }
        }
    }
}
