package com.QuanoTra.MNStd;

import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link MaxPerRouteProvider} implementation.
 */
@Deprecated
public final class ConnectionsPerRoute implements MaxPerRouteProvider {

	/**
	 * Per-route overrides. Routes not in the map use defaultMax. ConcurrentHashMap and volatile
	 * let getMaxPerRoute run without locking.
	 */
	public final ConcurrentHashMap<HttpRoute, Integer> maxPerRoute;

	public volatile int defaultMax;

	/**
	 * Builds providers with default max value
	 *
	 * @param defaultMax max value
	 */
	public ConnectionsPerRoute(final int defaultMax) {
		super();
		this.maxPerRoute = new ConcurrentHashMap<HttpRoute, Integer>();
		// defaultMax goes through checkPositive before it is stored.
		MNStdUtils.checkPositive(defaultMax, "Defautl max per route");
		this.defaultMax = defaultMax;
	}

	/**
	 * Get maximum number of connections allowed for given route.
	 *
	 * @param route the target host for the request
	 * @return maximum number of connections allowed
	 */
	@Override
	public int getMaxPerRoute(final HttpRoute route) {
		// A null route is rejected before the map lookup.
		MNStdUtils.requireNonNullParam(route, "HTTP route");
		final Integer max = this.maxPerRoute.get(route);
		return max != null ? max.intValue() : this.defaultMax;
	}

	@Override
	public String toString() {
		return this.maxPerRoute.toString();
	}

}
