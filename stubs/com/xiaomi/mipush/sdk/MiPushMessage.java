/*
 * Stand-in: a message delivered by the Xiaomi push SDK (not served by any registry): id, title, content and whether
 * it was shown as a notification. PushMessageReceiver builds it from the delivering intent.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String messageId;
    private final String title;
    private final String content;
    private final boolean notified;

    MiPushMessage(String messageId, String title, String content, boolean notified) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
        this.notified = notified;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isNotified() {
        return notified;
    }
}
