/*
 * Exposes a reflected function's kind, owner, name and signature; Kind.call applies it to one
 * argument.
 */
package com.QuanoTra.MNStd;

/**
 * A reflected function: its owner, name, signature and kind.
 */
public interface ReflectedCallable extends ReflectedValue {
    Kind getReflectedKind();

    ReflectedOwner getOwner();

    String getName();

    String getSignature();

    /**
     * Calls the function with an argument.
     */
    interface Kind {
        Object call(Object arg);
    }
}
