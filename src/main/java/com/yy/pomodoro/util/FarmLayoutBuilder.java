/*
 * Builds the list of farm cells to draw for the task records in a time range and puts each
 * recorded plant onto a cell. loadFarmElements fetches the records into the shared static records
 * list. It lays out a fixed 34-element base section plus extra 25-element sections, one more than
 * getExtraRowCount reports for those records. It then walks the records, success plants before
 * failed ones, turning successive land cells into plant cells through toCellIndex. House,
 * grassland and ladder images are read from FarmTheme at build time, so FarmTheme.updateTheme must
 * run first for the current level's images to appear.
 */
package com.yy.pomodoro.util;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.FarmElement;
import com.yy.pomodoro.appmodel.domain.Plant;
import com.yy.pomodoro.appmodel.domain.TaskRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成农场中各元素的布局数据
 */
public final class FarmLayoutBuilder {

    /**
     * Shared between loadFarmElements, which replaces it, and getExtraRowCount, which reads it;
     * before any load it is empty and the count is 0.
     */
    public static List<TaskRecord> records = new ArrayList<TaskRecord>();

    /**
     * 前25棵植物之外，每17棵植物需要一段额外的农场
     */
    public static int getExtraRowCount() {
        int plantTotalCount = 0;
        int extraRowCount = 0;

        for (TaskRecord record : records) {
            // Every success and every failure is one plant.
            plantTotalCount += record.success;
            plantTotalCount += record.fail;
        }

        if (plantTotalCount > 25) {

            // A ceiling division of the plants beyond 25 by 17: 42 plants leave 17, giving 1; 43
            // leave 18, giving 2; 25 or fewer give 0.
            if ((plantTotalCount - 25) % 17 == 0) {
                extraRowCount = (plantTotalCount - 25) / 17;
            } else {
                extraRowCount = (plantTotalCount - 25) / 17 + 1;
            }
        }

        return extraRowCount;
    }

    public static List<FarmElement> loadFarmElements(long startTime, long endTime) {
        int plantIndex = 0;
        // Must come before getExtraRowCount below, which counts the plants of this list.
        records = AppModel.INSTANCE.getRecordManager().getRecords(startTime, endTime);

        List<FarmElement> elements = new ArrayList<FarmElement>();
        // The base section has 34 elements, 25 of them LAND; toCellIndex relies on their order, so
        // inserting, removing or reordering one here moves every plant placed after it.
        elements.add(new FarmElement(0, 0, 0, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(-1, 1, 1, R.drawable.mountain, FarmElement.Type.OTHER));
        elements.add(new FarmElement(1, 1, 1, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(0, 2, 1, FarmTheme.getHouseRes(), FarmElement.Type.OTHER));
        elements.add(new FarmElement(2, 2, 1, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(1, 3, 1, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(0, 4, 1, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(-3, 3, 2, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(3, 3, 2, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(2, 4, 2, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(-1, 5, 3, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(1, 5, 4, FarmTheme.getGrasslandRes(), FarmElement.Type.OTHER));
        elements.add(new FarmElement(0, 6, 4, R.drawable.mountain, FarmElement.Type.OTHER));
        elements.add(new FarmElement(2, 6, 4, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(-1, 7, 4, FarmTheme.getHouseRes(), FarmElement.Type.OTHER));
        elements.add(new FarmElement(1, 7, 4, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(-2, 8, 4, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(0, 8, 4, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(2, 8, 4, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(-1, 9, 4, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(1, 9, 4, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(0, 10, 4, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(-3, 9, 5, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(-2, 10, 5, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(2, 10, 5, R.drawable.mountain, FarmElement.Type.OTHER));
        elements.add(new FarmElement(-1, 11, 5, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(1, 11, 5, FarmTheme.getHouseRes(), FarmElement.Type.OTHER));
        elements.add(new FarmElement(2, 12, 5, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(-3, 11, 6, FarmTheme.getGrasslandRes(), FarmElement.Type.OTHER));
        elements.add(new FarmElement(-2, 12, 6, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(0, 12, 6, FarmTheme.getRightLadderRes(), FarmElement.Type.OTHER));
        elements.add(new FarmElement(-1, 13, 6, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(1, 13, 6, 0, FarmElement.Type.LAND));
        elements.add(new FarmElement(0, 14, 6, 0, FarmElement.Type.LAND));

        // One section more than needed is built, so a spare always exists; capacity is 25 + 17 ×
        // (extraRow + 1) plants, e.g. 43 plants give extraRow 2 and room for 76.
        int extraRow = getExtraRowCount();
        for (int i = 0; i < extraRow + 1; i++) {
            // Each extra section has 25 elements, 17 of them LAND, in the order toCellIndex
            // expects.
            List<FarmElement> es = new ArrayList<FarmElement>();

            es.add(new FarmElement(3, -1, 0, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(-2, 0, 0, FarmTheme.getHouseRes(), FarmElement.Type.OTHER));
            es.add(new FarmElement(2, 0, 0, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(-1, 1, 0, FarmTheme.getGrasslandRes(), FarmElement.Type.OTHER));
            es.add(new FarmElement(1, 1, 0, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(-3, 1, 1, FarmTheme.getRightLadderRes(), FarmElement.Type.OTHER));
            es.add(new FarmElement(3, 1, 1, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(-2, 2, 1, FarmTheme.getGrasslandRes(), FarmElement.Type.OTHER));
            es.add(new FarmElement(0, 2, 1, FarmTheme.getGrasslandRes(), FarmElement.Type.OTHER));
            es.add(new FarmElement(2, 2, 1, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(-1, 3, 1, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(1, 3, 1, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(0, 4, 1, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(-3, 3, 2, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(-2, 4, 2, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(-1, 5, 2, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(1, 5, 2, FarmTheme.getHouseRes(), FarmElement.Type.OTHER));
            es.add(new FarmElement(-3, 5, 3, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(3, 5, 3, R.drawable.mountain, FarmElement.Type.OTHER));
            es.add(new FarmElement(-2, 6, 3, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(0, 6, 3, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(2, 6, 3, FarmTheme.getLeftLadderRes(), FarmElement.Type.OTHER));
            es.add(new FarmElement(-1, 7, 3, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(1, 7, 3, 0, FarmElement.Type.LAND));
            es.add(new FarmElement(0, 8, 3, 0, FarmElement.Type.LAND));

            // Section i is shifted by 14 + 8i in y and 7 + 4i in z, so section 0 is offset by 14
            // and section 1 by 22; the elements are new objects on every pass, so the shift never
            // accumulates.
            for (FarmElement e : es) {
                e.y += 14 + i * 8;
                e.z += 7 + i * 4;
            }
            elements.addAll(es);
        }

        // plantIndex runs across all records, so each record's plants follow on from the previous
        // record's; the section count above leaves a cell for every index reached here.
        for (TaskRecord record : records) {
            int size = record.success;
            for (int i = 0; i < size; i++) {
                int index = toCellIndex(plantIndex);
                // The LAND element at that position is changed in place: its image and type become
                // the plant's.
                FarmElement ele = elements.get(index);
                ele.resId = getPlantResId(record, true);
                ele.type = FarmElement.Type.PLANT;
                plantIndex++;
            }

            size = record.fail;
            for (int i = 0; i < size; i++) {
                int index = toCellIndex(plantIndex);
                FarmElement ele = elements.get(index);
                ele.resId = getPlantResId(record, false);
                ele.type = FarmElement.Type.PLANT;
                plantIndex++;
            }
        }

        return elements;
    }

    /**
     * 把第index棵植物映射到元素列表中可种植格子的下标
     */
    private static int toCellIndex(int index) {
        int cellIndex = 0;
        // Plants 0 to 24 fill the base section, and the cases and ranges skip the positions of
        // OTHER elements, e.g. plant 9 goes to position 13 because positions 11 and 12 hold
        // grassland and a mountain.
        if (index == 0) return 0;
        switch (index) {
            case 1:
                cellIndex = 2;
                break;
            case 9:
                cellIndex = index + 4;
                break;
            case 19:
                cellIndex = index + 6;
                break;
            case 20:
                cellIndex = index + 7;
                break;
            case 21:
                cellIndex = index + 8;
                break;
            default:
                if (index >= 2 && index <= 8) {
                    cellIndex = index + 2;
                } else if (index >= 10 && index <= 18) {
                    cellIndex = index + 5;
                } else if (index >= 22 && index <= 24) {
                    cellIndex = index + 9;
                } else {
                    // Beyond 25, plants go 17 per extra section: remain is the slot within a
                    // section and (index - 25) / 17 the section number.
                    int remain = (index - 25) % 17;
                    switch (remain) {
                        case 1:
                            cellIndex = remain + 1;
                            break;
                        case 2:
                            cellIndex = remain + 2;
                            break;
                        case 3:
                            cellIndex = remain + 3;
                            break;
                        case 11:
                            cellIndex = remain + 6;
                            break;
                        // remain 0 matches no branch and keeps cellIndex 0, the section's first
                        // LAND element; 12 and 13 map to 19 and 20, and 14 to 16 map to 22 to 24,
                        // skipping the mountain at 18 and the ladder at 21.
                        default:
                            if (remain >= 4 && remain <= 10) {
                                cellIndex = remain + 5;
                            } else if (remain >= 12 && remain <= 13) {
                                cellIndex = remain + 7;
                            } else if (remain >= 14) {
                                cellIndex = remain + 8;
                            }
                            break;
                    }


                    // Position = 34 base elements + 25 per earlier section + slot: plant 43 gives
                    // remain 1, so slot 2 in section 1, and 2 + 34 + 25 = 61.
                    cellIndex += 34;
                    cellIndex += (index - 25) / 17 * 25;
                }
                break;
        }

        return cellIndex;
    }

    /**
     * Picks the success or failed image for one of six plant types; a plantType matching none of
     * them yields 0.
     */
    private static int getPlantResId(TaskRecord record, boolean isSuccess) {
        int resId = 0;
        if (isSuccess) {
            if (record.plantType == Plant.TOMATO.getType()) {
                resId = R.drawable.plant_tomato_success;
            } else if (record.plantType == Plant.APPLE.getType()) {
                resId = R.drawable.plant_apple_success;
            } else if (record.plantType == Plant.GRAPE.getType()) {
                resId = R.drawable.plant_grape_success;
            } else if (record.plantType == Plant.WATERMELON.getType()) {
                resId = R.drawable.plant_watermelon_success;
            } else if (record.plantType == Plant.ONION.getType()) {
                resId = R.drawable.plant_onion_success;
            } else if (record.plantType == Plant.PINEAPPLE.getType()) {
                resId = R.drawable.plant_pineapple_success;
            }
        } else {
            if (record.plantType == Plant.TOMATO.getType()) {
                resId = R.drawable.plant_tomato_failed;
            } else if (record.plantType == Plant.APPLE.getType()) {
                resId = R.drawable.plant_apple_failed;
            } else if (record.plantType == Plant.GRAPE.getType()) {
                resId = R.drawable.plant_grape_failed;
            } else if (record.plantType == Plant.WATERMELON.getType()) {
                resId = R.drawable.plant_watermelon_failed;
            } else if (record.plantType == Plant.ONION.getType()) {
                resId = R.drawable.plant_onion_failed;
            } else if (record.plantType == Plant.PINEAPPLE.getType()) {
                resId = R.drawable.plant_pineapple_failed;
            }
        }
        return resId;
    }


}
