package com.yy.androidlib.util.stats;

import com.yy.androidlib.report.HiidoReporter;

/** Holds the reporter that statistics events go to. */
public final class StatsAgent {

    private static volatile HiidoReporter reporter;

    private StatsAgent() {
    }

    public static void setReporter(HiidoReporter r) {
        reporter = r;
    }

    public static HiidoReporter getReporter() {
        return reporter;
    }
}
