/*
 * A task continuation that passes its stored argument pair and the finished task to the handler,
 * then returns that same task, so the next link in a chain receives the original task and not a
 * new result.
 */
package com.QuanoTra.MNStd;

import android.util.Pair;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class TaskContinuation implements Continuation {
  public final TaskHandler handler;
  public final Pair arguments;

  public TaskContinuation(TaskHandler handler, Pair arguments) {
    this.handler = handler;
    this.arguments = arguments;
  }

  @Override
  public final Object then(Task task) {
    handler.handle(arguments, task);
    return task;
  }
}
