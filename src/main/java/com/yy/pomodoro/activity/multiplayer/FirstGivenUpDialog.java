package com.yy.pomodoro.activity.multiplayer;

import com.yy.pomodoro.activity.global.GlobalDialog;

/**
 * Dialog shown when first giving up.
 */
public class FirstGivenUpDialog extends GlobalDialog {
}
