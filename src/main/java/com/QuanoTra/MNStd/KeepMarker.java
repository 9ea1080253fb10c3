/*
 * Empty interface marked with KeepForSdk.
 */
package com.QuanoTra.MNStd;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface KeepMarker {
}
