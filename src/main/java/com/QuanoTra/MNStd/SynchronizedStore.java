/*
 * Deprecated LayeredContextStore whose attribute reads and writes lock on the store itself, so
 * concurrent calls run one at a time. A caller that synchronizes on the same object can make a
 * read-then-write sequence atomic.
 */
package com.QuanoTra.MNStd;

@Deprecated
public class SynchronizedStore extends LayeredContextStore {
    public SynchronizedStore(HttpContext base) {
        super(base);
    }

    @Override
    public synchronized Object getAttribute(String id) {
        return super.getAttribute(id);
    }

    @Override
    public synchronized void setAttribute(String id, Object obj) {
        super.setAttribute(id, obj);
    }
}
