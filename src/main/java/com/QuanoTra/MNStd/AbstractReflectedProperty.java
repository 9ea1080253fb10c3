/*
 * Declares an abstract reflected property type that adds no members.
 */
package com.QuanoTra.MNStd;

public abstract class AbstractReflectedProperty
    extends ReflectedBase
    implements ReflectedProperty {}
