/*
 * Keeps a fixed set of promo codes, each with its own test of whether it is active now. Redeemed
 * codes are recorded as purchased products through DatabaseHelper. isPromoDate asks whether any
 * code is active, and isValidPromocode asks whether a given code, ignoring case, is active.
 * hasPromocode looks for any listed code in the database, and usePromocode stores a code only
 * while none is present.
 */
package com.telsalor.app.promo;

import android.content.Context;
import android.text.format.Time;

import com.telsalor.app.data.DatabaseHelper;
import com.telsalor.app.utils.Tracker;

public class PromoCodes {

    /**
     * Each constant supplies its own isActive and getCode. Five are hard-wired to false; only
     * APP_GRATIS_BATCH and APP_GRATUITA check the clock.
     */
    private enum Promocode {
        APPOFTHEDAY {
            @Override
            public boolean isActive() {
                return false;
            }

            @Override
            public String getCode() {
                return "APPOFTHEDAY";
            }
        },

        MYAPPFREE {
            @Override
            public boolean isActive() {
                return false;
            }

            @Override
            public String getCode() {
                return "MYAPPFREE";
            }
        },

        APP_GRATIS_BATCH {
            @Override
            public boolean isActive() {
                Time now = new Time();
                now.setToNow();
                // Time months count from 0, so month 10 is the eleventh month. The window covers
                // days 18 to 20 inclusive: monthDay 19 passes and 21 fails.
                return (now.year == 2015 && now.month == 10 && now.monthDay >= 18 && now.monthDay <= 20);
            }

            @Override
            public String getCode() {
                return "APPGRATIS";
            }
        },

        JULIUS {
            @Override
            public boolean isActive() {
                return false;
            }

            @Override
            public String getCode() {
                return "JULIUS";
            }
        },

        ANDROID_PIT {
            @Override
            public boolean isActive() {
                return false;
            }

            @Override
            public String getCode() {
                // The code string differs from the constant name; lookups compare getCode, never
                // the name.
                return "PACO";
            }
        },

        GIVE_AWAY {
            @Override
            public boolean isActive() { return false; }

            @Override
            public String getCode() { return "GOTD";}
        },

        APP_GRATUITA {
            @Override
            public boolean isActive() {
                Time now = new Time();
                now.setToNow();
                // Month 4 here is the fifth month, days 10 to 12. The next line matches the single
                // day 1 of month 1, and either match makes the code active.
                boolean active = now.year == 2015 && now.month == 4 && now.monthDay >= 10 && now.monthDay <= 12;
                boolean other = now.year == 2015 && now.month == 1 && now.monthDay == 1;
                return active || other;
            }

            @Override
            public String getCode() {
                // Lowercase here, but every comparison either ignores case or upper-cases the code
                // first.
                return "appgratuita";
            }
        };

        public abstract boolean isActive();

        public abstract String getCode();

    }

    public static boolean isPromoDate() {
        boolean result = false;

        // Stops at the first active code; if every code is inactive, the result stays false.
        for (Promocode promocode : Promocode.values()) {
            if (promocode.isActive()) {
                result = true;
                break;
            }
        }

        return result;
    }

    public static boolean isValidPromocode(String promocode) {
        boolean result = false;

        for (Promocode code : Promocode.values()) {
            // An inactive code never matches, so a correct code entered outside its window is
            // rejected.
            if (code.isActive() && code.getCode().equalsIgnoreCase(promocode)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public static boolean hasPromocode(Context context) {
        boolean result = false;

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        for (Promocode promocode : Promocode.values()) {
            // Codes are upper-cased before lookup, matching how usePromocode stores them:
            // appgratuita is looked up as APPGRATUITA.
            String code = promocode.getCode().toUpperCase();
            if (databaseHelper.productPurchased(code)) {

                result = true;
                break;
            }
        }

        return result;
    }

    public static void usePromocode(Context context, String promocode) {
        // Any exception from the check, the database write or the tracker is caught here, and the
        // method returns normally.
        try {
            if (!hasPromocode(context)) {
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                // The database gets the upper-cased code, while the tracker gets it as passed in.
                databaseHelper.purchaseProduct(promocode.toUpperCase());
                Tracker.trackPromo(context, promocode);
            }
        } catch (Exception ex) {
        }
    }
}
