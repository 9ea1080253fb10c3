package com.QuanoTra.MNStd;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Generic interface intended to be used to provide values.
 */
@KeepForSdk
public interface ValueProvider<T> {
  /**
   * Returns a provided value.
   */
  @KeepForSdk
  T get();
}
