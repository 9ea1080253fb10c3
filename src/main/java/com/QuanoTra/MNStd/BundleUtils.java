/*
 * A static helper over push message extras. The bundle must not be null, since getString is called
 * on it directly.
 */
package com.QuanoTra.MNStd;

import android.os.Bundle;

/**
 * Reads push message bundles.
 */
public final class BundleUtils {
    /**
     * A message is a display message when it carries the notification flag "gcm.n.e" as "1" or a
     * notification title or body.
     */
    public static boolean isDisplayMessage(Bundle extras) {
        // Any one key is enough: a flag other than '1' together with a title present still counts
        // as a display message.
        return "1".equals(extras.getString("gcm.n.e")) || extras.getString("gcm.n.title") != null
                || extras.getString("gcm.n.body") != null;
    }
}
