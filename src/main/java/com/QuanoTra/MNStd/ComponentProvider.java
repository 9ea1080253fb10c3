/*
 * Interface that exposes a list of components, kept for the SDK.
 */
package com.QuanoTra.MNStd;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.List;

@KeepForSdk
public interface ComponentProvider {
    @KeepForSdk
    public List<Component<?>> getComponents();
}
