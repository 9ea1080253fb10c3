/*
 * Empty interface declaring no members, annotated KeepForSdk.
 */
package com.QuanoTra.MNStd;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface MarkerInterface { }
