/*
 * Wraps the query response text, read back through getContent.
 */
package com.yy.update.callback.result;

public final class QueryResult {

    private String content;

    public QueryResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
