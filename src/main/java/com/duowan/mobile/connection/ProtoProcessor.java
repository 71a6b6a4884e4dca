/*
 * Template for per-message processing: handleProto runs preHandle, runs handle only when that
 * returns Continue, then asks onHandled whether to break the channel.
 */
package com.duowan.mobile.connection;

import com.duowan.mobile.protocol.IProto;
import com.duowan.mobile.utils.Logger;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ProtoProcessor
{
	public enum HandleResult 
	{
		/** 继续后续流程 */
		Continue,
		
		/** 跳出，当前消息不需要后续处理 */
		Skip,
		
		/** 关闭连接 */
		Break
	};
	
	/**
	 * Channel notified on Break; while it is null, Break only logs.
	 */
	private final AtomicReference<DataChannel> listener = 
		new AtomicReference<DataChannel>();
	
	/** 设置链接handler */
	public final void setListener(DataChannel listener)
	{
		this.listener.set(listener);
	}
	
	/** 处理数据 */
	public final void handleProto(long clientId, IProto proto)
	{
		Logger.debug(this, "ProtoProcessor.handleProto, %d, proto.uri = %s", clientId, proto.getUri());
		
		if (preHandle(proto) == HandleResult.Continue)
		{
			handle(proto);
		}
		
		// onHandled runs even when preHandle returned Skip or Break; only a Break from onHandled,
		// not from preHandle, closes the channel.
		if (onHandled() == HandleResult.Break)
		{
			Logger.debug("login", "Processor.onProtoHandled ask to break data channel");
			DataChannel listener = this.listener.get();
			if (listener != null)
			{
				listener.handleBroken();
			}
		}
	}
	
	/** 预处理数据 */
	protected abstract HandleResult preHandle(IProto proto);
	
	/** 处理数据 */
	protected abstract void handle(IProto proto);
	
	/** 后续处理 */
	protected abstract HandleResult onHandled();
}
