/*
 * Remembers whether the multi-player notice still has to be shown, backed by a stored preference
 * read once in init.
 */
package com.yy.pomodoro.appmodel;

import android.app.Application;
import android.os.Handler;

public final class MultiPlayerNotice extends AppModule {

  private Boolean needsNotice;

  @Override
  public void init(Application context, Handler handler) {
    super.init(context, handler);

    needsNotice = PreferenceStore.getValue(getContext(),
        PreferenceStore.CommonPreferenceKey.NEED_SHOW_MULTI_PLAYER_NOTICE, Boolean.class);
  }

  public boolean isNoticeNeeded() {
    // A preference never written counts as needed, so the notice shows until markNoticeShown
    // stores false.
    return needsNotice == null ? true : needsNotice;
  }

  public void markNoticeShown() {
    if (isNoticeNeeded()) {
      needsNotice = false;
      PreferenceStore.putValue(getContext(),
          PreferenceStore.CommonPreferenceKey.NEED_SHOW_MULTI_PLAYER_NOTICE, false);
    }
  }
}
