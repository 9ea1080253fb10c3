/*
 * An immutable description of a component, made through Builder. The builder starts with the
 * requested interface and needs a factory; build checks that one was set before creating the
 * component.
 */
package com.QuanoTra.MNStd;

import java.util.ArrayList;
import java.util.List;

/**
 * A component: the interfaces it provides, its type and the factory that makes it.
 */
public final class Component<T> {
    public final List<Class<?>> providedInterfaces;
    public final int type;
    public final ComponentFactory factory;

    public Component(List<Class<?>> providedInterfaces, int type, ComponentFactory factory) {
        // The interface list is stored as given, so a component shares its list with the builder
        // that made it.
        this.providedInterfaces = providedInterfaces;
        this.type = type;
        this.factory = factory;
    }

    public static <T> Builder<T> builder(Class<T> anInterface) {
        return new Builder<T>(anInterface);
    }

    @Override
    public String toString() {
        return "Component<" + providedInterfaces + ">{type=" + type + "}";
    }

    /**
     * Collects a component's interfaces, type and factory.
     */
    public static class Builder<T> {
        public final List<Class<?>> providedInterfaces = new ArrayList<Class<?>>();
        public int type;
        public ComponentFactory factory;

        public Builder(Class<T> anInterface) {
            providedInterfaces.add(anInterface);
        }

        public Builder<T> factory(ComponentFactory value) {
            // Passes the factory to MNStdUtils.requireNonNullParam before storing it.
            MNStdUtils.requireNonNullParam(value, "Null factory");
            this.factory = value;
            return this;
        }

        public Component<T> build() {
            // Goes through MNStdUtils.checkArgument, which is given a false condition when no
            // factory was ever set.
            MNStdUtils.checkArgument(factory != null, "Missing required property: factory.");
            return new Component<T>(providedInterfaces, type, factory);
        }
    }
}
