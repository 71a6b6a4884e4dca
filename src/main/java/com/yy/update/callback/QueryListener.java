/*
 * Reports a query outcome with one of the status constants below and the result.
 */
package com.yy.update.callback;

import com.yy.update.callback.result.QueryResult;

public interface QueryListener {
    int UPDATE_AVAILABLE = 200;
    int UPDATE_NOT_AVAILABLE = 204;
    
    int PARSE_UPDATE_JSON_ERROR = 101;
    
    void onQueryResult(int status, QueryResult result);
}
