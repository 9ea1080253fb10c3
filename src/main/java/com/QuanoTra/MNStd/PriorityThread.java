/*
 * A Thread whose priority is set through MNHelpers.setThreadPriority with -1 when it is
 * constructed.
 */
package com.QuanoTra.MNStd;

public class PriorityThread extends Thread {
	public PriorityThread(Runnable runnable) {
		super(runnable);

		MNHelpers.setThreadPriority(this, -1); 
	}
}
