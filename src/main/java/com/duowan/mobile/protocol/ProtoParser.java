package com.duowan.mobile.protocol;

/**
 * 协议解析器
 *
 */
public interface ProtoParser {
    /**
     * 子类来实现特定协议的解析
     * 
     * @param buffer
     */
    public IProto parseProto(final byte[] buffer);
}
