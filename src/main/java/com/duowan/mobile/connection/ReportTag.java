/*
 * Empty marker type; open uses an instance of it only as a logging tag.
 */
package com.duowan.mobile.connection;

public final class ReportTag {
}
