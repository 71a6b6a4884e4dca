package com.duowan.mobile.net;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectionFlags
{
	private AtomicBoolean connected = new AtomicBoolean(false);
	private AtomicBoolean connecting = new AtomicBoolean(false);
	private AtomicBoolean closed = new AtomicBoolean(false);
	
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
}
