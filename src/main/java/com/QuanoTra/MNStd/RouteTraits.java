/*
 * Two plain-or-not flags for routes: tunnelled or not, layered or not.
 */
package com.QuanoTra.MNStd;

/**
 * Whether a route is tunnelled through its proxies and layered over the connection.
 */
@Deprecated
public interface RouteTraits {
    enum TunnelMode { PLAIN, TUNNELLED }

    enum LayerMode { PLAIN, LAYERED }
}
