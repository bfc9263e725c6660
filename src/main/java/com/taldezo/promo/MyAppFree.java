/*
 * Grants the MYAPPFREE promo and shows MyAppFreeDialog when the app is free and a package named
 * myappfreesrl.com.myappfree is installed. isPromoDate always returns true, so the date never
 * blocks it.
 */
package com.taldezo.promo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taldezo.app.AppConfig;

import java.util.List;

public class MyAppFree {

    public static void promoCheck(final Activity activity) {
        if (AppConfig.isFree(activity) && hasPromoPackage(activity) && isPromoDate()) {
            PromoCodes.usePromocode(activity, "MYAPPFREE");
            // Nothing here checks for an earlier grant, so the dialog appears on every call while
            // the package stays installed.
            toastPromoMessage(activity);
        }
    }

    private static boolean hasPromoPackage(Activity activity) {
        boolean result = false;

        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        for(PackageInfo pi : packages) {
            // Flags 0 return basic info for every package visible to the app. The name match
            // ignores case, and the loop stops at the first hit.
            if (pi.packageName.equalsIgnoreCase("myappfreesrl.com.myappfree")) {
                result = true;
                break;
            }
        }

        return result;
    }

    private static boolean isPromoDate() {
        return true;
    }

    public static void toastPromoMessage(Activity activity) {
        MyAppFreeDialog dialog = new MyAppFreeDialog(activity);
        dialog.show();
    }
}
