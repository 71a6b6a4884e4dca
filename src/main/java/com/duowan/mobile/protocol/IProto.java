/*
 * Contract for a protocol message whose getUri value identifies its kind, plus a shared
 * placeholder message whose URI is ProtoMode.Unknown.
 */
package com.duowan.mobile.protocol;

/**
 * 协议扩展接口
 *
 */
public interface IProto {
	/**
	 * 协议唯一标识
	 * 
	 * @return
	 */
	public Object getUri();

	/**
	 * 协议模式
	 * 
	 */
	public 	enum 	ProtoMode { 
		Unknown, 
		Async 
	}

	public static final IProto	UnknownProto	= new IProto() {
														@Override
														public final Object getUri() {
															return ProtoMode.Unknown;
														}
													};
}
