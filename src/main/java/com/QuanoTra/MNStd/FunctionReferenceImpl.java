package com.QuanoTra.MNStd;

/**
 * Represents a reference to a method or function.
 */
public class FunctionReferenceImpl extends ReflectedMemberBase {
  public final ReflectedOwner owner;
  public final String name;
  public final String signature;

  /**
   * All three values are stored as given; none is checked for null.
   */
  public FunctionReferenceImpl(
      ReflectedOwner owner, String name, String signature) {
    this.owner = owner;
    this.name = name;
    this.signature = signature;
  }

  @Override
  public ReflectedOwner getOwner() {
    return owner;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getSignature() {
    return signature;
  }

  /**
   * Call the referenced function.
   *
   * @param arg the argument to pass to the function.
   */
  public Object callWith(Object arg) {
    // Dispatches through the kind from getReflected(), not through owner, name or signature.
    return getReflectedKind().call(arg);
  }
}
