/*
 * Holds one horoscope reading with its numeric indices and text fields, parsed by Jackson and
 * stored by ORMLite. Two static tables are filled once when the class loads. They map the Chinese
 * sign name held in name to an icon drawable and to a month.day date range, and getTime and
 * getResId read them.
 */
package com.yy.pomodoro.appmodel.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.yy.pomodoro.R;

import java.util.HashMap;

/**
 * 运势
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Constellation {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public int number; //运势分数
    @DatabaseField
    public String name;
    @DatabaseField
    public String summary;
    @DatabaseField
    public String date;
    @DatabaseField
    public String color; // 幸运颜色
    @DatabaseField
    public int total; // 综合指数
    @DatabaseField
    public int love; // 情缘指数
    @DatabaseField
    public int health; // 健康指数
    @DatabaseField
    public int money; // 财运指数
    @DatabaseField
    public int work; // 工作指数
    @DatabaseField
    public String friend; // 速配十二星座

    /**
     * Both maps hold exactly the twelve sign names put in the static block below, and the class
     * only reads them afterwards.
     */
    private static final HashMap<String, Integer> mResIdHashMap = new HashMap(12);
    private static final HashMap<String, String> mTimeHashMap = new HashMap(12);

    static {
        mResIdHashMap.put("白羊座", R.drawable.icon_cons_1);
        mResIdHashMap.put("金牛座", R.drawable.icon_cons_2);
        mResIdHashMap.put("双子座", R.drawable.icon_cons_3);
        mResIdHashMap.put("巨蟹座", R.drawable.icon_cons_4);
        mResIdHashMap.put("狮子座", R.drawable.icon_cons_5);
        mResIdHashMap.put("处女座", R.drawable.icon_cons_6);
        mResIdHashMap.put("天秤座", R.drawable.icon_cons_7);
        mResIdHashMap.put("天蝎座", R.drawable.icon_cons_8);
        mResIdHashMap.put("射手座", R.drawable.icon_cons_9);
        mResIdHashMap.put("摩羯座", R.drawable.icon_cons_10);
        mResIdHashMap.put("水瓶座", R.drawable.icon_cons_11);
        mResIdHashMap.put("双鱼座", R.drawable.icon_cons_12);

        mTimeHashMap.put("白羊座", "3.21-4.19");
        mTimeHashMap.put("金牛座", "4.20-5.20");
        mTimeHashMap.put("双子座", "5.21-6.21");
        mTimeHashMap.put("巨蟹座", "6.22-7.22");
        mTimeHashMap.put("狮子座", "7.23-8.22");
        mTimeHashMap.put("处女座", "8.23-9.22");
        mTimeHashMap.put("天秤座", "9.23-10.23");
        mTimeHashMap.put("天蝎座", "10.24-11.22");
        mTimeHashMap.put("射手座", "11.23-12.21");
        // This is the only range that crosses the year end, so it is written as the December start
        // followed by the January end.
        mTimeHashMap.put("摩羯座", "12.22-1.19");
        mTimeHashMap.put("水瓶座", "1.20-2.18");
        mTimeHashMap.put("双鱼座", "2.19-3.20");
    }

    public String getTime() {
        // Returns null when name is null or is not one of the twelve keys.
        return mTimeHashMap.get(name);
    }

    public int getResId() {
        // name must be one of the twelve keys, because a missing key yields null and unboxing that
        // null to int throws NullPointerException.
        return mResIdHashMap.get(name);
    }
}
