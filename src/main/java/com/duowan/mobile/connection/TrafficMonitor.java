/*
 * Splits this app's received and sent byte totals by network type. Each accumulate reads the uid's
 * current totals from TrafficStats and takes their difference from the stored baseline. It then
 * moves the baseline to the new totals and adds the difference to the entry for the given type.
 * Network-change callbacks charge the elapsed traffic to the type being left. refresh charges it
 * to the current type, looking that type up first if none is known yet. When TrafficStats is
 * unsupported, the per-type sums stay empty.
 */
package com.duowan.mobile.connection;

import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.util.Log;

import com.duowan.mobile.net.SdkConfig;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkMonitor;
import com.duowan.mobile.utils.NetworkUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class TrafficMonitor implements NetworkMonitor.NetworkListener
{
	private final AtomicLong lastRxBytes = new AtomicLong();
	private final AtomicLong lastTxBytes = new AtomicLong();
	private final AtomicLong rxBaseline = new AtomicLong();
	private final AtomicLong txBaseline = new AtomicLong();
	/**
	 * -1 until a network type is learned from a callback or from refresh.
	 */
	private final AtomicInteger currentNetType = new AtomicInteger(-1);
	private ConcurrentHashMap<Integer, Long> rxBytesByType = new ConcurrentHashMap<Integer, Long>();
	private ConcurrentHashMap<Integer, Long> txBytesByType = new ConcurrentHashMap<Integer, Long>();
	private final int uid;
	private final long initialRxBytes;
	private final long initialTxBytes;
	private final boolean trafficSupported;
	
	TrafficMonitor()
	{
		NetworkMonitor.getInstance().addListener(this);
		
		uid = android.os.Process.myUid();
		initialRxBytes = TrafficStats.getUidRxBytes(uid);
		lastRxBytes.set(initialRxBytes);
		initialTxBytes = TrafficStats.getUidTxBytes(uid);
		lastTxBytes.set(initialTxBytes);
		trafficSupported = initialRxBytes != TrafficStats.UNSUPPORTED 
			&& initialTxBytes != TrafficStats.UNSUPPORTED;
		
		if (trafficSupported) 
		{
			rxBaseline.set(initialRxBytes);
			txBaseline.set(initialTxBytes);
		}
		else
		{
			Log.e("jdoe", "Device doesn't support TrafficStats");
			Logger.warn("Traffic", "Device doesn't support TrafficStats");
		}
	}
	
	@Override
	public final void onDisconnected(int type) 
	{
		// A disconnect of any type other than the current one is ignored.
		if (currentNetType.get() == type)
		{
			refresh();
		}
	}

	@Override
	public final void onConnected(int type) 
	{
		switchNetType(type);
	}

	@Override
	public final void onConnecting(int type) 
	{
		switchNetType(type);
	}
	
	final void refresh()
	{
		int netType = currentNetType.get();
		if (netType == -1) 
		{
			// monitor hasn't been initialized yet, 
			// do initialization here
			NetworkInfo info = NetworkUtils.getActiveNetworkInfo(SdkConfig.getInstance()
				.getContext());
			// With no active network, netType stays -1 and the traffic is charged under key -1.
			if (info != null) 
			{
				netType = info.getType();
				currentNetType.set(netType);
			}
		}
		accumulate(netType);
	}
	
	private void switchNetType(int type)
	{
		int oldType = currentNetType.getAndSet(type);
		// The first known type, or a repeat of the same type, charges nothing; traffic so far
		// stays in the baseline gap for the next accumulation.
		if (!trafficSupported || oldType == -1 || oldType == type) return;
		accumulate(oldType);
	}
	
	private void accumulate(int type)
	{
		if (!trafficSupported) return;
		
		long rx = TrafficStats.getUidRxBytes(uid);
		long tx = TrafficStats.getUidTxBytes(uid);
		lastRxBytes.set(rx);
		lastTxBytes.set(tx);
		
		long lastRx = rxBaseline.getAndSet(rx);
		long lastTx = txBaseline.getAndSet(tx);
		
		// Example: baseline 1000 and totals now 1500 give 500 added to the type's entry, and the
		// baseline becomes 1500.
		long rxDiff = rx - lastRx;
		long txDiff = tx - lastTx;
		
		// The lock keeps each read-add-put pair atomic against concurrent accumulations.
		synchronized (this) 
		{
			Long lRx = rxBytesByType.get(type);
			rxBytesByType.put(type, lRx == null ? rxDiff : rxDiff + lRx);			
			Long lTx = txBytesByType.get(type);
			txBytesByType.put(type, lTx == null ? txDiff : txDiff + lTx);
		}
	}
}
