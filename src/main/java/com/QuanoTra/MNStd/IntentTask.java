/*
 * Runnable that passes one Intent to an IntentHandler and then completes a Play services
 * TaskCompletionSource with a null result.
 */
package com.QuanoTra.MNStd;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class IntentTask implements Runnable {
    public final IntentHandler service;
    public final Intent intent;
    public final TaskCompletionSource completion;

    public IntentTask(IntentHandler service, Intent intent, TaskCompletionSource completion) {
        this.service = service;
        this.intent = intent;
        this.completion = completion;
    }

    @Override
    public final void run() {
        IntentHandler service = this.service;
        Intent intent = this.intent;
        TaskCompletionSource completion = this.completion;

        try {
            service.handleIntent(intent);
        }
        finally {
            // Sitting in finally, this completes the task even when handleIntent throws. The
            // exception still reaches whatever runs this Runnable, after the completion.
            completion.setResult(null);
        }
    }
}
