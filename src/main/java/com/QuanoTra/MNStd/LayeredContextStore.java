package com.QuanoTra.MNStd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of the {@link HttpContext} interface that keeps its own
 * attributes and falls back to a parent context for ids it does not hold.
 */
public class LayeredContextStore implements HttpContext {

    /**
     * Local entries shadow the parent's entries for the same id.
     */
    public final Map<String, Object> values;
    public final HttpContext parent;

    public LayeredContextStore(final HttpContext otherContext) {
        this.values = new ConcurrentHashMap<String, Object>();
        this.parent = otherContext;
    }

    /**
     * Consults the parent only when there is no local value. A null parent just yields null.
     */
    @Override
    public Object getAttribute(final String id) {
        MNStdUtils.requireNonNullParam(id, "Id");
        Object obj = this.values.get(id);
        if (obj == null && this.parent != null) {
            obj = this.parent.getAttribute(id);
        }
        return obj;
    }

    @Override
    public void setAttribute(final String id, final Object incomingObj) {
        MNStdUtils.requireNonNullParam(id, "Id");
        // A null value removes the local entry, since the map cannot hold nulls, and any parent
        // value becomes visible again.
        if (incomingObj != null) {
            this.values.put(id, incomingObj);
        } else {
            this.values.remove(id);
        }
    }

    @Override
    public String toString() {
        return this.values.toString();
    }

}
