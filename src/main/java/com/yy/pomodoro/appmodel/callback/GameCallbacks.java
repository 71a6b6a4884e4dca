/*
 * Declares one listener for each step of a multiplayer room: create, join, end, leave and player
 * updates. Create and join failures carry a MultiPlayerResult plus a message, and join failure
 * also names the room. End and leave failures carry only a reason string.
 */
package com.yy.pomodoro.appmodel.callback;

import com.yy.pomodoro.appmodel.MultiPlayerManager.MultiPlayerResult;

/**
 * 游戏回调
 */
public interface GameCallbacks {

    //创建房间监听器
    public interface CreateListener {
        void onCreateSuccess(String roomId);
        
        void onCreatedFailure(MultiPlayerResult error, String errorMessage);
    }
    
    //加入房间监听器
    public interface JoinListener {
        void onJoinSuccess(boolean isFirstJoin, int position);
        
        void onJoinFailure(MultiPlayerResult error, String roomId, String errorMessage);
    }
    
    //结束玩游戏监听器
    public interface EndListener {
        void onEndSuccess();
        
        void onEndFailure(String reason);
    }
    
    //离开房间
    public interface LeaveListener {
        void onLeaveSuccess();
        
        void onLeaveFailure(String reason);
    }
    
    //玩家状态
    public interface PlayerListener {
        void onUpdate();
        
        /**
         * isMe separates the local user giving up from another player, who is identified by nick
         * and yy.
         */
        void onPlayerGivenUp(boolean isMe, String nick, String yy);
    }
}
