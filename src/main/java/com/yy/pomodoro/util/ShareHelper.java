package com.yy.pomodoro.util;

import com.yy.android.sharesdk.a.ShareInfo;

public final class ShareHelper {

    /** A copy of a share payload, so one share slot can be changed without changing the others. */
    public static ShareInfo copy(ShareInfo info) {
        ShareInfo copy = new ShareInfo(info.type, info.shareTitle, info.description, info.url);
        copy.thumbnail = info.thumbnail;
        copy.displayMode = info.displayMode;
        copy.targetUrl = info.targetUrl;
        copy.shareId = info.shareId;
        copy.compressFormat = info.compressFormat;
        copy.shareKind = info.shareKind;
        return copy;
    }
}
