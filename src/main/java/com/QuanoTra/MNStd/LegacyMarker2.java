/*
 * Deprecated marker interface with no methods.
 */
package com.QuanoTra.MNStd;

@Deprecated
public interface LegacyMarker2 {}
