/*
 * Holds one mutable boolean, false until set; the KeepForSdk annotation marks both the class and
 * the field.
 */
package com.QuanoTra.MNStd;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public final class SdkFlags {
    @KeepForSdk
    public boolean enabled;
}
