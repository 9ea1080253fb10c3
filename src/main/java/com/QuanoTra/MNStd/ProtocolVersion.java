/*
 * Holds an immutable protocol name and version pair that compares by value and prints as
 * name/major.minor. The protocol must not be null, since equals and hashCode dereference it.
 */
package com.QuanoTra.MNStd;

import java.io.Serializable;

/**
 * A protocol name with a major and minor version, such as HTTP/1.1.
 */
public class ProtocolVersion implements Serializable {
    public final String protocol;
    public final int major;
    public final int minor;

    public ProtocolVersion(String protocol, int major, int minor) {
        MNStdUtils.requireNonNullParam(protocol, "Protocol name");
        this.protocol = protocol;
        this.major = major;
        this.minor = minor;
    }

    /**
     * Returns this when nothing changes, so callers can compare by identity in the common case.
     */
    public ProtocolVersion forVersion(int major, int minor) {
        if (major == this.major && minor == this.minor) {
            return this;
        }
        return new ProtocolVersion(this.protocol, major, minor);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ProtocolVersion)) {
            return false;
        }
        ProtocolVersion that = (ProtocolVersion) obj;
        // The protocol name is compared case-sensitively.
        return protocol.equals(that.protocol) && major == that.major && minor == that.minor;
    }

    @Override
    public int hashCode() {
        // For HTTP/1.1 this is the name's hash ^ 100000 ^ 1.
        return protocol.hashCode() ^ (major * 100000) ^ minor;
    }

    @Override
    public String toString() {
        return protocol + '/' + major + '.' + minor;
    }
}
