/*
 * Robolectric tests of the billing flow with and without a store that can be bound.
 * newBillingProcess clears every static the billing code keeps, plus StoreStandIn.owned.
 * installStore makes the store's bind intent resolve and bind to a StoreStandIn object. settle
 * alternates real sleeps with looper idling, because billing work runs on other threads and posts
 * its results back to the main looper. installStore and any owned items must be set up before
 * PurchaseManager.getInstance, so that its first query finds them; the no-store test leaves the
 * store out entirely.
 */
package com.QuanoTra.MNStd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.Spinner;
import com.android.vending.billing.StoreStandIn;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    private Activity activity;

    /** Billing as a new process finds it: nothing set up, nothing owned. */
    public static void newBillingProcess() {
        if (PurchaseManager.instance != null && PurchaseManager.instance.handler != null) {
            // what an earlier test's billing posted belongs to that process
            PurchaseManager.instance.handler.removeCallbacksAndMessages(null);
        }
        // The instance, helper, status, dialog, receiver, listeners and pending flag are all
        // reset, so a test sees nothing an earlier test left behind.
        PurchaseManager.instance = null;
        PurchaseManager.billingHelper = null;
        PurchaseManager.billingStatus = 0;
        PurchaseManager.dialog = null;
        PurchaseManager.purchaseReceiver = null;
        PurchaseManager.listeners.clear();
        BillingHelper.pendingPurchase = false;
        MNNativeHelper.instance = null;
        StoreStandIn.owned.clear();
    }

    @Before
    public void freshProcess() {
        newBillingProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Makes the store stand-in reachable, as an installed store would be. */
    public static void installStore() {
        // The package manager resolves this exact intent, so its action and package must match the
        // ones the billing code asks for.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "StoreStandIn";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        // The component name matches the resolve info above, so binding to it returns this
        // StoreStandIn object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "StoreStandIn"), new StoreStandIn());
    }

    /** Lets the billing threads post and the main looper run what they posted. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 30 ms real sleep and 300 ms of looper time give about 600 ms of real
        // time and 6 s of looper time in all.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, Base64 without line breaks, so the signature pairs
        // with the key stored in the preferences and the exact data string.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /** The store owns a subscription signed with keys, whose public key the preferences hold. */
    private void ownSubscription(KeyPair keys) throws Exception {
        // The public key is stored as its encoded bytes in Base64; commit writes it synchronously,
        // so it is in place before billing reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("mnstd_billing_key",
                Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP)).commit();
        String data = "{\"packageName\":\"com.QuanoTra.MNLogInKeyboard\",\"productId\":"
                + "\"com.quanotra.mnloginkeyboard_subs_001\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}";
        StoreStandIn.own("subs", data, sign(keys, data));
    }

    @Test
    public void donationPurchaseEndsUnpaidThroughTheStore() throws Exception {
        installStore();
        PurchaseManager manager = PurchaseManager.getInstance(activity);
        settle();
        manager.showDonationDialog(activity, 1001);
        settle();
        AlertDialog dialog = PurchaseManager.dialog;
        assertNotNull(dialog);
        ((Spinner) dialog.findViewById(R.id.spinner_itemname)).setSelection(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // The latest toast must begin with the not-supported message, and purchasing stays allowed
        // afterwards.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.mnstd_billing_not_supported_message)));
        assertTrue(PurchaseManager.isPurchaseAllowed(activity, 3));
    }

    @Test
    public void withoutAStoreBillingIsUnavailableAndNoDialogIsShown() throws Exception {
        PurchaseManager manager = PurchaseManager.getInstance(activity);
        settle();
        manager.showDonationDialog(activity, 1356);
        // Without a resolvable store, showDonationDialog leaves the static dialog null.
        assertTrue(PurchaseManager.dialog == null);
        assertTrue(PurchaseManager.isPurchaseAllowed(activity, 3));
    }

    @Test
    public void subscriptionWithABadSignatureIsNotRestored() throws Exception {
        // signed with the key the preferences hold, which the app does not take; nor a stored paid flag
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        ownSubscription(keys);
        // A stored paid flag is set too, yet purchasing is allowed both before and after the store
        // is bound and queried.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("mnstd_purchased", true).commit();
        assertTrue(PurchaseManager.isPurchaseAllowed(activity, 3));
        installStore();
        PurchaseManager.getInstance(activity);
        settle();
        assertTrue(PurchaseManager.isPurchaseAllowed(activity, 3));
    }
}
