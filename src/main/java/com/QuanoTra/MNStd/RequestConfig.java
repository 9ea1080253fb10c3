/*
 * Carries per-request settings as public final fields: redirects, authentication schemes, proxy,
 * local address, cookie spec and three timeouts. Instances come either from the fifteen-argument
 * constructor or from Builder. Builder passes its current field values into a new RequestConfig on
 * each build, and DEFAULT is the result of building an untouched Builder.
 */
package com.QuanoTra.MNStd;

import java.net.InetAddress;
import java.util.Collection;

/**
 * Defines configuration for HTTP request methods
 */
public class RequestConfig implements Cloneable {
	public final InetAddress localAddress;
	public final boolean expectContinueEnabled;
	public final HttpHost proxy;
	public final boolean staleConnectionCheckEnabled;
	public final String cookieSpec;
	public final boolean redirectsEnabled;
	public final boolean relativeRedirectsAllowed;
	public final boolean circularRedirectsAllowed;
	public final int maxRedirects;
	public final boolean authenticationEnabled;
	/**
	 * The constructor stores these collections as passed, so later changes to a caller's
	 * collection show through in this config.
	 */
	public final Collection<String> targetPreferredAuthSchemes;
	public final Collection<String> proxyPreferredAuthSchemes;
	public final int connectionRequestTimeout;
	public final int connectTimeout;
	public final int socketTimeout;

	/**
	 * Holds the Builder defaults: stale connection check, redirects, relative redirects and
	 * authentication on, at most 50 redirects, all three timeouts -1, and every other field false
	 * or null.
	 */
	public static final RequestConfig DEFAULT = new Builder().build();

	/**
	 * Arguments are positional and several adjacent ones are booleans, so swapping two of them
	 * still compiles; build passes them in exactly this order.
	 */
	public RequestConfig(final boolean expectContinueEnabled, final HttpHost proxy, final InetAddress localAddress,
			final boolean staleConnectionCheckEnabled, final String cookieSpec, final boolean redirectsEnabled,
			final boolean relativeRedirectsAllowed, final boolean circularRedirectsAllowed, final int maxRedirects,
			final boolean authenticationEnabled, final Collection<String> targetPreferredAuthSchemes,
			final Collection<String> proxyPreferredAuthSchemes, final int connectionRequestTimeout,
			final int connectTimeout, final int socketTimeout) {
		super();
		this.expectContinueEnabled = expectContinueEnabled;
		this.proxy = proxy;
		this.localAddress = localAddress;
		this.staleConnectionCheckEnabled = staleConnectionCheckEnabled;
		this.cookieSpec = cookieSpec;
		this.redirectsEnabled = redirectsEnabled;
		this.relativeRedirectsAllowed = relativeRedirectsAllowed;
		this.circularRedirectsAllowed = circularRedirectsAllowed;
		this.maxRedirects = maxRedirects;
		this.authenticationEnabled = authenticationEnabled;
		this.targetPreferredAuthSchemes = targetPreferredAuthSchemes;
		this.proxyPreferredAuthSchemes = proxyPreferredAuthSchemes;
		this.connectionRequestTimeout = connectionRequestTimeout;
		this.connectTimeout = connectTimeout;
		this.socketTimeout = socketTimeout;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public Object clone()
			throws CloneNotSupportedException {
		// Object.clone gives a shallow copy, so the proxy, the address and both scheme collections
		// are shared with the original.
		return (RequestConfig) super.clone();
	}

	@Override
	public String toString() {
		// Lists every field as name=value, in a fixed order, and ends with "]".
		final StringBuilder builder = StringUtils.newBuilder(", expectContinueEnabled=").append(this.expectContinueEnabled)
				.append(", proxy=").append(this.proxy)
				.append(", localAddress=").append(this.localAddress)
				.append(", staleConnectionCheckEnabled=").append(this.staleConnectionCheckEnabled)
				.append(", cookieSpec=").append(this.cookieSpec)
				.append(", redirectsEnabled=").append(this.redirectsEnabled)
				.append(", relativeRedirectsAllowed=").append(this.relativeRedirectsAllowed)
				.append(", maxRedirects=").append(this.maxRedirects)
				.append(", circularRedirectsAllowed=").append(this.circularRedirectsAllowed)
				.append(", authenticationEnabled=").append(this.authenticationEnabled)
				.append(", targetPreferredAuthSchemes=").append(this.targetPreferredAuthSchemes)
				.append(", proxyPreferredAuthSchemes=").append(this.proxyPreferredAuthSchemes)
				.append(", connectionRequestTimeout=").append(this.connectionRequestTimeout)
				.append(", connectTimeout=").append(this.connectTimeout)
				.append(", socketTimeout=").append(this.socketTimeout)
				.append("]");
		return builder.toString();
	}

	/**
	 * There are no setters: callers assign the public fields directly and then call build. build
	 * can be called again to produce further independent configs from the current values.
	 */
	public static class Builder {
		public boolean expectContinueEnabled;
		public HttpHost proxy;
		public InetAddress localAddress;
		public boolean staleConnectionCheckEnabled;
		public String cookieSpec;
		public boolean redirectsEnabled;
		public boolean relativeRedirectsAllowed;
		public boolean circularRedirectsAllowed;
		public int maxRedirects;
		public boolean authenticationEnabled;
		public Collection<String> targetPreferredAuthSchemes;
		public Collection<String> proxyPreferredAuthSchemes;
		public int connectionRequestTimeout;
		public int connectTimeout;
		public int socketTimeout;

		/**
		 * Fields not set here keep Java defaults. expectContinueEnabled and
		 * circularRedirectsAllowed are false, and proxy, localAddress, cookieSpec and both scheme
		 * collections are null.
		 */
		public Builder() {
			this.staleConnectionCheckEnabled = true;
			this.redirectsEnabled = true;
			this.maxRedirects = 50;
			this.relativeRedirectsAllowed = true;
			this.authenticationEnabled = true;
			this.connectionRequestTimeout = -1;
			this.connectTimeout = -1;
			this.socketTimeout = -1;
		}

		/**
		 * Each call creates a new RequestConfig, so changing the builder afterwards leaves earlier
		 * results untouched, apart from the collections they share.
		 */
		public RequestConfig build() {
			return new RequestConfig(
					this.expectContinueEnabled,
					this.proxy,
					this.localAddress,
					this.staleConnectionCheckEnabled,
					this.cookieSpec,
					this.redirectsEnabled,
					this.relativeRedirectsAllowed,
					this.circularRedirectsAllowed,
					this.maxRedirects,
					this.authenticationEnabled,
					this.targetPreferredAuthSchemes,
					this.proxyPreferredAuthSchemes,
					this.connectionRequestTimeout,
					this.connectTimeout,
					this.socketTimeout);
		}
	}
}
