/*
 * Supplies an int connection limit for a given HttpRoute.
 */
package com.QuanoTra.MNStd;

@Deprecated
public interface MaxPerRouteProvider {
    int getMaxPerRoute(HttpRoute route);
}
