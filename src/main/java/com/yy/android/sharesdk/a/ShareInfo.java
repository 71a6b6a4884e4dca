package com.yy.android.sharesdk.a;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * share content
 */
public final class ShareInfo {

    /**
     * sns type.
     */
    public int type;

    /**
     * share title
     */
    public String shareTitle;

    /**
     * share description.
     */
    public String description;

    /**
     * thumbnail
     */
    public Bitmap thumbnail;

    /**
     * url
     */
    public String url;

    /**
     * display mode, default 1
     */
    public int displayMode;

    /**
     * target url
     */
    public String targetUrl;

    /**
     * share id
     */
    public String shareId;

    /**
     * bitmap compress format. default is png
     */
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    /**
     * share kind: 0 text, 1 local image, 2 image url, 3 web page; default 0
     */
    public int shareKind = 0;

    public ShareInfo(int type, String shareTitle, String description, String url) {
        this.type = type;
        this.shareTitle = shareTitle;
        this.description = description;
        this.url = url;

        // The constructor always sets display mode 1, matching the documented default.
        displayMode = 1;

    }

    public final String getDescription() {
        // Never returns null; a missing description comes back as an empty string.
        return (description != null) ? description : "";
    }

    public final String getShareId() {
        // A null or empty shareId falls back to the current time in milliseconds, so two calls can
        // give different ids.
        return TextUtils.isEmpty(shareId) ? String.valueOf(System.currentTimeMillis()) : shareId;
    }

}
