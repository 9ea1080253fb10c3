/*
 * Describes a route to a target host: an optional local address, a proxy list, a secure flag, and
 * tunnel and layer modes. Equality and hash cover all six fields.
 */
package com.QuanoTra.MNStd;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The way to a target host: local address, proxies, security, tunnelling and layering.
 */
@Deprecated
public final class HttpRoute {
    public final HttpHost targetHost;
    public final InetAddress localAddress;
    public final List<HttpHost> proxyChain;
    public final boolean secure;
    public final RouteTraits.TunnelMode tunnelled;
    public final RouteTraits.LayerMode layered;

    public HttpRoute(HttpHost target, InetAddress local, List<HttpHost> proxies, boolean secure,
            RouteTraits.TunnelMode tunnelled, RouteTraits.LayerMode layered) {
        MNStdUtils.requireNonNullParam(target, "Target host");
        this.targetHost = target;
        this.localAddress = local;
        // The caller's list is copied, so its later changes do not alter the route; null becomes
        // an empty list, so equals never meets null.
        this.proxyChain = proxies != null ? new ArrayList<HttpHost>(proxies) : new ArrayList<HttpHost>();
        this.secure = secure;
        // Null modes become PLAIN, so neither mode is ever null and ordinal() in hashCode cannot
        // fail.
        this.tunnelled = tunnelled != null ? tunnelled : RouteTraits.TunnelMode.PLAIN;
        this.layered = layered != null ? layered : RouteTraits.LayerMode.PLAIN;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HttpRoute)) {
            return false;
        }
        HttpRoute that = (HttpRoute) obj;
        // Enum modes compare by identity, and proxy lists compare in order, so the same proxies in
        // another order make a different route.
        return secure == that.secure && tunnelled == that.tunnelled && layered == that.layered
                && targetHost.equals(that.targetHost) && proxyChain.equals(that.proxyChain)
                && (localAddress == null ? that.localAddress == null : localAddress.equals(that.localAddress));
    }

    @Override
    public int hashCode() {
        // Every field used in equals feeds the hash, so equal routes hash alike. For example, a
        // secure route whose two modes both have ordinal 1 adds 1 + 2 + 4 = 7 at the end.
        int hash = targetHost.hashCode() * 31 + proxyChain.hashCode();
        hash = hash * 31 + (localAddress != null ? localAddress.hashCode() : 0);
        return hash * 31 + (secure ? 1 : 0) + tunnelled.ordinal() * 2 + layered.ordinal() * 4;
    }
}
