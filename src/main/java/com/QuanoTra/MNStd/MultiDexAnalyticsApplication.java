package com.QuanoTra.MNStd;

/**
 * The application: a multidex application with crash reports and analytics.
 */
public class MultiDexAnalyticsApplication extends AnalyticsApplication {
}
