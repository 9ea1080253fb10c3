package com.QuanoTra.MNStd;

/**
 * The first part of a connection pair.
 */
@Deprecated
public interface RequestHeader {
}
