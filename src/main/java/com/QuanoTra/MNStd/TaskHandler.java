/*
 * A single callback that receives the raw Pair of arguments together with the finished Task.
 */
package com.QuanoTra.MNStd;

import android.util.Pair;

import com.google.android.gms.tasks.Task;

/**
 * Handles a finished task with its arguments.
 */
public interface TaskHandler {
    void handle(Pair arguments, Task task);
}
