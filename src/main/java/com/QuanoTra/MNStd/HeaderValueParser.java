package com.QuanoTra.MNStd;

/**
 * Parses header values into elements.
 */
public interface HeaderValueParser {
}
