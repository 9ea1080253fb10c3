/*
 * A single-method accessor: get returns a value taken from the given receiver.
 */
package com.QuanoTra.MNStd;

/**
 * Reads a value from a receiver.
 */
public interface Invokable {
    Object get(Object receiver);
}
