/*
 * Holds a labelled download's total and received byte counts plus an arbitrary payload, and turns
 * the counts into a whole percentage. clone and copy both make a field-by-field copy that shares
 * the payload reference.
 */
package com.duowan.mobile.http;

public final class HttpProgress implements Cloneable {

    public String label;

    public long totalBytes;

    public long downloadedBytes;

    @Override
    public Object clone() {
        return copy();
    }

    public int getProgress() {
        // A negative received count or a total of zero or less gives 0, which also avoids dividing
        // by zero.
        if (downloadedBytes < 0 || totalBytes <= 0) {
            return 0;
        } else {
            // The float division truncates: 1500 of 4000 gives 0.375 × 100 = 37.5, which becomes
            // 37. A received count above the total gives more than 100.
            return (int) (downloadedBytes / (float) totalBytes * 100);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("HttpProgress: ").append(label);
        sb.append(String.format(", [total = %d, ", totalBytes));
        sb.append(String.format(", downloadBytes = %d, ", downloadedBytes));
        sb.append(String.format(", progress = %d]", getProgress()));

        return sb.toString();
    }

    public HttpProgress copy() {
        final HttpProgress instance = new HttpProgress();
        instance.payload = payload;
        instance.label = label;
        instance.totalBytes = totalBytes;
        instance.downloadedBytes = downloadedBytes;

        return instance;
    }

    public Object payload;
}
