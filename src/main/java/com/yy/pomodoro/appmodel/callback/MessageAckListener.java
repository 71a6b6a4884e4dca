package com.yy.pomodoro.appmodel.callback;

/**
 * 消息Ack回调
 */
public interface MessageAckListener {

    /**
     * 系统消息ack回调
     * @param sysmsgId 系统消息id
     * @param rlt 结果
     */
    void onSysMsgAck(long sysmsgId, String rlt);

    /**
     * 多人植物消息ack回调
     * @param id 消息id
     * @param rlt 结果
     */
    void onMultiPlantMsgAck(long id, String rlt);
}
