/*
 * Holds app-wide constants and two static checks that read purchase records through DatabaseHelper
 * to decide whether the user is on the free tier or owns either premium SKU.
 */
package com.taldezo.app;

import android.content.Context;

import com.taldezo.billing.BillingConfig;
import com.taldezo.data.DatabaseHelper;
import com.taldezo.promo.PromoCodes;

public class AppConfig {

    public static String SUPPORT_EMAIL = "support@app.example";
    public static int MAX_ACTIONS = 7;

    public static boolean isFree(Context context) {
        boolean free = true;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            boolean premium1 = dbHelper.productPurchased(BillingConfig.getPremiumProductSku());
            boolean premium2 = dbHelper.productPurchased(BillingConfig.getPremiumSubscriptionSku());
            boolean promocode = PromoCodes.hasPromocode(context);

            // The user is free only when neither premium SKU is recorded and no promo code is
            // held. Any exception above skips this line and leaves the default true, so a failed
            // lookup counts as free.
            free = !premium1 && !premium2 && !promocode;
        } catch (Exception ex) {
        }

        return free;
    }

    public static boolean hasPurchases(Context context) {
        boolean purchased = false;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            boolean premium1 = dbHelper.productPurchased(BillingConfig.getPremiumProductSku());
            boolean premium2 = dbHelper.productPurchased(BillingConfig.getPremiumSubscriptionSku());

            // Unlike isFree, a promo code does not count here. On an exception the default false
            // is returned.
            purchased = premium1 || premium2;
        } catch (Exception ex) {
        }

        return purchased;
    }
}
