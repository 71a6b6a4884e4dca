/*
 * Receives protocol messages; ProtoDispatcher calls onProto on each listener's own executor.
 */
package com.duowan.mobile.protocol;

/**
 * 协议解析监听器
 * 
 */
public interface ProtoListener {
	void onProto(final IProto proto);
}
