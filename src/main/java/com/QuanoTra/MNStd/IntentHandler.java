/*
 * A single-method callback, so a lambda can serve as the handler.
 */
package com.QuanoTra.MNStd;

import android.content.Intent;

/**
 * Handles an intent delivered to a service.
 */
public interface IntentHandler {
    void handleIntent(Intent intent);
}
