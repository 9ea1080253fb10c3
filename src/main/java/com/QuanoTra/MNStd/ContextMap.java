package com.QuanoTra.MNStd;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements {@link HttpParams} by storing values in a map from String to Object.
 * A null value removes the attribute; a null name is ignored.
 */
@Deprecated
public class ContextMap extends SettingsBase implements Serializable, Cloneable {
   public Map<String, Object> attributes;

   public ContextMap() {
      // ConcurrentHashMap rejects null keys and values, which setAttribute filters out.
      this.attributes = new ConcurrentHashMap<String, Object>();
   }

   @Override
   public Object getAttribute(String name) {
      // A null name throws NullPointerException here, unlike setAttribute.
      return this.attributes.get(name);
   }

   @Override public Object clone() throws CloneNotSupportedException {
      ContextMap b = (ContextMap) super.clone();
      // the clone gets its own map, which the loop fills
      b.attributes = new ConcurrentHashMap<String, Object>();
      for (Map.Entry<String, Object> e : this.attributes.entrySet()) {
         b.setAttribute(e.getKey(), e.getValue());
      }
      return b;
   }

   @Override
   public HttpParams setAttribute(String name, Object value) {
      if (name == null)
         return this;
      if (value != null)
         this.attributes.put(name, value);
      else
         this.attributes.remove(name);
      return this;
   }
}
