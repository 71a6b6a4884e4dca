/*
 * Builds a query string one named parameter at a time. Each append method writes key=value only
 * when CommonUtils.isEmpty says the value is not empty, with appendSeparator putting '&' between
 * parameters. prepend adds text at the front without touching separators. Values are written as
 * given.
 */
package com.yy.update.http;

import com.yy.update.util.CommonUtils;

public final class ParamBuilder {
    private StringBuilder builder = new StringBuilder();
    /**
     * Turns true once any parameter is written, and a skipped empty value leaves it unchanged, so
     * no stray '&' appears.
     */
    private boolean hasParams = false;

    /**
     * Inserts at index 0 whatever is already present. For example, "pid=a&sv=1.0.0" followed by
     * prepend("base?") gives "base?pid=a&sv=1.0.0".
     */
    public final ParamBuilder prepend(String v) {
        builder.insert(0, v);
        return this;
    }

    /**
     * For example, appendProductId("a"), then appendType(""), then appendSourceVersion("1.0.0")
     * gives "pid=a&sv=1.0.0". The empty type is dropped before any separator is added.
     */
    public final ParamBuilder appendProductId(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("pid=" + v);
        }
        return this;
    }

    public final ParamBuilder appendType(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("t=" + v);
        }
        return this;
    }

    public final ParamBuilder appendSourceVersion(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("sv=" + v);
        }
        return this;
    }

    public final ParamBuilder appendFile(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("f=" + v);
        }
        return this;
    }

    public final ParamBuilder appendName(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("n=" + v);
        }
        return this;
    }

    public final ParamBuilder appendUid(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("uid=" + v);
        }
        return this;
    }

    public final ParamBuilder appendYid(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("yid=" + v);
        }
        return this;
    }

    public final ParamBuilder appendChannel(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("cn=" + v);
        }
        return this;
    }

    public final ParamBuilder appendMc(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("uinfo_mc=" + v);
        }
        return this;
    }

    public final ParamBuilder appendSp(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("uinfo_sp=" + v);
        }
        return this;
    }

    public final ParamBuilder appendNs(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("uinfo_ns=" + v);
        }
        return this;
    }

    public final ParamBuilder appendR(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("r=" + v);
        }
        return this;
    }

    public final ParamBuilder appendS(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("s=" + v);
        }
        return this;
    }

    public final ParamBuilder appendTv(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("tv=" + v);
        }
        return this;
    }

    public final ParamBuilder appendGuid(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("guid=" + v);
        }
        return this;
    }

    public final ParamBuilder appendScode(String v) {
        if (!CommonUtils.isEmpty(v)) {
            appendSeparator();
            builder.append("scode=" + v);
        }
        return this;
    }

    /**
     * Returns the current text, and the builder stays usable so later appends extend it.
     */
    public final String build() {
        return builder.toString();
    }

    /**
     * Called just before each pair is appended. It adds '&' only if something was already written,
     * then marks the builder as non-empty.
     */
    private void appendSeparator() {
        if (hasParams) {
            builder.append('&');
        }
        hasParams = true;
    }

}
