// Stand-in for the Play Store's billing service. It answers unpaid: billing is supported, nothing
// is owned and no purchase can be made (getBuyIntent answers 3, billing unavailable). Only a
// test's own call to own() adds an owned purchase, with the purchase data and signature it gives.
package com.android.vending.billing;

import android.os.Bundle;
import java.util.ArrayList;

public class StoreStandIn extends IInAppBillingService.Stub {
    public static final ArrayList<String[]> owned = new ArrayList<String[]>();

    /** Adds an owned purchase of the given type ("inapp" or "subs"). */
    public static void own(String type, String purchaseData, String signature) {
        owned.add(new String[] { type, purchaseData, signature });
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 3);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned) {
            if (purchase[0].equals(type)) {
                data.add(purchase[1]);
                signatures.add(purchase[2]);
                items.add(purchase[1]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }
}
