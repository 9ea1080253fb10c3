package com.QuanoTra.MNStd;

/**
 * The lock that the agreement and tooltip checks run under together.
 */
public final class PopupLock {
}
