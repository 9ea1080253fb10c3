/*
 * Signals a dependency cycle, with a message of "Dependency cycle detected: " followed by the
 * components listed through Arrays.toString.
 */
package com.QuanoTra.MNStd;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.Arrays;
import java.util.List;

@KeepForSdk
public class DependencyCycleException extends DependencyException {
  
  @KeepForSdk
  public DependencyCycleException(List<Component<?>> components) {
    super(StringUtils.newBuilder("Dependency cycle detected: ").append(Arrays.toString(components.toArray())).toString());
  }
}
