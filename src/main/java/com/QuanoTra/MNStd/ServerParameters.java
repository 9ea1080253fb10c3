package com.QuanoTra.MNStd;

/**
 * The server-side parameters of a mediation adapter.
 */
@Deprecated
public class ServerParameters {
}
