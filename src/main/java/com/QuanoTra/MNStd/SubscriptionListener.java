package com.QuanoTra.MNStd;

/**
 * Hears of media subscriptions.
 */
public interface SubscriptionListener {
}
