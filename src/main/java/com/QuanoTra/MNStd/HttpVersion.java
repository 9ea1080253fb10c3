/*
 * Represents an HTTP protocol version and maps major/minor pairs onto shared constants where one
 * exists.
 */
package com.QuanoTra.MNStd;

import java.io.Serializable;

public final class HttpVersion extends ProtocolVersion implements Serializable {
    public static final HttpVersion HTTP_0_9 = new HttpVersion(0, 9);
    public static final HttpVersion HTTP_1_0 = new HttpVersion(1, 0);
    public static final HttpVersion HTTP_1_1 = new HttpVersion(1, 1);

    public HttpVersion(int major, int minor) {
        super("HTTP", major, minor);
    }

    /**
     * Returns this when both numbers match, a shared constant for 1.0, 1.1 and 0.9, and a new
     * instance otherwise. For example, HTTP_1_1.forVersion(1, 0) gives HTTP_1_0, while
     * forVersion(2, 0) builds a new object each time, so identity comparison holds only for the
     * three constants.
     */
    @Override
    public ProtocolVersion forVersion(int major, int minor) {
        if (major == this.major && minor == this.minor) {
            return this;
        } else if (major == 1) {
            return minor == 0 ? HTTP_1_0 : (minor == 1 ? HTTP_1_1 : new HttpVersion(major, minor));
        } else if (major == 0 && minor == 9) {
            return HTTP_0_9;
        } else {
            return new HttpVersion(major, minor);
        }
    }
}
