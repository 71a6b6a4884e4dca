package com.yy.pomodoro.appmodel.callback;

import com.yy.android.sharesdk.a.ShareInfo;

/**
 * 分享方式回调
 */
public interface ShareTypeListener {
    /**
     * 分享方式回调
     * 
     * @param content 分享内容
     * @param shareType 分享方式
     */
    void onShareTypeSelect(ShareInfo content, String shareType);
}
