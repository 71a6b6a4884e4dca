/*
 * Collects the fields of one update-step report through a chained Builder and, on send, writes
 * them as a single info line to the update log. Each Builder setter stores one value and returns
 * the builder. build wraps that builder itself rather than a copy, so later setter calls on the
 * same builder still change the report. send prefers each field that was set explicitly and falls
 * back to the matching UpdateInfo value when an info was given.
 */
package com.yy.update.download;

import android.content.Context;

import com.yy.update.UpdateInfo;
import com.yy.update.log.AppLog;

/**
 * One report of an update step (type 1 success, 0 failure, with a step code). The report server is
 * not known, so send() writes the report to the update log.
 */
final class ReportEvent {

    /**
     * Every value is read from this builder at the moment send runs.
     */
    private final Builder builder;

    private ReportEvent(Builder builder) {
        this.builder = builder;
    }

    public void send() {
        UpdateInfo info = builder.info;
        // Each optional field falls back to info. For example, with ruleId unset and info.ruleId
        // r7 it logs ruleId=r7, and with neither set it logs null. appId and appName have no
        // fallback, and type and code log 0 when never set.
        AppLog.logInfo("[Report] type=%d, code=%d, appId=%s, appName=%s, ruleId=%s, sourceVer=%s, "
                        + "targetVer=%s, forceLevel=%s, apkUrl=%s, apkHash=%s",
                builder.type, builder.code, builder.appId, builder.appName,
                builder.ruleId != null ? builder.ruleId : (info != null ? info.ruleId : null),
                builder.sourceVer != null ? builder.sourceVer : (info != null ? info.config.sourceVersion : null),
                builder.targetVer != null ? builder.targetVer : (info != null ? info.targetVersion : null),
                builder.forceLevel != null ? builder.forceLevel : (info != null ? info.forceLevel : null),
                builder.apkUrl != null ? builder.apkUrl : (info != null ? info.apkUrl : null),
                builder.apkHash != null ? builder.apkHash : (info != null ? info.apkHash : null));
    }

    static final class Builder {
        private Context context;
        private int type;
        private int code;
        private UpdateInfo info;
        private String appId;
        private String appName;
        private String ruleId;
        private String sourceVer;
        private String targetVer;
        private String forceLevel;
        private String apkUrl;
        private String apkHash;

        Builder context(Context context) {
            this.context = context;
            return this;
        }

        Builder type(int type) {
            this.type = type;
            return this;
        }

        Builder code(int code) {
            this.code = code;
            return this;
        }

        Builder info(UpdateInfo info) {
            this.info = info;
            return this;
        }

        Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        Builder ruleId(String ruleId) {
            this.ruleId = ruleId;
            return this;
        }

        Builder sourceVer(String sourceVer) {
            this.sourceVer = sourceVer;
            return this;
        }

        Builder targetVer(String targetVer) {
            this.targetVer = targetVer;
            return this;
        }

        Builder forceLevel(String forceLevel) {
            this.forceLevel = forceLevel;
            return this;
        }

        Builder apkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
            return this;
        }

        Builder apkHash(String apkHash) {
            this.apkHash = apkHash;
            return this;
        }

        ReportEvent build() {
            return new ReportEvent(this);
        }
    }
}
