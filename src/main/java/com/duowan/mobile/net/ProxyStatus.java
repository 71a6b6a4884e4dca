/*
 * Describes one proxy by an integer state, its header provider, and its host and port; the last
 * two are held in atomic references.
 */
package com.duowan.mobile.net;

import java.util.concurrent.atomic.AtomicReference;

public final class ProxyStatus
{
	public static final class ProxyAddress
	{
		public String host;
		public int port;
		
		@Override
		public final String toString()
		{
			// Formats as "host; port:8080"; a null host makes the StringBuilder constructor throw.
			return new StringBuilder(host).append("; ").append("port:").append(port).toString();
		}
	}
	
	private int state;
	private AtomicReference<ProxyHeaders> headerProvider = new AtomicReference<ProxyHeaders>();
	private AtomicReference<ProxyAddress> address = new AtomicReference<ProxyAddress>();

	public final int getState()
	{
		return state;
	}
	
	public final ProxyHeaders getHeaderProvider()
	{
		return headerProvider.get();
	}
	
	public final ProxyAddress getAddress()
	{
		return address.get();
	}
}
