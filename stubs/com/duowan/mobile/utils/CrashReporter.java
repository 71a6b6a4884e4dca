package com.duowan.mobile.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands for the SDK's crash report upload (the maker's crash statistics service, which can't be
 * had here). A report is taken as the SDK hands it over and kept in a list a test can read;
 * nothing is sent.
 */
public final class CrashReporter {

    public enum CrashReportType {
        crash
    }

    public static final class Report {
        public final CrashReportType type;
        public final String packageName;
        public final String report;
        public final int uid;

        Report(CrashReportType type, String packageName, String report, int uid) {
            this.type = type;
            this.packageName = packageName;
            this.report = report;
            this.uid = uid;
        }
    }

    private static final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());

    public static List<Report> getReports() {
        return reports;
    }

    public void report(CrashReportType type, String packageName, String report, int uid) {
        reports.add(new Report(type, packageName, report, uid));
    }
}
