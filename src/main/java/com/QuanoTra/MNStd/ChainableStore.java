/*
 * Synchronized attribute store whose setAttribute returns the store itself so calls can be
 * chained, and whose getAttribute reads the inherited attributes map directly.
 */
package com.QuanoTra.MNStd;

@Deprecated
public class ChainableStore extends ContextMap {
    @Override
    public synchronized HttpParams setAttribute(String key, Object attr) {
        super.setAttribute(key, attr);
        return this;
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public synchronized Object getAttribute(String key) {
        return attributes.get(key);
    }
}
