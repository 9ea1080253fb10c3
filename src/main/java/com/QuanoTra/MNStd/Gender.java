/*
 * Three gender values, with UNKNOWN first so that its ordinal is 0.
 */
package com.QuanoTra.MNStd;

public enum Gender {
    UNKNOWN,
    MALE,
    FEMALE;

    Gender() {
    }
}
