package com.QuanoTra.MNStd;

/**
 * Static helpers that store connection-manager settings inside HttpParams under fixed keys.
 */
@Deprecated
public final class ConnectionParams implements ParamsSource {

    /**
     * The timeout is stored as a Long, and params must be a HttpParams or the cast throws
     * ClassCastException.
     */
    @Deprecated
    public static void setConnectionTimeout(final HttpParams params, final long timeout) {
        MNStdUtils.requireNonNullParam(params, "HTTP parameters");
        params.setParameter("http.conn-manager.timeout", Long.valueOf(timeout));
    }

    public static void setMaxPerRoute(final HttpParams params, final MaxPerRouteProvider connPerRoute) {
        MNStdUtils.requireNonNullParam(params, "HTTP parameters");
        params.setParameter("http.conn-manager.max-per-route", connPerRoute);
    }

    /**
     * Reads back whatever setMaxPerRoute stored, so a stored null also yields the default.
     */
    public static MaxPerRouteProvider getMaxPerRoute(final HttpParams params) {
        MNStdUtils.requireNonNullParam(params, "HTTP parameters");
        MaxPerRouteProvider maxPerRoute =
            (MaxPerRouteProvider) params.getParameter("http.conn-manager.max-per-route");

        // With nothing stored, every route is limited to DEFAULT_MAX_PER_ROUTE, which is 2.
        if (maxPerRoute == null) {
            maxPerRoute = DEFAULT_MAX_PER_ROUTE;
        }
        return maxPerRoute;
    }

    /** The default maximum number of connections allowed per route. */
    public static final MaxPerRouteProvider DEFAULT_MAX_PER_ROUTE = new MaxPerRouteProvider() {
        // Ignores the route, so every route gets the same limit of 2.
        @Override
        public int getMaxPerRoute(HttpRoute route) {
            return 2;
        }
    };

} // class
