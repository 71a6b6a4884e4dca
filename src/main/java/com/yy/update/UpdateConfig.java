/*
 * Holds the fixed settings of the update client and produces them through a builder that fills in
 * defaults and checks inputs. The Builder collects values, and build() resolves each missing one
 * in a fixed order before copying everything into package-private final fields. To do this it
 * reads external storage paths, stored preferences and app metadata through CommonUtils.
 * UpdateManager and UpdateInfo.ConfigSnapshot read those fields directly. build() needs a Context
 * that can reach preferences, because a missing unique id is loaded or created and saved there.
 */
package com.yy.update;

import android.content.Context;
import android.os.Environment;

import com.yy.update.log.LogPrinter;
import com.yy.update.util.CommonUtils;
import com.yy.update.util.PrefStore;

import java.io.File;
import java.util.UUID;

/**
 * 更新配置
 * 
 */
public final class UpdateConfig {

    final Context context;

    final String productId;
    final String sourceVersion;
    final String secret;
    final String appId;
    final String uniqueId;

    final String updateDir; // /sdcard/YYUpdate/
    final String downloadDir;

    final String channel;

    final String serverUrl;
    final boolean useTestServer;

    final LogPrinter logPrinter;

    /**
     * The constructor is private, so Builder.build() is the only way in, and its defaults and
     * checks always run before these copies are made.
     */
    private UpdateConfig(Builder builder) {
        this.context = builder.context;

        this.productId = builder.productId;
        this.sourceVersion = builder.sourceVersion;
        this.secret = builder.secret;
        this.appId = builder.appId;
        this.uniqueId = builder.uniqueId;

        this.updateDir = builder.updateDir;
        this.downloadDir = builder.downloadDir;

        this.channel = builder.channel;

        this.serverUrl = builder.serverUrl;
        this.useTestServer = builder.useTestServer;

        this.logPrinter = builder.logPrinter;
    }

    /**
     * Only context, product id, download dir and log printer have setters here. The other fields
     * keep their initial values until build() supplies defaults for those it handles.
     */
    public static final class Builder {

        private Context context;

        private String productId;
        private String sourceVersion;
        private String secret;
        private String appId;
        private String uniqueId;

        private String updateDir; // /sdcard/YYUpdate/
        private String downloadDir;

        private String channel;

        private String serverUrl;
        private boolean useTestServer = false;

        private LogPrinter logPrinter;

        /**
         * build() uses this context to read and store the unique id and to look up the version
         * name and channel, so it must be usable whenever those values are missing.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public
        Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public
        Builder setDownloadDir(String dir) {
            this.downloadDir = dir;
            return this;
        }

        public
        Builder setLogPrinter(LogPrinter logPrinter) {
            this.logPrinter = logPrinter;
            return this;
        }

        /**
         * Resolves defaults in order and can throw. It throws IllegalArgumentException when
         * productId is null or the version is not three dot-separated parts. It throws
         * IllegalStateException when no version can be read from the app. Resolved values are
         * written back into the builder, so a second build() reuses them.
         */
        public UpdateConfig build() {

            // productId
            if (productId == null) {
                throw new IllegalArgumentException("ProductId and SourceVersion must be initialized");
            }

            // A missing secret falls back to a built-in default key.
            if (secret == null) {
                // 默认密匙
                secret = "YOUR_DEFAULT_SECRET";
            }

            // updateDir
            if (logPrinter == null) { // 如果用户没有设置日志
                // updateDir gets a value here only when no LogPrinter was given. With logPrinter
                // set, it keeps whatever the builder holds.
                if (updateDir == null) {
                    // The default is the external storage root plus a YYUpdate folder, already
                    // ending in a separator.
                    updateDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "YYUpdate" + File.separator;
                } else {
                    // ensure updateDir is end of separator, easy to used later
                    if (!updateDir.endsWith(File.separator)) {
                        updateDir += File.separator;
                    }
                }
            }
            // downloadDir
            if (downloadDir == null) {
                // Same default as updateDir, so downloads land in the YYUpdate folder unless a
                // directory was set.
                downloadDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "YYUpdate" + File.separator;
            } else {
                // ensure downloadDir is end of separator, easy to used later
                if (!downloadDir.endsWith(File.separator)) {
                    downloadDir += File.separator;
                }
            }

            // serverUrl
            if (useTestServer && serverUrl == null) {
                // The test address is filled in only when the test flag is on and no URL was
                // given. Otherwise serverUrl stays as set, possibly null.
                serverUrl = "http://203.0.113.10:8098";
            }

            // uniqueId
            if (uniqueId == null) {
                // The id is kept in preferences under pref_unique_id, so later builds read back
                // the saved id instead of generating a new one.
                PrefStore pref = new PrefStore(context);
                uniqueId = pref.getString("pref_unique_id");
                if (uniqueId == null) {
                    // generate uniqueId
                    uniqueId = UUID.randomUUID().toString();
                    // Saved at once, so the next build or app launch finds the same id.
                    pref.edit().putString("pref_unique_id", uniqueId).commit();
                }
            }

            // sourceVersion
            if (sourceVersion == null) {
                // Falls back to the app's version name as read by CommonUtils, and a null result
                // aborts the build.
                sourceVersion = CommonUtils.getVersionName(context);

                if (sourceVersion == null) {
                    // generated failed
                    throw new IllegalStateException("source version default set is null, try set manually");
                }
            }

            // channel
            if (channel == null) {
                // The channel is read from the app when not provided, and a null result is not
                // rejected here.
                channel = CommonUtils.getChannel(context);
            }

            // check sourceVersion is valid
            String[] splits = sourceVersion.split("\\.");
            // The version must split on literal dots into exactly three non-empty parts. "1.2.3"
            // passes. "1.2" gives two parts and "1..3" has an empty middle part, so both throw.
            // String.split drops trailing empty strings, so "1.2." also yields two parts and
            // fails.
            if (!(splits.length == 3
                    && !CommonUtils.isEmpty(splits[0])
                    && !CommonUtils.isEmpty(splits[1])
                    && !CommonUtils.isEmpty(splits[2])
                    )) {
                throw new IllegalArgumentException("sourceVersion is invalid, must match x.x.x");
            }

            return new UpdateConfig(this);
        }
    }
}
