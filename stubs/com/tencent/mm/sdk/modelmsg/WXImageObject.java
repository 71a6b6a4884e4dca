/*
 * Stand-in for the WeChat open SDK (obfuscated names as the share code calls them), which no registry serves.
 * An image carried by a message: a local file or a URL.
 */
package com.tencent.mm.sdk.modelmsg;

public final class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;

    public String imageUrl;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
