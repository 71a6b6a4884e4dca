package com.yy.pomodoro.appmodel.callback;

import com.yy.pomodoro.appmodel.MultiPlayerManager.MultiPlayerResult;

/**
 * Listeners for team rooms. Create and join failures pass a MultiPlayerResult with the server
 * message, and a join failure also names the room.
 */
public interface TeamCallbacks {
    interface CreateCallback {
        void onCreateSuccess(String roomId);
        
        void onCreatedFailure(MultiPlayerResult playerResult, String resultMsg);
    }
    
    interface JoinCallback {
        void onJoinSuccess(boolean matching, int count);
        
        void onJoinFailure(MultiPlayerResult playerResult, String roomId, String resultMsg);
    }
    
    interface LeaveCallback {
        void onLeaveSuccess();
        
        void onLeaveFailure(String resultMsg);
    }
    
    interface PlayerCallback {
        void onPlayerGivenUp(boolean success, String userId, String userName);
        
        void onUpdate();
    }
    
    interface EndCallback {
        void onEndSuccess();
        
        void onEndFailure(String resultMsg);
    }
}
