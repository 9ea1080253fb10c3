/*
 * Declares only the nested Listener. Each callback receives the source that changed, so one
 * listener can watch many sources.
 */
package com.QuanoTra.MNStd;

/**
 * An event source whose listeners hear of additions, removals and changes.
 */
public interface ObservableEvent {
    /**
     * Hears of the event source's changes.
     */
    interface Listener {
        void onAdded(ObservableEvent event);

        void onRemoved(ObservableEvent event);

        void onChanged(ObservableEvent event);
    }
}
