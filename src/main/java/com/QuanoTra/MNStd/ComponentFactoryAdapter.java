/*
 * Wraps a ready-made object; create ignores the container and returns that same object every time.
 */
package com.QuanoTra.MNStd;

/**
 * A factory that hands out one ready instance.
 */
public class ComponentFactoryAdapter implements ComponentFactory {
    public final Object instance;

    public ComponentFactoryAdapter(Object instance) {
        this.instance = instance;
    }

    @Override
    public Object create(ComponentContainer container) {
        return instance;
    }
}
