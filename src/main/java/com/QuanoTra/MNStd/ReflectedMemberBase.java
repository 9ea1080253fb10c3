/*
 * Gives reflected callables their kind from the resolved reflected object, and registers the
 * member with the Reflection factory when it is computed.
 */
package com.QuanoTra.MNStd;

/**
 * Abstract base class for reflected member references.
 */
public abstract class ReflectedMemberBase
    extends ReflectedBase
    implements ReflectedCallable {
  @Override
  public ReflectedCallable.Kind getReflectedKind() {
      return ((ReflectedCallable) getReflected()).getReflectedKind();
  }

  @Override
  public ReflectedValue computeReflected() {
      Reflection.factory.register(this);
      return this;
  }

    @Override
    public Object invoke(Object arg) {
        // Only works on FunctionReferenceImpl subclasses; any other subclass throws
        // ClassCastException.
        return ((FunctionReferenceImpl)this).callWith(arg);
    }
}
