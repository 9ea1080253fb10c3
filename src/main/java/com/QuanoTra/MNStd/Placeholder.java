/*
 * Empty class with no fields or methods.
 */
package com.QuanoTra.MNStd;

public class Placeholder {
}
