/*
 * Named accessor that reads a value from an object; writing throws UnsupportedOperationException
 * naming the property unless a subclass overrides setValue.
 */
package com.QuanoTra.MNStd;

public abstract class PropertyAccessor<T, V> {
  
  public final String name;
  
  public PropertyAccessor(Class<V> type, String name) {
    this.name = name;
  }
  
  public abstract V getValue(T object);
  
  public void setValue(T object, V value) {
    throw new UnsupportedOperationException(StringUtils.append(StringUtils.newBuilder("Property "), name, " is read-only"));
  }
}
