/*
 * Both methods hand back their argument unchanged, through the shared factory instance, so
 * registration keeps object identity.
 */
package com.QuanoTra.MNStd;

/**
 * Where reflected references are registered when they are first computed.
 */
public class Reflection {
    public static final Reflection factory = new Reflection();

    public ReflectedCallable register(ReflectedCallable function) {
        return function;
    }

    public ReflectiveFunction reflect(ReflectiveFunction property) {
        return property;
    }
}
