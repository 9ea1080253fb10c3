/*
 * KeyedBase subclass for a String value, marked @KeepForSdk.
 */
package com.QuanoTra.MNStd;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public class KeyedString extends KeyedBase {
   @KeepForSdk
   public KeyedString(String value) {
      super(value);
   }
}
