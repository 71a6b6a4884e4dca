package com.yy.pomodoro.util;

import com.yy.android.sharesdk.a.ShareInfo;

public final class ShareHelper {

    /** A copy of a share payload, so one share slot can be changed without changing the others. */
    public static ShareInfo copy(ShareInfo info) {
        ShareInfo copy = new ShareInfo(info.type, info.appId, info.description, info.url);
        copy.thumbnail = info.thumbnail;
        copy.displayMode = info.displayMode;
        copy.title = info.title;
        copy.shareId = info.shareId;
        copy.compressFormat = info.compressFormat;
        copy.quality = info.quality;
        return copy;
    }
}
