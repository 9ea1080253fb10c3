package com.QuanoTra.MNStd;

/**
 * The class or package that declares a reflected function.
 */
public interface ReflectedOwner {
}
