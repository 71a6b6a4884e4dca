/*
 * Declares the listeners for a multi-player room: creating, joining, leaving and ending it, and
 * updates about its players. Failures carry a MultiPlayerResult or a result message.
 */
package com.yy.pomodoro.appmodel.callback;

import com.yy.pomodoro.appmodel.MultiPlayerManager.MultiPlayerResult;

public interface TeamCallbacks {
    interface CreateCallback {
        void onCreateSuccess(String roomId);
        
        void onCreatedFailure(MultiPlayerResult playerResult, String roomId);
    }
    
    interface JoinCallback {
        void onJoinSuccess(boolean isHost, int enterCount);
        
        /**
         * Passes the requested roomId alongside enteredRoomId, so a listener can compare the two.
         */
        void onJoinFailure(MultiPlayerResult playerResult, String roomId, String enteredRoomId);
    }
    
    interface LeaveCallback {
        void onLeaveSuccess();
        
        void onLeaveFailure(String resultMsg);
    }
    
    interface PlayerCallback {
        void onPlayerGivenUp(boolean first, String nick, String roomId);
        
        void onUpdate();
    }
    
    interface EndCallback {
        void onEndSuccess();
        
        void onEndFailure(String resultMsg);
    }
}
