package com.QuanoTra.MNStd.AB;

import android.view.ViewGroup;

import com.QuanoTra.MNStd.ActionBarPresenter;

public class MNtemp1 {
	
	static {
		// Runs on first use of the class and throws UnsatisfiedLinkError if the library cannot be
		// loaded.
		System.loadLibrary("MNtemp1");
	}
	
	// Not called from Java; kept under this name for the native library.
	private Object Ts(Object obj1, Object obj2) {
        return ActionBarPresenter.initActionBar((ActionBarPresenter)obj1,
        		(ViewGroup)obj2);
    }
	
	/**
	 * Implemented in the MNtemp1 native library.
	 */
	public native void tst(Object obj1, Object obj2);
	
}
