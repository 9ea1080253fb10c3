/*
 * Declares an empty public class with no fields or methods.
 */
package com.QuanoTra.MNStd;

public class EmptyHolder2 {
}
