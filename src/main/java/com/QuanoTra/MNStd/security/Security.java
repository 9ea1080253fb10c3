/*
 * Reads the report address from the given context's string resources on each call; nothing is
 * cached.
 */
package com.QuanoTra.MNStd.security;

import android.content.Context;

import com.QuanoTra.MNStd.R;

/**
 * Where crash reports are sent: the address is the setting mnstd_report_url.
 */
public class Security {
    public static String getReportUrl(Context context) {
        return context.getString(R.string.mnstd_report_url);
    }
}
