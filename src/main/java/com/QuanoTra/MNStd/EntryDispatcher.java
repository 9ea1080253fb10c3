package com.QuanoTra.MNStd;

import java.util.Map;

// passes the callback to the listener stored as the entry's key
public final class EntryDispatcher implements Runnable {

	public final Map.Entry entry;
	public final EntryCallback callback;

	/**
	 * The entry's key must be a ResultCallback, or this cast throws ClassCastException.
	 */
	@Override
	public void run() {
		((ResultCallback) entry.getKey()).onResult(callback);
	}

	public EntryDispatcher(Map.Entry e, EntryCallback c) {
		entry = e;
		callback = c;
	}
}
