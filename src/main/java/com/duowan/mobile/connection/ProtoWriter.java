/*
 * Queues outgoing messages and writes them in order from one dedicated thread to the data
 * channel's socket. Callers enqueue through write or writeWithTag, which accept a message only
 * while a connected channel is set and then wake the thread. The thread sleeps on this object's
 * monitor while the queue is empty. stop clears the channel and the queue and wakes the thread so
 * it exits.
 */
package com.duowan.mobile.connection;

import com.duowan.mobile.connection.socket.SocketBase;
import com.duowan.mobile.utils.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

final class ProtoWriter implements Runnable
{
	private final AtomicReference<DataChannel> dataChannel = 
		new AtomicReference<DataChannel>();
	
	private AtomicBoolean running = new AtomicBoolean();
	private ConcurrentLinkedQueue<WriteTask> pending = new ConcurrentLinkedQueue<WriteTask>();
	
	public final void start(DataChannel dataChannel)
	{
		if (running.compareAndSet(false, true)) 
		{
			this.dataChannel.set(dataChannel);
			new Thread(this).start();
		}
	}
	
	public final void stop()
	{
		if (running.compareAndSet(true, false)) 
		{
			dataChannel.set(null);
			pending.clear();
			
			synchronized (this) 
			{
				// Wakes a writer blocked in wait so it sees running is false and leaves the loop.
				notifyAll();
			}
		}
	}
	
	public final boolean write(byte[] proto)
	{
		return writeWithTag(proto, null);
	}
	
	/**
	 * 向server发送一条proto
	 * @param proto proto内容
	 * @param tag 日志标签，可为null
	 * @return 是否已加入发送队列
	 * */
	public final boolean writeWithTag(byte[] proto, String tag)
	{
		boolean success = false;
		
		if (proto != null)
		{
			DataChannel channel = dataChannel.get();
			if (channel != null && channel.base.isConnected()) 
			{
				// Enqueued before notifying, so the woken writer finds the task.
				pending.add(new WriteTask(proto, tag));
				
				synchronized (this) 
				{
					notifyAll();
				}
			
				success = true;
			}
		}
		
		return success;
	}
	
	@Override
	public final void run()
	{
		Logger.info("login", "ProtoWriter start");
		
		while (running.get())
		{
			DataChannel dataChannel = this.dataChannel.get();
			if (dataChannel == null || !dataChannel.base.isConnected())
			{
				// stop does nothing if already stopped, thanks to compare-and-set, so this exit
				// path is harmless after an external stop.
				stop();
				break;
			}
			
			WriteTask wt = pending.poll();
			if (wt != null)
			{
				if (wt.tag != null)
				{
					Logger.debug(this, "write proto %s", wt.tag);
				}

				if (wt.data != null)
				{
					byte[] data = wt.data;
					SocketBase socket = dataChannel.base.getSocket();
					boolean success = socket != null ? 
						socket.write(data) : false;
			
					if (!success)
					{
						Logger.warn("login", "fail to write to socket, data channel is broken");
						// A failed write reports the channel broken, and stop then drops every
						// queued task.
						dataChannel.handleBroken();
						stop();
						break;
					}
				}
			}
			
			if (pending.isEmpty())
			{
				try 
				{
					synchronized (this) 
					{
						// Re-checking under the lock avoids sleeping through a notify that came
						// between the isEmpty check and wait.
						if (pending.isEmpty() && running.get())
						{
							wait();	
						}
					}
				} 
				catch (InterruptedException e) 
				{
					//Ignore...
				}
			}
		}
		
		Logger.info("login", "ProtoWriter quit");
	}
	
	private static final class WriteTask
	{
		public byte[] data;
		public Object tag;
		
		public WriteTask(byte[] data, Object tag)
		{
			this.data = data;
			this.tag = tag;
		}
	}
}
