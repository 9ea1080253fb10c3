package com.QuanoTra.MNStd;

/**
 * Carries the result of a task to a ResultCallback.
 */
public interface EntryCallback<T> {
}
