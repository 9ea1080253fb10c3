/*
 * Defers one send: when run, it passes the payload of the request given at construction to the
 * client given at construction.
 */
package com.QuanoTra.MNStd;

public final class ActionRunnable implements Runnable
{

	public final MessengerIpcClient target;
	public final IpcRequest arg;
	
	@Override
	public final void run()
	{
		this.target.send(this.arg.payload);
	}
	
	public ActionRunnable(MessengerIpcClient target, IpcRequest arg) 
	{
		this.target = target;
		this.arg = arg;
	}
}
