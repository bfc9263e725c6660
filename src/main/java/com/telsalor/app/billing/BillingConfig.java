/*
 * Holds the billing key, the two premium SKUs and the purchase request code that the billing tasks
 * read, and decides when a stored subscription should be re-verified. checkSubscription returns
 * early unless the local database records the subscription SKU and a network is active or
 * connecting. It then starts a BillingPremiumRecoverTask in subscription-check mode if no check
 * was ever recorded or the last one is more than 30 days old, and stores the current time as the
 * new check date.
 */
package com.telsalor.app.billing;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telsalor.app.data.DatabaseHelper;
import com.telsalor.app.settings.UserSettings;

public class BillingConfig {

    public static String getApplicationKey() {
        final String key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        return key;
    }

    public static String getPremiumProductSku() {
        return "gl_premium_version";
    }

    public static String getPremiumSubscriptionSku() {
        return "telsalor_premium_subscription";
    }

    public static int getPremiumRequestCode() {
        return 11777;
    }

    public static void checkSubscription(Activity activity) {
        DatabaseHelper db = new DatabaseHelper(activity);
        boolean hasSubscription = db.productPurchased(BillingConfig.getPremiumSubscriptionSku());
        db.close();
        if (!hasSubscription) {
            return;
        }

        ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();

        // A null NetworkInfo means there is no active network; a connection still being set up
        // counts as available.
        boolean hasNetworkConnection = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        if (!hasNetworkConnection) {
            return;
        } else {
            long currentTime = System.currentTimeMillis();
            long lastSubscriptionCheck = UserSettings.getLastSubscribtionCheckDate(activity);
            // -1 from the settings means no check has been stored yet; the 30-day limit is
            // 1000*60*60*24*30 = 2,592,000,000 ms, above the int maximum, hence the long literal
            // 1000L.
            if (lastSubscriptionCheck == -1) {
                BillingPremiumRecoverTask task = new BillingPremiumRecoverTask(activity, true);
                task.execute();
                // The date is saved as soon as the task is started, not when it finishes.
                UserSettings.setLastSubscriptionCheckDate(activity, currentTime);
            } else if (currentTime - lastSubscriptionCheck > 1000L * 60 * 60 * 24 * 30) {
                BillingPremiumRecoverTask task = new BillingPremiumRecoverTask(activity, true);
                task.execute();
                UserSettings.setLastSubscriptionCheckDate(activity, currentTime);
            }
        }
    }
}
