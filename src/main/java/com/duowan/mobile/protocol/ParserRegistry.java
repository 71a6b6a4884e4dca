/*
 * Holds the protocol parsers in a copy-on-write set, so registration, clearing and iteration can
 * run from different threads. Null parsers are ignored, an equal parser is stored only once, and
 * getParsers hands out the live set itself.
 */
package com.duowan.mobile.protocol;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 消息解析模型注册表
 *
 */
public final class ParserRegistry {
    private CopyOnWriteArraySet<ProtoParser> parsers = new CopyOnWriteArraySet<ProtoParser>();

    /**
     * 清空消息解析模型
     */
    public final void clear() {
        parsers.clear();
    }

    /**
     * 注册消息解析模型
     * 
     * @param model
     *            消息解析模型
     */
    public final void register(ProtoParser model) {
        if (model != null) {
            parsers.add(model);
        }
    }

    /**
     * 获取消息解析模型列表
     * 
     * @return
     */
    public final Set<ProtoParser> getParsers() {
        return parsers;
    }
}
