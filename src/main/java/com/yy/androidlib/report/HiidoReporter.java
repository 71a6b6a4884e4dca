/*
 * Sends one ReportEvent to the statistics library. The static report copies each event field into
 * a StatisticsContent under a short key and reports it under the event's act. An instance only
 * stores the act it was given and a fixed busiType. channelType and version are set nowhere here,
 * so they read 0 and null.
 */
package com.yy.androidlib.report;

import android.util.Log;

import com.yy.statistics.core.StatisticsContent;
import com.yy.statistics.core.StatisticsReporter;

public final class HiidoReporter {
    private String busiType;
    private int channelType;
    private final String act;
    private static String TAG = "HiidoProfiling";
    private String version;

    public HiidoReporter(final String act) {
        this.busiType = "webturnover";
        this.act = act;
    }

    public static void report(final ReportEvent reportEvent) {
        // A null event is logged and dropped, so nothing is reported.
        if (reportEvent == null) {
            Log.w(TAG, "report interface wasting time error causing by arguments is null");
            return;
        }
        final String act = reportEvent.getAct();
        final StatisticsContent content = new StatisticsContent();
        content.put("act", reportEvent.getAct());
        content.put("time", reportEvent.getTime());
        content.put("uid", reportEvent.getUid());
        content.put("appid", reportEvent.getAppId());
        content.put("use_time", reportEvent.getUseTime());
        content.put("ver", reportEvent.getVersion());
        content.put("busitype", reportEvent.getBusiType());
        content.put("channeltype", reportEvent.getChannelType());
        content.put("status", reportEvent.getStatus());
        content.put("busi", reportEvent.getBusi());
        // plat is sent as the Platform ordinal, for example 2 for Android.
        content.put("plat", reportEvent.getPlatform());
        // The returned instance is discarded; the report itself goes through the static call
        // below.
        StatisticsReporter.getInstance();
        StatisticsReporter.report(act, content);
    }

    public final String getBusiType() {
        return this.busiType;
    }

    public final String getAct() {
        return this.act;
    }

    public final int getChannelType() {
        return this.channelType;
    }

    public final String getVersion() {
        return this.version;
    }
}
