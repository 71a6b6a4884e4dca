/*
 * Parses incoming messages in parallel but hands them on in the order they arrived. receiveBytes
 * numbers each message, parses it on a cached pool and stores it in pendingProtos. dispatchLoop
 * then submits stored entries strictly by id and stops at the first gap. A watchdog, re-armed
 * after each loop pass, sends a heartbeat when nothing arrives within the proto interval and
 * breaks the channel if no reply follows.
 */
package com.duowan.mobile.connection;

import android.content.Context;
import android.os.SystemClock;

import com.duowan.mobile.net.SdkConfig;
import com.duowan.mobile.protocol.IProto;
import com.duowan.mobile.protocol.ParserRegistry;
import com.duowan.mobile.protocol.ProtoParser;
import com.duowan.mobile.utils.ExecutorHelper;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

final class ProtoDispatcher {
	/**
	 * Starts at -1 so the first message gets id 0, the starting value of nextProtoId.
	 */
	private final AtomicLong idGenerator = new AtomicLong(-1);
	private final ConcurrentHashMap<Long, ProtoEntry> pendingProtos = new ConcurrentHashMap<Long, ProtoEntry>();
	/**
	 * Id of the next entry to submit; only dispatchLoop advances it.
	 */
	private final AtomicLong nextProtoId = new AtomicLong();
	private final ParserRegistry parsers;
	final ProtoProcessor listener;
	private final ExecutorService parseExecutor = ExecutorHelper.newTrackedExecutor();
	private final ExecutorService dispatchExecutor = ExecutorHelper.newTrackedExecutor();
	private final DataChannel channel;
	/**
	 * Longest quiet time in ms before the watchdog acts. Until setProtoTimeout is called it is -1,
	 * which gives the watchdog a deadline that has already passed.
	 */
	private AtomicLong maxIntervalMs = new AtomicLong(-1);
	private volatile CallCounter callCounter;
	private volatile TrafficMonitor trafficMonitor;
	/**
	 * Set when bytes arrive and cleared when the watchdog declares a break. While it is false,
	 * dispatchLoop does nothing, and a break is reported only once.
	 */
	private final AtomicBoolean hasProtos = new AtomicBoolean(false);
	private final Runnable dispatchLoop = new Runnable() {
		private long lastRefreshMs = 0;

		@Override
		public final void run() {
			if (!hasProtos.get()) {
				return;
			}
			// Example: with ids 0, 1 and 2, where 1 and 2 finish parsing first, the loop finds no
			// 0 and stops. Once 0 is stored, a single pass submits 0, 1 and 2 in that order.
			do {
				long protoId = nextProtoId.get();
				Logger.d("Proto", "try to get proto %d", protoId);
				ProtoEntry entry = pendingProtos.remove(protoId);
				if (entry == null) {
					break;
				}
				nextProtoId.incrementAndGet();
				Logger.d("Proto", "get proto %d, uri = %s, length = %d", entry.id, entry.proto.getUri(),
						entry.data.length);
				dispatchExecutor.execute(new ProtoDispatchTask(ProtoDispatcher.this, entry.id, entry.proto));
			} while (true);
			long now = SystemClock.elapsedRealtime();
			// trafficMonitor is refreshed at most once a minute.
			if (now - lastRefreshMs > TimeUnit.MINUTES.toMillis(1)) {
				lastRefreshMs = now;
				if (trafficMonitor != null) {
					trafficMonitor.refresh();
				}
			}
			// Each pass re-arms the watchdog unless a watchdog run is already pending.
			watchdog.arm();
		}
	};

	private static final class ProtoEntry {
		public final long id;
		public final byte[] data;
		public IProto proto;

		public ProtoEntry(long id, byte[] data) {
			this.id = id;
			this.data = data;
		}
	}

	private final class ProtoWatchdog implements Runnable {
		private final AtomicLong lastActivity = new AtomicLong();
		private final AtomicBoolean armed = new AtomicBoolean();

		public final void arm() {
			// Only one watchdog run is queued at a time. Calls made while it is armed are ignored
			// and do not move lastActivity.
			if (armed.compareAndSet(false, true)) {
				lastActivity.set(SystemClock.elapsedRealtime());
				parseExecutor.execute(this);
			}
		}

		/**
		 * Checks every 20 ms whether the next expected id is pending and returns true if it is.
		 * When time runs out, it returns true only if armed has been cleared.
		 */
		private boolean waitForProto(long timeoutMs) {
			long start = SystemClock.elapsedRealtime();
			long remaining = timeoutMs;
			while (armed.get() && remaining > 0) {
				SystemClock.sleep(20);
				if (pendingProtos.containsKey(nextProtoId.get())) {
					return true;
				}
				remaining = timeoutMs - (SystemClock.elapsedRealtime() - start);
			}
			return !armed.get();
		}

		@Override
		public final void run() {
			boolean broken = false;
			long activity = lastActivity.get();
			if (!armed.get()) {
			} else if (!waitForProto(activity + maxIntervalMs.get() - SystemClock.elapsedRealtime())) {
				try {
					broken = true;
					byte[] bytes = channel.base.buildHeartbeat();
					if (bytes != null && channel.sendBytes(bytes)) {
						// The heartbeat gets its own reply window; if no heartbeat can be built or
						// sent, broken stays true.
						broken = !waitForProto(getTimeout());
					}
				} catch (Throwable t) {
					Logger.e("Proto", "Exception happend in onMaxProtoIntervalExpire, %s", t);
				}
				// The compareAndSet lets only one run report a break; new bytes must arrive before
				// another break can be reported.
				if (broken && armed.get() && hasProtos.compareAndSet(true, false)) {
					Logger.w("Proto", "No proto arrived in time, data channel is broken");
					channel.handleBroken();
				}
			}
			// Cleared at the end so the next dispatchLoop pass can arm the watchdog again.
			armed.set(false);
		}

		/**
		 * Reply window after a heartbeat: 10 s for network types 1 and 3, and 20 s for other types
		 * or when there is no context.
		 */
		private long getTimeout() {
			Context context = SdkConfig.getInstance().getContext();
			if (context != null) {
				int type = NetworkUtils.getNetworkType(context);
				switch (type) {
				case 1:
				case 3:
					return TimeUnit.SECONDS.toMillis(10);
				default:
					return TimeUnit.SECONDS.toMillis(20);
				}
			}
			return TimeUnit.SECONDS.toMillis(20);
		}
	}

	private final ProtoWatchdog watchdog = new ProtoWatchdog();

	public ProtoDispatcher(DataChannel channel, ProtoProcessor listener, ParserRegistry parsers) {
		this.channel = channel;
		this.parsers = parsers;
		this.listener = listener;
	}

	public final void setListeners(CallCounter callCounter, TrafficMonitor trafficMonitor) {
		// A null argument keeps the current listener.
		if (callCounter != null) {
			this.callCounter = callCounter;
		}
		if (trafficMonitor != null) {
			this.trafficMonitor = trafficMonitor;
		}
	}

	public final void setProtoTimeout(long timeoutSeconds) {
		// 1.2 times the timeout, in ms: the default 120 s gives 144,000 ms.
		maxIntervalMs.set(1200 * timeoutSeconds);
	}

	public final ParserRegistry getParsers() {
		return parsers;
	}

	public final void receiveBytes(final byte[] data) {
		// Null or empty data is ignored. Ids are assigned before the pooled task is submitted, so
		// they follow the order in which bytes arrive.
		if (data == null || data.length <= 0) {
			return;
		}
		hasProtos.set(true);
		final long id = idGenerator.incrementAndGet();
		ExecutorHelper.getCachedPool().execute(new Runnable() {
			@Override
			public final void run() {
				ProtoEntry entry = null;
				if (data != null) {
					entry = new ProtoEntry(id, data);
					// Parsers are tried in registry order and the first non-null result wins. If
					// none matches, the entry gets UnknownProto so it still has a uri.
					for (ProtoParser parser : parsers.getParsers()) {
						final IProto proto = parser.parseProto(entry.data);
						if (proto != null) {
							entry.proto = proto;
							break;
						}
					}
					if (entry.proto == null) {
						entry.proto = IProto.UnknownProto;
					}
					if (callCounter != null) {
						callCounter.increment(entry.proto.getUri());
					}
					Logger.d("Proto", "parse proto %d, uri = %s", entry.id, entry.proto.getUri());
				}
				// The entry is stored before dispatchLoop is scheduled, so that pass or a later
				// one finds it.
				pendingProtos.put(entry.id, entry);
				Logger.d("Proto", "parse, get proto %d, uri = %s", entry.id, entry.proto.getUri());
				parseExecutor.execute(dispatchLoop);
			}
		});
	}
}
