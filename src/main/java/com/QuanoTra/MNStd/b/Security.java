package com.QuanoTra.MNStd.b;

import android.content.Context;
import android.preference.PreferenceManager;

import com.QuanoTra.MNStd.PurchaseManager;
import com.QuanoTra.MNStd.R;

/**
 * The public key that store purchases are verified with: the setting mnstd_billing_key, whose
 * default is the resource of that name.
 */
public class Security {
    public static StringBuilder GetData(StringBuilder sb) {
        Context context = PurchaseManager.context;
        return sb.append(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("mnstd_billing_key", context.getString(R.string.mnstd_billing_key)));
    }
}
