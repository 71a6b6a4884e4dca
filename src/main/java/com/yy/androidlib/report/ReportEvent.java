/*
 * Carries the fields of one report. The private constructor sets the defaults: act "webturnover",
 * channel type 3, status 1, platform Android and use time 0. The public constructor stamps the
 * current time. uid and appId have no value until set, and uid has no setter here, so it reads 0.
 */
package com.yy.androidlib.report;

public final class ReportEvent {
    private String busi;
    private long time;
    private long uid;
    private String version;
    private String act;
    private long useTime;
    private String busiType;
    private int channelType;
    private int status;
    private int appId;
    private Platform platform;

    private ReportEvent(final long time, final String busi, final String busiType) {
        this.act = "webturnover";
        this.channelType = 3;
        this.status = 1;
        this.platform = Platform.Android;
        this.time = time;
        this.busi = busi;
        this.busiType = busiType;
        this.useTime = 0L;
        this.status = 1;
    }

    /**
     * time is stamped with the current wall-clock milliseconds.
     */
    public ReportEvent(final String busi, final String busiType) {
        this(System.currentTimeMillis(), busi, busiType);
    }

    public final String getAct() {
        return this.act;
    }

    public final void setAct(final String act) {
        // A null or empty act is ignored, so the previous act, by default "webturnover", is kept.
        if (act != null && !"".equals(act)) {
            this.act = act;
        }
    }

    public final void setTime(final long time) {
        this.time = time;
    }

    public final long getTime() {
        return this.time;
    }

    public final long getUid() {
        return this.uid;
    }

    public final void setVersion(final String version) {
        this.version = version;
    }

    public final String getVersion() {
        return this.version;
    }

    public final String getBusiType() {
        return this.busiType;
    }

    /**
     * Puts the channel type back to its constructor default of 3.
     */
    public final void resetChannelType() {
        this.channelType = 3;
    }

    public final int getChannelType() {
        return this.channelType;
    }

    public final String getBusi() {
        return this.busi;
    }

    public final void setUseTime(final long useTime) {
        this.useTime = useTime;
    }

    public final long getUseTime() {
        return this.useTime;
    }

    /**
     * The ordinal depends on declaration order: PC 0, WEB 1, Android 2, IOS 3. Reordering Platform
     * changes the number that is sent.
     */
    public final int getPlatform() {
        return this.platform.ordinal();
    }

    public final void setStatus(final int status) {
        this.status = status;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setAppId(final int appId) {
        this.appId = appId;
    }

    public final int getAppId() {
        return this.appId;
    }

    /**
     * Each constant holds a numeric code in a public mutable field: SUCCESS 0, ERROR 500, UNKNOW
     * 1.
     */
    public enum ResultCode {
        SUCCESS(0),
        ERROR(500),
        UNKNOW(1);

        public int code;

        ResultCode(final int code) {
            this.code = code;
        }
    }

    public enum Platform {
        PC,
        WEB,
        Android,
        IOS
    }
}
