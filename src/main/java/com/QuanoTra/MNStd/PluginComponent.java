/*
 * A shared, stateless factory that gets the FirebaseAppInstance, Context and ComponentSettings
 * from the container and returns what ComponentBuilder.build makes of them.
 */
package com.QuanoTra.MNStd;

import android.content.Context;

public final class PluginComponent implements ComponentFactory {
  public static final ComponentFactory instance = new PluginComponent();

  @Override
  public final Object create(ComponentContainer container) {
    return ComponentBuilder.build(
        container.get(FirebaseAppInstance.class), container.get(Context.class),
        container.get(ComponentSettings.class));
  }
}
