package com.QuanoTra.MNStd;

/**
 * Tags a class of static helpers that read and write HttpParams.
 */
@Deprecated
public interface ParamsSource {
}
