package com.QuanoTra.MNStd;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Declares no members; it exists only to tag implementing types.
 */
@KeepForSdk
public interface MarkerInterface { }
