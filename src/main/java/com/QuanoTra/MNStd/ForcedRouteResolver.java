/*
 * Reads the forced route stored under "http.route.forced-route" in the parameters. A route equal
 * to emptyRoute, the placeholder built on noHost, counts as no forced route.
 */
package com.QuanoTra.MNStd;

import java.util.Collections;

@Deprecated
public class ForcedRouteResolver implements Marker2 {
    public static final HttpHost noHost = new HttpHost("127.0.0.255", 0, "no-host");
    public static final HttpRoute emptyRoute = new HttpRoute(noHost, null, Collections.emptyList(), false, RouteTraits.TunnelMode.PLAIN, RouteTraits.LayerMode.PLAIN);

    public static HttpRoute getForcedRoute(HttpParams params) {
        MNStdUtils.requireNonNullParam(params, "Parameters");
        HttpRoute route = (HttpRoute) params.getParameter("http.route.forced-route");
        // A missing route comes back as null. A real route comes back as is. Only the placeholder
        // is turned into null.
        if (route == null || !emptyRoute.equals(route)) {
            return route;
        }
        return null;
    }
}
