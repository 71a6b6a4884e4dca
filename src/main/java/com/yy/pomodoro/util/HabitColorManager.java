/*
 * Hands out habit colors in turn from a string-array resource, remembering the last used position
 * per user in PreferenceStore. The enum constant registers itself with NotificationCenter when
 * created and reloads that position on login success. getNextColor only peeks at the following
 * color; advanceColor moves to it and stores it.
 */
package com.yy.pomodoro.util;

import android.graphics.Color;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.androidlib.util.notification.NotificationCenter;

/**
 * 习惯颜色管理类
 */
public enum HabitColorManager implements LoginCallbacks.LoginListener{

    INSTANCE;

    private String [] themeColors;
    private Integer colorIndex = -1;

    HabitColorManager(){
        NotificationCenter.INSTANCE.addObserver(this);
        loadColorIndex();
    }

    public final String[] getThemeColors(){
        if(themeColors == null) {
            themeColors = AppModel.INSTANCE.getContext().getResources().getStringArray(R.array.habit_theme_color);
        }
        return themeColors;
    }

    private void loadColorIndex(){
        colorIndex = PreferenceStore.getValue(
                AppModel.INSTANCE.getContext(),
                AppModel.INSTANCE.getUserSession().getUid(),
                PreferenceStore.UidPreferenceKey.LAST_HABIT_COLOR,
                Integer.class);
        // No stored value means -1, so the first color offered is at position 0.
        if(colorIndex == null) colorIndex = -1;
    }


    public final String getNextColor(){
        String nextColor = "";
        try{
            if(themeColors == null) {
                getThemeColors();
            }

            // Wraps after the last entry: with 5 colors, index 4 gives 0, and the initial -1 also
            // gives 0.
            int nextIndex = colorIndex < themeColors.length - 1 ? colorIndex + 1 : 0;

            nextColor = themeColors[nextIndex];

        }catch(Exception e){
            LogUtil.e(this, "nextColor error:" + e.toString());
            // On any failure the default color is returned, the same hex as getDefaultColor
            // without the '#'.
            nextColor = "7ecdf4";
        }

        return nextColor;
    }

    public final void advanceColor(){

        // Same wrap rule as getNextColor, so after advancing, colorIndex names the color
        // getNextColor last returned.
        if(colorIndex<themeColors.length-1){
            colorIndex++;
        }else{
            colorIndex = 0;
        }

        PreferenceStore.putValue(
                AppModel.INSTANCE.getContext(),
                AppModel.INSTANCE.getUserSession().getUid(),
                PreferenceStore.UidPreferenceKey.LAST_HABIT_COLOR,
                colorIndex);
    }

    public static int getDefaultColor(){
        return Color.parseColor("#"+"7ecdf4");
    }

    @Override
    public void onLoginVerify() {

    }

    //用户登录成功
    @Override
    public void onLoginSuccess() {
        loadColorIndex();
    }

    //用户登录失败
    @Override
    public void onLoginFail(int errCode) {

    }

    //用户登出
    @Override
    public void onLogout() {

    }
}
