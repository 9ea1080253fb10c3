package com.QuanoTra.MNStd;

/**
 * An authentication scheme made by an AuthSchemeFactory.
 */
public interface TaskExecutor {
}
