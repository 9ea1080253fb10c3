/*
 * An immutable result that folds its code into the message text.
 */
package com.QuanoTra.MNStd;

/**
 * The result of a billing operation: the store's response code (0 is success; negative codes
 * are the helper's own) and a message.
 */
public class BillingResult {
    public final int response;
    public final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // A blank message becomes 'response N'. Otherwise the code is appended, so (3, "Failed.")
        // reads 'Failed. (response: 3)'.
        this.message = (message == null || message.trim().length() == 0) ? "response " + response
                : message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        // Only 0 counts as success; every other code, positive or negative, is a failure.
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
