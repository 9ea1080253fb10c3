/*
 * Deprecated interface with no members, usable only as a type tag for implementing classes and
 * instanceof checks.
 */
package com.QuanoTra.MNStd;

@Deprecated
public interface LegacyMarker3 {
}
