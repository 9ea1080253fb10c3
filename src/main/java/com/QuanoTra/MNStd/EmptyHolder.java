/*
 * Declares an empty final class with no fields or methods.
 */
package com.QuanoTra.MNStd;

public final class EmptyHolder {}
