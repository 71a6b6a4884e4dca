/*
 * Adds a QZone open id kept in its own field, separate from the one getOpenId returns.
 */
package com.yy.android.sharesdk.qzone;

/**
 * 腾讯的TokenInfo实现
 */
public final class QZoneTokenInfo extends QTokenInfo {

    private String openId;

    /**
     * @param openId QQ空间的OpenId
     */
    public final void setQZoneOpenId(String openId) {
        this.openId = openId;
    }
}
