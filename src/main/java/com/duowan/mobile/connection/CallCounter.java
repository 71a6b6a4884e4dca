/*
 * Counts calls per key in a map guarded by the instance lock, but only while the enabled flag is
 * set; a key's first increment stores 1.
 */
package com.duowan.mobile.connection;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CallCounter
{
	private HashMap<Object, Integer> counts = new HashMap<Object, Integer>();
	private AtomicBoolean enabled = new AtomicBoolean();
	
	public final void increment(Object key)
	{
		if (enabled.get()) 
		{
			synchronized (this)
			{
				Integer count = counts.get(key);
				if (count == null)
				{
					count = 0;
				}
				counts.put(key, count + 1);
			}
		}
	}
}
