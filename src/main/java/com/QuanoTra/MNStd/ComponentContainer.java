/*
 * A map of instances keyed by type. get casts the stored value: it returns null when nothing is
 * stored and throws ClassCastException for a value of the wrong type.
 */
package com.QuanoTra.MNStd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The components of an app instance, by the class they are asked for.
 */
public class ComponentContainer {
    public final Map<Class<?>, Object> instances = new ConcurrentHashMap<Class<?>, Object>();

    public <T> T get(Class<T> type) {
        return type.cast(instances.get(type));
    }
}
