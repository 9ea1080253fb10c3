/*
 * Runs the billing service in a fixed order. startSetup binds the service and, once it connects,
 * checks in-app and subscription support before marking setup done; queries and purchase handling
 * refuse to run before that or after disposal. Inventory queries page through getPurchases with a
 * continuation token and keep only purchases whose signature verifies against the stored public
 * key. flagStartAsync and flagEndAsync allow one async operation at a time and mirror it in the
 * inherited busy flag.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3): binds it, checks support, lists the
 * owned purchases and finishes a purchase flow. Every purchase must carry a signature that the
 * public key given at construction verifies.
 */
public class BillingHelper extends BillingState {
    public static boolean pendingPurchase;

    /**
     * When true, purchases that fail the signature check are logged. They are left out of the
     * inventory either way.
     */
    public boolean testMode;
    public boolean setupDone;
    public boolean disposed;
    /**
     * Set during setup from the service's reply. When it is false, queryAll skips the 'subs'
     * query.
     */
    public boolean subscriptionsSupported;
    /**
     * Read and written only inside the synchronized flag methods. It stays true until flagEndAsync
     * runs.
     */
    public boolean asyncInProgress;
    public String asyncOperation = "";
    public Context context;
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;
    /**
     * handleActivityResult acts only on results whose request code equals this value.
     */
    public int requestCode;
    public PurchaseFlowListener purchaseListener;
    /**
     * The item type given to the BillingPurchase that handleActivityResult builds on success.
     */
    public String purchasingItemType;
    public final String publicKey;

    public BillingHelper(Context context, String publicKey) {
        // Keeps the application context rather than the caller's context. It is used both to bind
        // the service and to supply the package name.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void startSetup(final SetupFinishedListener listener) {
        checkNotDisposed();
        // Setup runs once per helper; calling startSetup again after success throws.
        if (setupDone) {
            throw new IllegalStateException("Billing helper is already set up.");
        }
        if (serviceConnection != null) {
            // a setup already under way reports once, so only one inventory refresh follows
            return;
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after disposal is ignored, and the listener is never
                // told about it.
                if (disposed) {
                    return;
                }
                // asInterface can return null. The listener then gets response 3, 'unavailable'.
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
                    return;
                }
                String packageName = context.getPackageName();
                try {
                    // Version 3 in-app support is required. Any nonzero reply ends setup with that
                    // code, and setupDone stays false.
                    int response = service.isBillingSupported(3, packageName, "inapp");
                    if (response != 0) {
                        listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional; a nonzero reply only leaves
                    // subscriptionsSupported false.
                    subscriptionsSupported = service.isBillingSupported(3, packageName, "subs") == 0;
                    // Set before the success callback, so the listener can start queries straight
                    // away.
                    setupDone = true;
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onSetupFinished(new BillingResult(0, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only drops the binder and leaves setupDone true. Later queries therefore see a
                // null service and get response 3.
                service = null;
            }
        };

        // The explicit package restricts the intent to the store's billing service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        // If no service resolves, or bindService returns false, the listener hears 'unavailable'
        // (3) at once. Otherwise the result arrives later through onServiceConnected.
        if (services == null || services.isEmpty()
                || !context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    /**
     * Lists the owned purchases now, on the calling thread.
     */
    public void queryInventory(PurchaseFinishedListener listener) {
        // Skips the disposal and setup checks of the async version. Before the service connects,
        // queryPurchases returns 3 and the inventory stays empty.
        EntryIndex inventory = new EntryIndex();
        BillingResult result = queryAll(inventory);
        if (listener != null) {
            listener.onInventoryQueryFinished(result, inventory);
        }
    }

    /**
     * Lists the owned purchases on a worker thread and reports on the main thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, final PurchaseFinishedListener listener) {
        // Bound to the main looper, so the listener runs on the main thread whichever thread
        // called.
        final Handler handler = new Handler(Looper.getMainLooper());
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // Throws before any thread starts if another async operation is still marked as running.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final EntryIndex inventory = new EntryIndex();
                final BillingResult result = queryAll(inventory);
                // The flag is cleared on the worker before posting, so a new operation can start
                // even before the listener runs.
                flagEndAsync();
                // If the helper is disposed while the query runs, nothing is posted.
                if (!disposed && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInventoryQueryFinished(result, inventory);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Queries in-app items first, and subscriptions only if that succeeded and they are supported.
     * Both results go into the same inventory.
     */
    public BillingResult queryAll(EntryIndex inventory) {
        try {
            int response = queryPurchases(inventory, "inapp");
            if (response == 0 && subscriptionsSupported) {
                response = queryPurchases(inventory, "subs");
            }
            return new BillingResult(response, response == 0 ? "Inventory refresh successful." : "Error refreshing inventory.");
        } catch (RemoteException e) {
            // A remote failure maps to -1001. Any other exception, such as purchase JSON that
            // BillingPurchase cannot parse, maps to -1002.
            return new BillingResult(-1001, "Remote exception while refreshing inventory.");
        } catch (Exception e) {
            return new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /**
     * Sends each page's continuation token with the next call until the store returns none or an
     * empty one. Returns 3 when there is no service, the first nonzero response code otherwise, or
     * 0 when every page succeeds.
     */
    public int queryPurchases(EntryIndex inventory, String itemType) throws Exception {
        if (service == null) {
            return 3;
        }
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != 0) {
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signature lists are paired by index. A null data list is treated as an
            // empty page.
            for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // Purchases already added from earlier pages stay in the inventory even if a later
                // page returns an error.
                if (verifySignature(purchaseData, signature)) {
                    inventory.addPurchase(new BillingPurchase(itemType, purchaseData, signature));
                } else if (testMode) {
                    Log.w("BillingHelper", "Purchase signature verification failed: " + purchaseData);
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return 0;
    }

    /**
     * True when the signature is a SHA1withRSA signature of the data under the public key.
     */
    public boolean verifySignature(String signedData, String signature) {
        // Empty data, an empty key or an empty signature fails at once, before any crypto work.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is Base64 of an X.509-encoded RSA public key, and it is decoded again on
            // every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signed bytes are the UTF-8 encoding of the exact data string, so any change to
            // that text fails verification.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any decoding or crypto exception, such as a malformed key, counts as a failed check
            // instead of propagating.
            return false;
        }
    }

    /**
     * Finishes the purchase flow started with requestCode; false for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the disposal and setup checks, so a result with another request code
        // returns false even on a disposed helper.
        if (requestCode != this.requestCode) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // Ends the async flag for every result with this request code, including failures and the
        // case of no listener.
        flagEndAsync();
        PurchaseFlowListener listener = purchaseListener;
        if (listener == null) {
            return true;
        }
        // -1002 covers both missing result data and purchase JSON that cannot be parsed.
        if (data == null) {
            listener.onPurchaseFlowFinished(new BillingResult(-1002, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Success needs both RESULT_OK and a zero store response. Only then is a purchase built,
        // and only after its signature verifies.
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            if (!verifySignature(purchaseData, signature)) {
                listener.onPurchaseFlowFinished(new BillingResult(-1003, "Signature verification failed."), null);
                return true;
            }
            try {
                listener.onPurchaseFlowFinished(new BillingResult(0, "Success"),
                        new BillingPurchase(purchasingItemType, purchaseData, signature));
            } catch (Exception e) {
                listener.onPurchaseFlowFinished(new BillingResult(-1002, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with a nonzero store response passes that code through to the listener.
            listener.onPurchaseFlowFinished(new BillingResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // -1005 is used for a cancel, and -1006 for any other result code.
            listener.onPurchaseFlowFinished(new BillingResult(-1005, "User canceled."), null);
        } else {
            listener.onPurchaseFlowFinished(new BillingResult(-1006, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * The store's RESPONSE_CODE; 0 when absent.
     */
    public int getResponseCode(Bundle bundle) {
        // A null bundle or a missing key gives 0. A Long is narrowed by cast, so 5L becomes 5.
        Object o = bundle != null ? bundle.get("RESPONSE_CODE") : null;
        if (o == null) {
            return 0;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        // Any other type throws an unchecked exception, which queryAll reports as -1002.
        throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Billing helper was disposed of, so it cannot be used.");
        }
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Illegal state for operation (" + operation + "): billing is not set up.");
        }
    }

    /**
     * Synchronized together with flagEndAsync, so the check and the set of asyncInProgress happen
     * as one step across the worker and main threads.
     */
    public synchronized void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        busy = true;
    }

    /**
     * Runs unconditionally; with nothing in progress it only resets the fields.
     */
    public synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
        busy = false;
    }

    /**
     * Told when setup has finished.
     */
    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    /**
     * Told the owned purchases.
     */
    public interface PurchaseFinishedListener {
        void onInventoryQueryFinished(BillingResult result, EntryIndex inventory);
    }

    /**
     * Told how a purchase flow ended.
     */
    public interface PurchaseFlowListener {
        void onPurchaseFlowFinished(BillingResult result, BillingPurchase purchase);
    }
}
