/*
 * Interface with no members, usable only as a type tag for implementing classes and instanceof
 * checks.
 */
package com.QuanoTra.MNStd;

public interface Marker3 {
}
