// Stand-in for Google Mobile Ads, which no registry serves as a plain jar and which needs an ad
// network: initialize only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "initialized for " + applicationCode);
    }
}
