/*
 * Carries the data of one update request through query, download and install. This is a frozen
 * copy of the configuration plus public fields for server results, byte counts, the local apk path
 * and the target version.
 */
package com.yy.update;

import java.util.List;

/**
 * 一次更新请求过程信息
 */
public final class UpdateInfo {
    /**
     * Taken when the task is created, so a later init with another config does not change a
     * request already under way.
     */
    public ConfigSnapshot config;

    public String description;
    public String apkHash;
    public String apkUrl;
    public String ruleId;
    public String forceLevel;

    public List<String> urls;
    public String md5;
    /**
     * total file size of apk
     */
    public long fileSize = 0;
    /**
     * downloaded file bytes
     */
    public long downloadedBytes = 0;

    public String apkPath;
    public String targetVersion;

    public static final class ConfigSnapshot {
        public final String productId;
        public final String sourceVersion;
        public final String secret;
        public final String appId;
        public final String downloadDir;
        public final String uniqueId;
        public final String channel;
        /** signing key of the query (the config's secret) */
        public final String key;
        /** machine code sent with the query (the config's unique id) */
        public final String mc;
        
        /**
         * Copies the config fields one by one with no checks or defaults, so a value left unset in
         * the config, such as appId, arrives here as null.
         */
        public ConfigSnapshot(UpdateConfig config) {
            this.productId = config.productId;
            this.sourceVersion = config.sourceVersion;
            this.secret = config.secret;
            this.appId = config.appId;
            this.downloadDir = config.downloadDir;
            this.uniqueId = config.uniqueId;
            this.channel = config.channel;
            this.key = config.secret;
            this.mc = config.uniqueId;
        }
    }
}
