/*
 * Reports the app as free unless the local purchase records show the premium product or the
 * premium subscription. Any error while checking also counts as free, so a failure never unlocks
 * premium.
 */
package com.telsalor.app.app;

import android.content.Context;

import com.telsalor.app.billing.BillingConfig;
import com.telsalor.app.data.DatabaseHelper;

public class AppConfig {

    public static boolean isFree(Context context) {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            boolean premiumPurchased = databaseHelper.productPurchased(BillingConfig.getPremiumProductSku()) ||
                    databaseHelper.productPurchased(BillingConfig.getPremiumSubscriptionSku());

            return !premiumPurchased;
        }
        catch(Exception e) {
            return true;
        }
    }

    public static int MAX_ACTIONS = 7;

    public static String SUPPORT_EMAIL = "support@mail.example";
}
