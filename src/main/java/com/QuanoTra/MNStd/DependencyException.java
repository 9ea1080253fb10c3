/*
 * An unchecked exception that carries only a message and no cause; both the class and its
 * constructor carry KeepForSdk.
 */
package com.QuanoTra.MNStd;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * The components could not be wired together.
 */
@KeepForSdk
public class DependencyException extends RuntimeException {
    @KeepForSdk
    public DependencyException(String message) {
        super(message);
    }
}
