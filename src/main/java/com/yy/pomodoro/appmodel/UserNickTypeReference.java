/*
 * Jackson type token that lets the nickname request decode its reply as Result<UserNickData>; it
 * keeps the LoginManager it was given.
 */
package com.yy.pomodoro.appmodel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.appmodel.jsonresult.UserNickData;

class UserNickTypeReference extends TypeReference<Result<UserNickData>> {

  final LoginManager manager;

  UserNickTypeReference(LoginManager manager) {
    this.manager = manager;
  }

}
