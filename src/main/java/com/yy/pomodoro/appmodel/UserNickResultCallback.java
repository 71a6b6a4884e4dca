/*
 * Handles the getUserNickV2 reply requested by LoginManager.onLoginSucceeded. A non-empty server
 * nickname is cut to 8 characters, stored and persisted with the captured flag; otherwise the
 * local nickname, if any, is registered through changeNickname. NickQueryCallback observers are
 * told only when the reply itself succeeded.
 */
package com.yy.pomodoro.appmodel;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.Data;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.appmodel.jsonresult.UserNickData;

final class UserNickResultCallback implements ApiRequester.ResultCallback<UserNickData> {
  final LoginManager manager;

  final boolean saveState;

  UserNickResultCallback(LoginManager manager, boolean saveState) {
    this.manager = manager;
    this.saveState = saveState;
  }

  @Override
  public void onResult(Result<UserNickData> result) {
    if (result.isSuccess()) {
      LogUtil.debug(manager, result.getData().nick);
      int code = result.getData().getCode();
      String nick = result.getData().nick;
      if (code == Data.CODE_SUCCESS && nick != null && nick.length() > 0) {
        nick = (nick.length() > 8 ? nick.substring(0, 8) : nick);
        manager.store.setNickname(nick);
        AppModel.INSTANCE.getLoginManager().saveLoginState(saveState);
      } else {
        // no nickname on the server: register the locally stored one
        nick = manager.store.getNickname();
        if (nick != null && nick.length() > 0) {
          manager.changeNickname(nick, saveState);
        }
      }
      // The nick passed on is the trimmed server nickname, or the local one when the server had
      // none or returned another code.
      NotificationCenter.INSTANCE.getObserver(AppCallbacks.NickQueryCallback.class).onQueryNickResult(code == Data.CODE_SUCCESS, nick);
    }
  }
}
