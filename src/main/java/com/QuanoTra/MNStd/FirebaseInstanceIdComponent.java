/*
 * A shared, stateless factory: when the container calls create, it looks up the FirebaseInstanceId
 * instance and wraps it in Registrar.a.
 */
package com.QuanoTra.MNStd;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.Registrar;

public final class FirebaseInstanceIdComponent implements ComponentFactory {
  public static final ComponentFactory instance = new FirebaseInstanceIdComponent();

  @Override
  public final Object create(ComponentContainer container) {
    return new Registrar.a(container.get(FirebaseInstanceId.class));
  }
}
