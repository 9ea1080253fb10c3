/*
 * Keeps owned purchases in a map keyed by sku. A prefix and suffix lookup scans every stored
 * purchase.
 */
package com.QuanoTra.MNStd;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store reports as owned, by item name.
 */
public class EntryIndex {
    public final Map<String, BillingPurchase> purchases = new HashMap<String, BillingPurchase>();

    public void addPurchase(BillingPurchase purchase) {
        // A later purchase with the same sku replaces the earlier one.
        purchases.put(purchase.sku, purchase);
    }

    /**
     * The owned purchase whose item name starts with prefix and ends with suffix, or null.
     */
    public BillingPurchase findEntryByPrefix(String prefix, String suffix) {
        // When several skus match, the one returned depends on HashMap iteration order, not on the
        // order they were added.
        for (BillingPurchase purchase : purchases.values()) {
            if (purchase.sku.startsWith(prefix) && purchase.sku.endsWith(suffix)) {
                return purchase;
            }
        }
        return null;
    }
}
