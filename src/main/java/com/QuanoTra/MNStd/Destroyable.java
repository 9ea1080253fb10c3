/*
 * Single-method contract for objects released through a no-argument destroy call.
 */
package com.QuanoTra.MNStd;

@Deprecated
public interface Destroyable {

    void destroy();
}
