/*
 * Start and stop hooks, plus a factory that builds a PluginSelector.Selection from a result code.
 */
package com.QuanoTra.MNStd;

import android.content.Context;

public interface ServiceCallbacks {
	
	PluginSelector.Selection createResult(Context context, int resultCode);
	public void onStart();
	public void onStop();
}
