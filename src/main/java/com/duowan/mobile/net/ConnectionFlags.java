/*
 * Groups five connection-state booleans, each starting false, in atomics so any thread reads the
 * latest value; the class offers getters only.
 */
package com.duowan.mobile.net;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectionFlags
{
	private AtomicBoolean connected = new AtomicBoolean(false);
	private AtomicBoolean connecting = new AtomicBoolean(false);
	private AtomicBoolean closed = new AtomicBoolean(false);
	private AtomicBoolean enabled = new AtomicBoolean(false);
	private AtomicBoolean saveAccount = new AtomicBoolean(false);
	
	public final boolean isConnected()
	{
		return connected.get();
	}
	
	public final boolean isConnecting()
	{
		return connecting.get();
	}
	
	public final boolean isClosed()
	{
		return closed.get();
	}

	public final boolean isEnabled()
	{
		return enabled.get();
	}

	public final boolean shouldSaveAccount()
	{
		return saveAccount.get();
	}
}
