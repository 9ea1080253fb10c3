/*
 * Holds one final String value; the class and its constructor carry KeepForSdk.
 */
package com.QuanoTra.MNStd;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * A value that serves as a key.
 */
@KeepForSdk
public class KeyedBase {
    public final String value;

    @KeepForSdk
    public KeyedBase(String value) {
        this.value = value;
    }
}
