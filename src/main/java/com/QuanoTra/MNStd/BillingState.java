/*
 * An abstract base with one public flag, which BillingHelper sets while an async operation runs.
 */
package com.QuanoTra.MNStd;

/**
 * Whether a billing operation is running.
 */
public abstract class BillingState {
    public boolean busy;
}
