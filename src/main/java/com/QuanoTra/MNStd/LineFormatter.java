package com.QuanoTra.MNStd;

/**
 * Formats request lines and headers into a buffer.
 */
public interface LineFormatter {
}
