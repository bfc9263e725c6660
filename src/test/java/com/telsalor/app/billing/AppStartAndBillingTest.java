/*
 * Covers application start, the crash handler, interstitial ads, premium products, subscriptions,
 * analytics and promo codes. Ads and analytics are observed only through log lines, and billing
 * through toasts and the static store inventory in IabHelper. Premium state is read through
 * AppConfig.isFree, which turns false once a premium SKU is recorded in the database. setUp resets
 * the ad timer and the store inventory because both are static and outlive a test.
 */
package com.telsalor.app.billing;

import static com.telsalor.app.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.Button;
import android.widget.EditText;

import com.telsalor.app.R;
import com.telsalor.app.TestSupport;
import com.telsalor.app.app.AppConfig;
import com.telsalor.app.app.telsaLorApp;
import com.telsalor.app.data.DatabaseHelper;
import com.telsalor.app.dialogs.DialogBuilder;
import com.telsalor.app.lockscreen.LockScreenOverlayView;
import com.telsalor.app.lockscreen.SystemWallpaper;
import com.telsalor.app.ui.gesturemanager.GestureManagerActivity;
import com.telsalor.app.ui.recognitionactivity.GesturesRecognitionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartAndBillingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A new process: no ad shown yet, and the store holds no purchase.
        Field lastAdShown = GestureManagerActivity.class.getDeclaredField("lastAdShown");
        // lastAdShown is a private static long. Setting it to 0 through reflection lets the first
        // manager screen show an ad.
        lastAdShown.setAccessible(true);
        lastAdShown.setLong(null, 0);
        IabHelper.storeInventory.clear();
    }

    /**
     * True when any log line under the tag contains the text. This is how the tests see that ads
     * and analytics fired.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void record(String sku) {
        new DatabaseHelper(RuntimeEnvironment.getApplication()).purchaseProduct(sku);
    }

    @Test
    @Config(shadows = SystemWallpaper.class)
    public void theApplicationInitializesAdsAndItsCrashHandlerTracksHidesAndExits() {
        // Robolectric has already created the application, so ads must be initialized and the
        // crash handler installed before the test body runs.
        assertTrue(logged("MobileAds", "initialized"));
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        LockScreenOverlayView.show(app);
        assertTrue(LockScreenOverlayView.getVisible());

        final int[] exitStatus = {-1};
        // Allows everything except exit, which it turns into an exception after recording the
        // status. The handler's exit can then be checked without ending the JVM.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        };
        System.setSecurityManager(noExit);
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // The handler must exit with status 1, hide the lock screen overlay and log the crash
        // message to analytics.
        assertEquals(1, exitStatus[0]);
        assertFalse(LockScreenOverlayView.getVisible());
        LockScreenOverlayView.clearCache();
        assertTrue(logged("FirebaseAnalytics", "CRASH: Message: boom"));
    }

    @Test
    public void freeVersionShowsAnInterstitialAtMostEveryFiveMinutes() {
        assertTrue(AppConfig.isFree(app));
        Robolectric.buildActivity(GestureManagerActivity.class).setup();
        assertTrue(logged("InterstitialAd", "interstitial shown"));

        ShadowLog.clear();
        // A second manager screen right after the first shows no ad, because fewer than five
        // minutes have passed.
        Robolectric.buildActivity(GestureManagerActivity.class).setup();
        assertFalse(logged("InterstitialAd", "interstitial shown"));
    }

    @Test
    public void aRecordedPurchaseMeansNoAds() throws Exception {
        record(BillingConfig.getPremiumProductSku());
        assertFalse(AppConfig.isFree(app));
        Robolectric.buildActivity(GestureManagerActivity.class).setup();
        assertFalse(logged("InterstitialAd", "interstitial shown"));
    }

    @Test
    public void isFreeUntilEitherPremiumProductIsRecorded() {
        assertTrue(AppConfig.isFree(app));
        // Either premium SKU alone makes the app paid, and removing it makes the app free again.
        record(BillingConfig.getPremiumSubscriptionSku());
        assertFalse(AppConfig.isFree(app));
        new DatabaseHelper(app).removeProduct(BillingConfig.getPremiumSubscriptionSku());
        assertTrue(AppConfig.isFree(app));
    }

    @Test
    public void aRecordedSubscriptionTheStoreLacksIsRemovedAsExpired() {
        // The store inventory is empty, so the check at manager start finds the subscription
        // missing, removes it and shows the expired toast.
        record(BillingConfig.getPremiumSubscriptionSku());
        Robolectric.buildActivity(GestureManagerActivity.class).setup();
        settle(500);

        assertEquals(app.getString(R.string.msg_expired), ShadowToast.getTextOfLatestToast());
        assertTrue(AppConfig.isFree(app));
    }

    @Test
    public void aSubscriptionTheStoreHoldsStaysAndIsCheckedAgainOnlyAfterThirtyDays() {
        record(BillingConfig.getPremiumSubscriptionSku());
        IabHelper.storeInventory.addPurchase(new Purchase(BillingConfig.getPremiumSubscriptionSku()));
        Robolectric.buildActivity(GestureManagerActivity.class).setup();
        settle(500);
        assertFalse(AppConfig.isFree(app));
        assertEquals(0, ShadowToast.shownToastCount());

        // With the store now empty, a second start still keeps the subscription, because it is
        // checked again only after thirty days.
        IabHelper.storeInventory.clear();
        Robolectric.buildActivity(GestureManagerActivity.class).setup();
        settle(500);
        assertFalse(AppConfig.isFree(app));
    }

    @Test
    public void everyTrackerCallReachesTheAnalytics() {
        // Opening the recognition screen must log both a screen view and the welcome dialog event.
        Robolectric.buildActivity(GesturesRecognitionActivity.class).setup();
        assertTrue(logged("GoogleAnalytics", "screen=RecognitionActivity"));
        assertTrue(logged("FirebaseAnalytics", "DLG_WELCOME"));
    }

    @Test
    public void purchaseButtonsEndUnpaidWithTheStoresMessage() {
        GestureManagerActivity manager = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
        DialogBuilder.purchasePremiumDialog(manager, app.getString(R.string.dlg_premium_title), "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<Button> buttons = TestSupport.findAll(dialog.getWindow().getDecorView(), Button.class);
        Button subscription = null;
        for (Button button : buttons) {
            // The subscription button is found by its label among all buttons in the dialog.
            if (button.getText().toString().equals(app.getString(R.string.btn_billing_subsciption))) {
                subscription = button;
            }
        }
        subscription.performClick();
        settle(500);

        // The purchase ends unpaid: the store's message reaches the toast and the app stays free.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not purchased"));
        assertTrue(AppConfig.isFree(app));
    }

    @Test
    public void noPromoCodeIsValidNow() {
        GestureManagerActivity manager = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
        DialogBuilder.showPromoDialog(manager);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.find(dialog.getWindow().getDecorView(), EditText.class).setText("APPGRATIS");
        // The entered code is rejected. The latest dialog's title must be the invalid-code
        // message, and the app stays free.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);

        assertEquals(app.getString(R.string.msg_promo_invalid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(AppConfig.isFree(app));
    }
}
