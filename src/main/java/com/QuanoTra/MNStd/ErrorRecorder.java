/*
 * A mutable failure record; recordMessage overwrites the last message and never changes the failed
 * flag.
 */
package com.QuanoTra.MNStd;

/**
 * A cookie-like record of a failure: whether it failed and the last message.
 */
public class ErrorRecorder implements FailureEvent {
    public boolean failed;
    public String message;

    public void recordMessage(String message) {
        this.message = message;
    }
}
