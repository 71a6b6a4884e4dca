/*
 * The plants a user can grow, each constant bundling its type code, score, unlock requirement and
 * the string and drawable resources the screens show. fromType maps a stored type code back to its
 * constant. Unlocking is chained by declaration order: getRemainCountToUnlock looks up the
 * previous constant's type and asks the record manager, through AppModel, how many successes that
 * plant has. Reordering the constants therefore changes which plant unlocks which.
 */
package com.yy.pomodoro.appmodel.domain;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;

public enum Plant {
    /**
     * Arguments in order: type, score, successes of the previous plant needed, name string,
     * success, failure and locked images, empty, filled, failure and disabled seeds, six
     * growth-stage images, rank icon and tip string. The first plant needs 0 and takes a selection
     * tip rather than an unlock tip.
     */
    TOMATO(
            1, 1, 0,
            R.string.tomato,
            R.drawable.tomato_success,
            R.drawable.tomato_failure,
            R.drawable.tomato_locked,
            R.drawable.tomato_seed_empty,
            R.drawable.tomato_seed_filled,
            R.drawable.tomato_seed_failure,
            R.drawable.tomato_seed_disabled,
            new int[]{
                    R.drawable.tomato_stage_0,
                    R.drawable.tomato_stage_1,
                    R.drawable.tomato_stage_2,
                    R.drawable.tomato_stage_3,
                    R.drawable.tomato_stage_4,
                    R.drawable.tomato_stage_5,
            },
            R.drawable.ic_rank_tomato,
            R.string.select_plant_tips
    ),
    /**
     * Unlock thresholds rise with each constant: 100, 200, 500, 700 and then 30000 successes of
     * the plant declared before it.
     */
    APPLE(
            2, 2, 100,
            R.string.apple,
            R.drawable.apple_success,
            R.drawable.apple_failure,
            R.drawable.apple_locked,
            R.drawable.apple_seed_empty,
            R.drawable.apple_seed_filled,
            R.drawable.apple_seed_failure,
            R.drawable.apple_seed_disabled,
            new int[]{
                    R.drawable.apple_stage_0,
                    R.drawable.apple_stage_1,
                    R.drawable.apple_stage_2,
                    R.drawable.apple_stage_3,
                    R.drawable.apple_stage_4,
                    R.drawable.apple_stage_5,
            },
            R.drawable.ic_rank_apple,
            R.string.apple_to_unlock_tips
    ),
    GRAPE(
            3, 3, 200,
            R.string.grape,
            R.drawable.grape_success,
            R.drawable.grape_failure,
            R.drawable.grape_locked,
            R.drawable.grape_seed_empty,
            R.drawable.grape_seed_filled,
            R.drawable.grape_seed_failure,
            R.drawable.grape_seed_disabled,
            new int[]{
                    R.drawable.grape_stage_0,
                    R.drawable.grape_stage_1,
                    R.drawable.grape_stage_2,
                    R.drawable.grape_stage_3,
                    R.drawable.grape_stage_4,
                    R.drawable.grape_stage_5,
            },
            R.drawable.ic_rank_grape,
            R.string.grape_to_unlock_tips
    ),
    WATERMELON(
            4, 4, 500,
            R.string.watermelon,
            R.drawable.watermelon_success,
            R.drawable.watermelon_failure,
            R.drawable.watermelon_locked,
            R.drawable.watermelon_seed_empty,
            R.drawable.watermelon_seed_filled,
            R.drawable.watermelon_seed_failure,
            R.drawable.watermelon_seed_disabled,
            new int[]{
                    R.drawable.watermelon_stage_0,
                    R.drawable.watermelon_stage_1,
                    R.drawable.watermelon_stage_2,
                    R.drawable.watermelon_stage_3,
                    R.drawable.watermelon_stage_4,
                    R.drawable.watermelon_stage_5,
            },
            R.drawable.ic_rank_watermelon,
            R.string.watermelon_to_unlock_tips
    ),
    ONION(
            5, 5, 700,
            R.string.onion,
            R.drawable.onion_success,
            R.drawable.onion_failure,
            R.drawable.onion_locked,
            R.drawable.onion_seed_empty,
            R.drawable.onion_seed_filled,
            R.drawable.onion_seed_failure,
            R.drawable.onion_seed_disabled,
            new int[]{
                    R.drawable.onion_stage_0,
                    R.drawable.onion_stage_1,
                    R.drawable.onion_stage_2,
                    R.drawable.onion_stage_3,
                    R.drawable.onion_stage_4,
                    R.drawable.onion_stage_5,
            },
            R.drawable.ic_rank_onion,
            R.string.onion_to_unlock_tips
    ),
    /**
     * type is 7 while the previous constant has type 5, whose successes getRemainCountToUnlock
     * counts here.
     */
    PINEAPPLE(
            7, 21, 30000,
            R.string.pineapple,
            R.drawable.pineapple_success,
            R.drawable.pineapple_failure,
            R.drawable.pineapple_locked,
            R.drawable.pineapple_seed_empty,
            R.drawable.pineapple_seed_filled,
            R.drawable.pineapple_seed_failure,
            R.drawable.pineapple_seed_disabled,
            new int[]{
                    R.drawable.pineapple_stage_0,
                    R.drawable.pineapple_stage_1,
                    R.drawable.pineapple_stage_2,
                    R.drawable.pineapple_stage_3,
                    R.drawable.pineapple_stage_4,
                    R.drawable.pineapple_stage_5,
            },
            R.drawable.ic_rank_pineapple,
            R.string.pineapple_to_unlock_tips
    );

    /**
     * Linear search by type code; returns null for a code that no constant has, such as 0 or 6, so
     * callers must handle null.
     */
    public static Plant fromType(int type) {
        for (Plant s : values()) {
            if (s.getType() == type) {
                return s;
            }
        }

        return null;
    }

    private final int type;
    /**
     * Equals type for the first five constants, while PINEAPPLE scores 21.
     */
    private final int score; // 植物的积分
    private int previousSuccessCountToUnlock; // 解锁该植物所需的前一种植物的成功次数
    private final int nameResId;
    private final int[] stageImages;
    private final int successImage;
    private final int failureImage;
    private final int lockedImage;
    private final int emptySeed;
    private final int successSeed;
    private final int failureSeed;
    private final int disabledSeed;
    private final int rankIcon;
    private final int unlockTips;

    /**
     * Stores the stage array as given, without copying it; every constant passes a fresh array
     * literal.
     */
    private Plant(int type, int score, int previousSuccessCountToUnlock, int nameResId, int successImage, int failureImage, int lockedImage, int emptySeed, int successSeed, int failureSeed, int disabledSeed, int[] stageImages, int rankIcon, int unlockTips) {
        this.type = type;
        this.score = score;
        this.previousSuccessCountToUnlock = previousSuccessCountToUnlock;
        this.nameResId = nameResId;
        this.stageImages = stageImages;
        this.successImage = successImage;
        this.failureImage = failureImage;
        this.lockedImage = lockedImage;
        this.emptySeed = emptySeed;
        this.successSeed = successSeed;
        this.failureSeed = failureSeed;
        this.disabledSeed = disabledSeed;
        this.rankIcon = rankIcon;
        this.unlockTips = unlockTips;
    }

    /**
     * The code matched by fromType; the values are not contiguous, since no plant has 6.
     */
    public final int getType() {
        return this.type;
    }

    public final int getScore() { return this.score; }

    public final int getNameResId() {
        return this.nameResId;
    }

    public final int getStageImage(int stage) {
        // Out-of-range stages, whether negative or 6 and above, return 0 instead of throwing.
        return stage >= 0 && stage < this.stageImages.length ? this.stageImages[stage] : 0;
    }

    public final int getSuccessImage() {
        return this.successImage;
    }

    public final int getFailureImage() {
        return this.failureImage;
    }

    public final int getLockedImage() {
        return this.lockedImage;
    }

    public final int getEmptySeed() {
        return this.emptySeed;
    }

    public final int getSuccessSeed() {
        return this.successSeed;
    }

    public final int getDisabledSeed() {
        return this.disabledSeed;
    }

    public final int getUnlockTips() {
        return this.unlockTips;
    }

    public final int getFailureSeed() {
        return this.failureSeed;
    }

    public final int getRankIcon() {
        return this.rankIcon;
    }

    /**
     * The raw threshold; getRemainCountToUnlock subtracts the progress already made.
     */
    public final int getPreviousSuccessCountToUnlock() {
        return this.previousSuccessCountToUnlock;
    }

    /**
     * The previous plant is the previous enum constant, whose type need not be type - 1. Example:
     * APPLE needs 100 and tomato has 30 successes, so 70 remain. The result goes negative once the
     * requirement is passed, e.g. 120 successes gives -20.
     */
    public final int getRemainCountToUnlock() {
        // ordinal() is the declaration position, so TOMATO at position 0 has no predecessor and
        // gets previousType 0; for PINEAPPLE this reads ONION, type 5.
        int previousType = ordinal() > 0 ? values()[ordinal() - 1].getType() : 0;
        // Without a predecessor the full threshold is returned, which is 0 for TOMATO, so nothing
        // is reported as remaining.
        if (previousType <= 0) {
            return this.previousSuccessCountToUnlock;
        }
        // Queries the record manager through the AppModel singleton on every call, so AppModel
        // must be initialised first.
        int preTypeCount = AppModel.INSTANCE
                .getRecordManager()
                .getPlantSuccessCount(previousType);

        // For example, GRAPE needs 200 apple successes, so with 150 recorded the result is 50.
        return this.previousSuccessCountToUnlock - preTypeCount;
    }
}
