/*
 * Defines the event type sent through EventCenter and the listener interface that receives it.
 */
package com.QuanoTra.MNStd;

/**
 * Events sent through the EventCenter.
 */
public final class Events {
    /**
     * An event: its type, text and data. Run on the EventCenter's thread, it reaches the
     * centre's listeners.
     */
    public static class Event implements Runnable {
        public final int type;
        public final String text;
        public final Object data;

        public Event(int type, String text, Object data) {
            this.type = type;
            this.text = text;
            this.data = data;
        }

        @Override
        public void run() {
            // Listeners are called in list order on whatever thread runs the event. Posting the
            // event to EventCenter's dispatcher makes that thread the main thread.
            for (Listener listener : EventCenter.getInstance(null).listeners) {
                listener.onEvent(this);
            }
        }
    }

    /** Hears of events. */
    public interface Listener {
        void onEvent(Event event);
    }
}
