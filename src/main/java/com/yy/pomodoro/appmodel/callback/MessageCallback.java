package com.yy.pomodoro.appmodel.callback;

/**
 * Push listener. Both kinds of message carry a numeric id with the text.
 */
public interface MessageCallback {

    /**
     * 多人植物推送回调
     */
    public abstract void onMultiPlantMsgAck(long id, String msg);

    /**
     * 系统消息推送回调
     *
     * @param id 系统推送id
     * @param msg 消息内容
     */
    public abstract void onSysMsgAck(long id, String msg);
}
