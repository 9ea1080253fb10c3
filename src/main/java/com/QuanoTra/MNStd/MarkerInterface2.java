/*
 * Empty interface with no members; implementing it adds no behavior.
 */
package com.QuanoTra.MNStd;

public interface MarkerInterface2 {}
