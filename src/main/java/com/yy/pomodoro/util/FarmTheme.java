/*
 * Holds the farm's current house, grassland and ladder images in static fields, picked by the
 * user's total number of successes, and builds the text telling how far a reward is. The fields
 * start at the base images and change only in updateTheme, so it must run before the getters
 * return anything else.
 */
package com.yy.pomodoro.util;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;

/**
 * 农场的主题
 */
public final class FarmTheme {

    private static long lastLevel = -1;
    private static int houseRes = R.drawable.house;
    private static int grasslandRes = R.drawable.grassland;
    private static int leftLadderRes = R.drawable.left_ladder;
    private static int rightLadderRes = R.drawable.right_ladder;

    public static int getHouseRes() {
        return houseRes;
    }

    public static int getGrasslandRes() {
        return grasslandRes;
    }

    public static int getLeftLadderRes() {
        return leftLadderRes;
    }

    public static int getRightLadderRes() {
        return rightLadderRes;
    }

    public static void updateTheme() {
        int curLevel = AppModel.INSTANCE.getRecordManager().countAllSuccesses() ;

        // Tiers are checked from the highest down, so each count lands in exactly one: 99 gives
        // the base images, 100 to 999 level 1, 1000 to 5999 level 2, 6000 and up level 3.
        if (curLevel >= 6000) {
            houseRes = R.drawable.house_level3;
            grasslandRes = R.drawable.grassland_level3;
            leftLadderRes = R.drawable.left_ladder_level3;
            rightLadderRes = R.drawable.right_ladder_level3;
        } else if (curLevel >= 1000) {
            houseRes = R.drawable.house_level2;
            grasslandRes = R.drawable.grassland_level2;
            leftLadderRes = R.drawable.left_ladder_level2;
            rightLadderRes = R.drawable.right_ladder_level2;
        } else if (curLevel >= 100) {
            houseRes = R.drawable.house_level1;
            grasslandRes = R.drawable.grassland_level1;
            leftLadderRes = R.drawable.left_ladder_level1;
            rightLadderRes = R.drawable.right_ladder_level1;
        } else {
            houseRes = R.drawable.house;
            grasslandRes = R.drawable.grassland;
            leftLadderRes = R.drawable.left_ladder;
            rightLadderRes = R.drawable.right_ladder;
        }
    }

    public static String getRewardText(int rewardType,int totalCoin){
        String strRewardText ="";
        // Reward types 1, 2 and 3 use the same 100, 1000 and 6000 thresholds as the theme tiers;
        // any other type returns an empty string.
        switch (rewardType){
            case 1:
               int cherryDiffValue = 100 - totalCoin;
                // E.g. totalCoin 80 gives 20 remaining, formatted into reward_remain_times; at 100
                // or more the reward counts as obtained.
                if(cherryDiffValue>0){
                    strRewardText = getString(R.string.reward_remain_times,cherryDiffValue);
                }else{
                    strRewardText= getString(R.string.reward_obtained);
                }
                break;
            case 2:
                int pruneDiffValue = 1000 - totalCoin;
                if(pruneDiffValue>0){
                    strRewardText = getString(R.string.reward_remain_times,pruneDiffValue);
                }else{
                    strRewardText= getString(R.string.reward_obtained);
                }
                break;
            case 3:
                int strawDiffVaue = 6000 - totalCoin;
                if(strawDiffVaue>0){
                    strRewardText = getString(R.string.reward_remain_times,strawDiffVaue);
                }else{
                    strRewardText= getString(R.string.reward_obtained);
                }
                break;
            default:
                break;
        }
        return strRewardText;
    }

    private static String getString(int resId, Object... formatArgs) {
        // Resolves and formats through the context held by AppModel.
        return AppModel.INSTANCE.getContext().getString(resId, formatArgs);
    }

}
