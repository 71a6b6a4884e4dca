/*
 * Stand-in for the WeChat open SDK (obfuscated names as the share code calls them), which no registry serves.
 * A message to share: its media object, title, description and thumbnail bytes.
 */
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {

    /** what a message carries: text, image or web page */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;

    public String title;

    public String description;

    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
