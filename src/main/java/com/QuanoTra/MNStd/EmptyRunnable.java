/*
 * Runnable whose run method does nothing, for callers that need a task but have no work.
 */
package com.QuanoTra.MNStd;

public class EmptyRunnable implements Runnable {
    @Override
    public void run() {
    }
}
