/*
 * Raises the music stream to its maximum for an alert and later sets it back, handing the earlier
 * level through the static savedVolume. saveAndMaxVolume must run before restoreVolume; otherwise
 * restore sets the stream to 0. Both calls show the system volume UI and play a sound.
 */
package com.yy.pomodoro.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * <pre>
 * desc: 音量相关的工具类，主要逻辑：专注结束后需要提醒用户，就需要最大化音量，提醒完毕就需要恢复用户在专注期间的音量。
 * </pre>
 */
public final class VolumeHelper {

    /**
     * A second save before restore records the already-raised maximum.
     */
    public static int savedVolume = 0;

    /**
     * 保存当前音量，然后提高到修改为最大音量。
     */
    public static void saveAndMaxVolume(Context context) {
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        savedVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * 恢复原来的音量
     */
    public static void restoreVolume(Context context) {
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

}
