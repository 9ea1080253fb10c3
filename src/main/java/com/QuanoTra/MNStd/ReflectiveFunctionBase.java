/*
 * Reflective function whose computeReflected registers itself with Reflection.factory and returns
 * itself. invoke reads through this object as an Invokable, and getAccessor takes the accessor
 * from the object returned by getReflected.
 */
package com.QuanoTra.MNStd;

public abstract class ReflectiveFunctionBase extends AbstractReflectedProperty implements ReflectiveFunction {
    @Override
    public ReflectedValue computeReflected() {
        Reflection.factory.reflect(this);
        return this;
    }

    @Override
    public Object invoke(final Object receiver) {
        return ((Invokable) this).get(receiver);
    }

    @Override
    public ReflectedMember.Accessor getAccessor() {
        return ((ReflectiveFunction) getReflected()).getAccessor();
    }
}
