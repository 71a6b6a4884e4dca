/*
 * Reports whether a suggestion was submitted, and whether fetching replies succeeded, along with
 * the UserReplyData list.
 */
package com.yy.pomodoro.appmodel.callback;

import com.yy.pomodoro.appmodel.jsonresult.UserReplyData;

import java.util.List;

/**
 * 建议回调
 */
public interface SuggestionCallbacks {
    
    /**
     * 建议回调
     */
    public interface SuggestionListener {
        void onSuggestionCallback(boolean isSuccess);
        
        void onGetSuggestionCallback(boolean isSuccess, List<UserReplyData> data);
    }
    
}
