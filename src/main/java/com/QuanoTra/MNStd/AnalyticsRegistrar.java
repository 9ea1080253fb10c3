package com.QuanoTra.MNStd;

/**
 * The interface under which library versions are registered for analytics.
 */
public interface AnalyticsRegistrar {
}
