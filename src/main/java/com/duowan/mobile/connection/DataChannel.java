/*
 * Wraps the key-exchanged socket with reader and writer threads and a proto dispatcher, and tells
 * a listener about connects, disconnects, network changes and breaks. connect registers for
 * connectivity broadcasts the first time it is called, opens the socket and starts the reader and
 * writer. A break, whether the dispatcher detects it or the network changes, stops the reader and
 * writer, closes the socket and notifies the listener.
 */
package com.duowan.mobile.connection;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.duowan.mobile.net.SdkConfig;
import com.duowan.mobile.protocol.ParserRegistry;
import com.duowan.mobile.protocol.ProtoParser;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkMonitor;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class DataChannel implements NetworkMonitor.NetworkListener {
	public interface ChannelListener {
		void onConnect(boolean success);

		void onDisconnect();

		void onNetworkConnected();

		void onBroken();
	}

	private final CallCounter callCounter = new CallCounter();
	private final TrafficMonitor trafficMonitor = new TrafficMonitor();
	private final ProtoReader reader = new ProtoReader();
	private final ProtoWriter writer = new ProtoWriter();
	private final ProtoDispatcher protoDispatcher;
	/**
	 * Set from outside through setConnected. isReady needs it together with a live socket, and
	 * closeSocket uses it to decide whether a break is reported.
	 */
	private AtomicBoolean connected = new AtomicBoolean();
	private AtomicBoolean monitorRegistered = new AtomicBoolean();
	private final ChannelListener listener;
	/**
	 * Last network type seen, -1 until the first connectivity callback.
	 */
	private AtomicInteger networkType = new AtomicInteger(-1);
	final AbstractDataChannel base;

	public DataChannel(ChannelListener listener, AbstractDataChannel base, ProtoProcessor processor) {
		this.base = base;
		this.listener = listener;
		protoDispatcher = new ProtoDispatcher(this, processor, new ParserRegistry());
		protoDispatcher.setListeners(callCounter, trafficMonitor);
		// The processor gets this channel as its listener.
		processor.setListener(this);
	}

	public final void registerParser(ProtoParser parser) {
		protoDispatcher.getParsers().register(parser);
	}

	public final void resetParsers() {
		protoDispatcher.getParsers().clear();
	}

	public final boolean sendBytes(byte[] data) {
		return writer.write(data);
	}

	public final boolean sendTagged(byte[] data, String tag) {
		return writer.writeWithTag(data, tag);
	}

	public final void setConnected(boolean connected) {
		this.connected.set(connected);
	}

	/**
	 * Check if data channel is ready for use
	 * 
	 * @return true if socket is connected and the channel is marked as connected.
	 */
	public final boolean isReady() {
		return base.isConnected() && connected.get();
	}

	/**
	 * Check if socket is connected.
	 * 
	 * @return true if underlying socket is connected
	 */
	public final boolean isSocketConnected() {
		return base.isConnected();
	}

	/**
	 * Connect to server and exchange Rsa keys
	 */
	public synchronized final boolean connect() {
		// If the socket is already connected, nothing happens and the listener is not called.
		boolean success = true;
		if (!base.isConnected()) {
			// The connectivity receiver and this listener are registered only on the first attempt
			// and are not removed in this class.
			if (monitorRegistered.compareAndSet(false, true)) {
				Logger.d(this, "DataChannel.registerNetworkMonitor");
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				SdkConfig.getInstance().getContext()
						.registerReceiver(NetworkMonitor.getInstance(), filter);
				NetworkMonitor.getInstance().addListener(this);
			}
			success = base.open();
			if (success) {
				// The proto interval comes from the timeout agreed in the key exchange and is set
				// before the reader starts delivering bytes.
				protoDispatcher.setProtoTimeout(base.getTimeout());
				reader.start(this, protoDispatcher);
				writer.start(this);
			} else {
				Logger.w("login", "Connect fail, stop reader and writer");
				reader.stop();
				writer.stop();
			}
			if (listener != null) {
				listener.onConnect(success);
			}
		}
		return success;
	}

	public final void disconnect() {
		closeSocket();
		if (listener != null) {
			listener.onDisconnect();
		}
	}

	private boolean closeSocket() {
		Logger.d("login", "DataChannel.closeSocket, %s", Logger.getCallerInfo());
		reader.stop();
		writer.stop();
		// Returns whether the channel was marked connected, and clears the mark.
		boolean broken = connected.getAndSet(false);
		base.closeSocket();
		return broken;
	}

	public final void handleBroken() {
		// onBroken fires only if the channel was marked connected, so later breaks stay silent
		// until setConnected(true) is called again.
		if (closeSocket() && listener != null) {
			listener.onBroken();
		}
	}

	@Override
	public final void onDisconnected(int type) {
		Logger.d("login", "DataChannel.onDisconnected, type = %d, data channel broken", type);
		handleBroken();
	}

	@Override
	public final void onConnected(int type) {
		onNetworkTypeChanged(type);
		if (listener != null) {
			listener.onNetworkConnected();
		}
	}

	@Override
	public final void onConnecting(int type) {
		onNetworkTypeChanged(type);
	}

	private void onNetworkTypeChanged(int type) {
		int last = networkType.get();
		// Only a change between two known types breaks the channel; the first report after -1, or
		// a repeat of the same type, does not.
		if (last != -1 && last != type) {
			handleBroken();
		}
		networkType.set(type);
	}
}
