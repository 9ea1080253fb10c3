/*
 * Holds an HTTP host as its name as given, a lowercased copy of that name, a scheme and a port,
 * where -1 means no port. Equality and hashing use only the lowercased name, the port and the
 * scheme, so hosts that differ only in letter case are equal. getHost, getHostWithPort and
 * toString still show the name as given.
 */
package com.QuanoTra.MNStd;

import java.io.Serializable;
import java.util.Locale;

/**
 * Holds details of an HTTP host.
 *
 */
public final class HttpHost implements Cloneable, Serializable {
	public final String hostName;
	public final String normalizedHost;
	public final String scheme;
	public final int port;

	public HttpHost(String host, int port, String scheme) {
		super();
		MNStdUtils.requireNonBlankCharSequence((CharSequence) host, "Host name");
		this.hostName = host;
		// Locale.ENGLISH makes the lowercasing the same whatever the device locale, so "MyHost"
		// and "MYHOST" both become "myhost".
		this.normalizedHost = host.toLowerCase(Locale.ENGLISH);
		// A null scheme becomes "http"; a given one is lowercased, so "HTTPS" is stored as
		// "https".
		if (scheme != null) {
			this.scheme = scheme.toLowerCase(Locale.ENGLISH);
		}else {
			this.scheme = "http";
		}
		this.port = port;
	}
	
	/**
	 * Returns the host name.
	 */
	public String getHost() {
		return this.hostName;
	}

	/**
	 * Returns the port.
	 *
	 * @return the host's port or {@code -1} if not set
	 */
	public int getPort() {
		return this.port;
	}

	/**
	 *  Returns scheme name.
	 */
	public  String getScheme() {
		return this.scheme;
	}

	@Override
	public Object clone()
			throws CloneNotSupportedException {
		return super.clone();
	}

	public String getHostWithPort() {
		if (this.port != -1) {
			// The six extra characters of capacity cover the colon and a port of up to five
			// digits, e.g. "myhost:8080".
			return new StringBuilder(this.hostName.length() + 6).append(this.hostName).append(":").append(Integer.toString(this.port)).toString();
		}
		return this.hostName;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof HttpHost) {
			final HttpHost that = (HttpHost)obj;
			return
					this.normalizedHost.equals(that.normalizedHost) &&
							this.port == that.port &&
							this.scheme.equals(that.scheme);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = MNStdUtils.hashCombine(17, (Object) this.normalizedHost);
		hash = hash * 37 + this.port;
		hash = MNStdUtils.hashCombine(hash, (Object) this.scheme);
		return hash;
	}

	@Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append(this.scheme);
		buffer.append("://");
		buffer.append(this.hostName);
		if (this.port != -1) {
			buffer.append(':');
			buffer.append(Integer.toString(this.port));
		}
		return buffer.toString();
	}
}
