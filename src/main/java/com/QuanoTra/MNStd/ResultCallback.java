/*
 * Callback that receives an EntryCallback of the same type parameter and is marked with
 * KeepForSdk.
 */
package com.QuanoTra.MNStd;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface ResultCallback<T> {
    @KeepForSdk
    void onResult(EntryCallback<T> entryCallback);
}
