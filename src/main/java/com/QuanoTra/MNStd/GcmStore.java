/*
 * Starts each fetcher on a new thread named GcmTokenFetcher and returns at once.
 */
package com.QuanoTra.MNStd;

/**
 * Fetches push tokens; each request runs its fetcher on a new thread.
 */
public class GcmStore {
    public void requestToken(Object options, Runnable fetcher) {
        new Thread(fetcher, "GcmTokenFetcher").start();
    }
}
