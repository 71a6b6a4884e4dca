package com.melvirex.duowan.mobile.a;

/**
 * Result of an upload task; failed (Fail_Unknown) until the task sets a state.
 */
public class TaskResult {
   public static enum ResultState {
      Success, Fail_Server, Fail_Unknown
   }

   public ResultState state = ResultState.Fail_Unknown;
   public int statusCode;
}
