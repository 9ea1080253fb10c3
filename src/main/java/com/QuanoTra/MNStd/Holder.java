/*
 * Empty final class with no members, state or behaviour.
 */
package com.QuanoTra.MNStd;

public final class Holder {}
