package com.QuanoTra.MNStd;

/**
 * Tags a holder of response interceptors.
 */
public interface ResponseProcessor {
}
