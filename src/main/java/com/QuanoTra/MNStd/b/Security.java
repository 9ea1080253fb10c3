/*
 * Appends the billing key string resource to the caller's builder and returns that same builder.
 * PurchaseManager.context must already be set.
 */
package com.QuanoTra.MNStd.b;

import com.QuanoTra.MNStd.PurchaseManager;
import com.QuanoTra.MNStd.R;

/**
 * The public key that store purchases are verified with: the resource mnstd_billing_key only
 * (empty: no purchase verifies).
 */
public class Security {
    public static StringBuilder GetData(StringBuilder sb) {
        return sb.append(PurchaseManager.context.getString(R.string.mnstd_billing_key));
    }
}
