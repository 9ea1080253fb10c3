package com.QuanoTra.MNStd;

/**
 * A null value where none may be.
 */
public class NpeException extends NullPointerException {
}
