/*
 * One callback that receives an origin, an event name and a bundle of parameters.
 */
package com.QuanoTra.MNStd;

import android.os.Bundle;

/**
 * Logs an analytics event from an origin.
 */
public interface AnalyticsLogger {
    void logEvent(String origin, String name, Bundle params);
}
