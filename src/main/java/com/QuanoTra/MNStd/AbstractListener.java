/*
 * Gives every ObservableEvent.Listener callback an empty body, so a subclass overrides only the
 * events it needs.
 */
package com.QuanoTra.MNStd;

public abstract class AbstractListener implements ObservableEvent.Listener {
	@Override
	public void onAdded(ObservableEvent event) {
	}

	@Override
	public void onRemoved(ObservableEvent event) {
	}

	@Override
	public void onChanged(ObservableEvent event) {
	}
}
