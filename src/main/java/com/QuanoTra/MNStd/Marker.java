/*
 * Declares an empty interface with no methods or constants.
 */
package com.QuanoTra.MNStd;

public interface Marker {}
