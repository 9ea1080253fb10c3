// Stand-in for a Facebook Audience Network error (an ad service; not rebuilt here).
package com.facebook.ads;

/**
 * Code and message are public fields here; the library's AdError gives them through getErrorCode
 * and getErrorMessage.
 */
public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
