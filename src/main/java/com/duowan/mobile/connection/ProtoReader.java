/*
 * Runs a dedicated thread that reads framed messages from the data channel's socket and passes
 * each to the dispatcher. start and stop flip the running flag with compare-and-set, so repeated
 * calls do nothing. stop also clears the channel and dispatcher, which ends the loop on its next
 * pass. A read timeout breaks the channel only when the network is unavailable on two consecutive
 * timeouts, while any other exception or an out-of-memory error breaks it at once. Breaking clears
 * the channel and reports it broken on a pool thread.
 */
package com.duowan.mobile.connection;

import com.duowan.mobile.connection.socket.SocketBase;
import com.duowan.mobile.utils.ExecutorHelper;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkUtils;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

final class ProtoReader implements Runnable
{
	private final AtomicReference<DataChannel> dataChannel = 
		new AtomicReference<DataChannel>();
	private final AtomicReference<ProtoDispatcher> dispatcher = 
		new AtomicReference<ProtoDispatcher>();
	private AtomicBoolean running = new AtomicBoolean();
	/**
	 * Consecutive timeouts seen while offline; only the reader thread touches it.
	 */
	private int errorCount = 0;
	
	public final void start(DataChannel dataChannel, ProtoDispatcher dispatcher)
	{
		if (running.compareAndSet(false, true))
		{
			Logger.debug("login", "ProtoReader.start");
			this.dataChannel.set(dataChannel);
			this.dispatcher.set(dispatcher);
			new Thread(this).start();
		}
	}
	
	public final void stop()
	{
		if (running.compareAndSet(true, false))
		{
			Logger.debug("login", "ProtoReader.stop");
			dataChannel.set(null);
			dispatcher.set(null);
		}
	}
	
	@Override
	public final void run()
	{
		Logger.info("login", "ProtoReader start");
		
		while (running.get())
		{
			DataChannel dataChannel = this.dataChannel.get();
			if (dataChannel == null || !dataChannel.base.isConnected())
			{
				Logger.info(this, "ProtoReader started but connector is null or not connected");
				break;
			}
			
			if (dataChannel.base.isConnected())
			{
				try 
				{
					ProtoDispatcher dispatcher = this.dispatcher.get();
					
					if (dispatcher == null)
					{
						throw new IllegalStateException("Not found ProtoParseQueue in ProtoReader");
					}

					byte[] data = null;

					// Drains until readProto returns null or the socket is gone; the outer loop
					// then re-checks running and the connection.
					do 
					{
						SocketBase socket = dataChannel.base.getSocket();
						if (socket != null)
						{
							data = socket.readProto();
						}
						else
						{
							data = null;
						}
						
						if (data != null)
						{
							dispatcher.receiveBytes(data);
						}
					}
					while (data != null);
				}
				catch (SocketTimeoutException timeoutException)
				{
					// Example: a first offline timeout sets errorCount to 1 and keeps reading; a
					// second one resets it to 0 and breaks; an online timeout resets it to 0.
					boolean networkConnected = NetworkUtils.isNetworkAvailable();
					if (!networkConnected)
					{
						if (errorCount == 0)
						{
							errorCount ++;
							//首次超时先忽略一次
						}
						else
						{
							errorCount = 0;
							Logger.error(this, "network is broken");
							breakChannel();	
						}
					}
					else
					{
						errorCount = 0;
					}
				}
				catch (Exception e)
				{
					SocketBase socket = dataChannel.base.getSocket();
					// Falls back to an empty unresolved address, used only for the log, when the
					// socket is already gone.
					SocketAddress remoteAddress = socket != null ? 
						socket.getRemoteAddress() : new InetSocketAddress("", 0);
					Logger.error(this, "Exception happened in ProtoReader(%s) read, %s", 
						remoteAddress.toString(), e.toString());
					breakChannel();
				}
				catch (OutOfMemoryError e)
				{
					Logger.error(this, "OOM in ProtoReader, %s", e);
					breakChannel();
				}
			}
			else
			{
				Logger.info(this, "ProtoReader started but socket is null or not connected");
				break;
			}
		}
		
		running.set(false);
		Logger.debug("login", "ProtoReader quit");
	}
	
	private void breakChannel()
	{
		running.set(false);
		
		// getAndSet makes handleBroken run at most once per channel even if breaking is reached
		// again, and it runs off the reader thread.
		final DataChannel channel = dataChannel.getAndSet(null);
		
		if (channel != null)
		{
			ExecutorHelper.getCachedPool().execute(new Runnable() {
				@Override
				public void run()
				{
					Logger.warn("login", "fail to read proto so data channel is broken");
					channel.handleBroken();
				}
			});
		}
	}
}
