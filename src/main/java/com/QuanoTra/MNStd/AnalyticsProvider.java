package com.QuanoTra.MNStd;

/**
 * The analytics component of an app instance.
 */
public interface AnalyticsProvider {
}
