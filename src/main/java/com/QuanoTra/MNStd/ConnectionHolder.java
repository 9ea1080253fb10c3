/*
 * Extends ConnectionSource with a getHandler method that returns an HttpRoute.
 */
package com.QuanoTra.MNStd;

@Deprecated
public interface ConnectionHolder extends ConnectionSource {

    HttpRoute getHandler();

}
