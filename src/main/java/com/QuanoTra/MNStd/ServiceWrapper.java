/*
 * Holds one IntentHandler reference that is fixed at construction.
 */
package com.QuanoTra.MNStd;

public final class ServiceWrapper {
    public final IntentHandler service;

    public ServiceWrapper(IntentHandler service) {
        this.service = service;
    }
}
