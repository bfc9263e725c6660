/*
 * Grants the APPGRATIS promo to a free copy of the app. It runs only when AppConfig.isFree and
 * PromoCodes.isPromoDate hold and PromoCodes.hasPromocode is false. It then records the code
 * through PromoCodes.usePromocode, shows a long toast, and asks Batch Unlock to redeem "appgratis"
 * with listeners that do nothing.
 */
package com.taldezo.promo;

import android.app.Activity;
import android.widget.Toast;

import com.batch.android.Batch;
import com.batch.android.BatchCodeListener;
import com.batch.android.BatchUnlockListener;
import com.batch.android.CodeErrorInfo;
import com.batch.android.FailReason;
import com.batch.android.Offer;
import com.taldezo.app.AppConfig;
import com.telsalor.app.R;

public class AppGratis {

    public static void promoCheck(final Activity activity) {
        if (AppConfig.isFree(activity) && PromoCodes.isPromoDate() && !PromoCodes.hasPromocode(activity)) {
            String code = "APPGRATIS";
            // The local record comes before any Batch call, and no Batch result or exception
            // undoes it, so the grant stays even if redeeming fails.
            PromoCodes.usePromocode(activity, code);
            String message = activity.getResources().getString(R.string.msg_promo_appgratis);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            try {
                Batch.Unlock.setUnlockListener(new BatchUnlockListener() {
                    @Override
                    public void onRedeemAutomaticOffer(Offer arg0) {}
                });

                Batch.Unlock.redeemCode("appgratis", new BatchCodeListener() {
                    @Override
                    public void onRedeemCodeFailed(String arg0, FailReason arg1, CodeErrorInfo arg2) {}

                    @Override
                    public void onRedeemCodeSuccess(String arg0, Offer arg1) {}
                });
            } catch (Exception e) {}
        }
    }
}
