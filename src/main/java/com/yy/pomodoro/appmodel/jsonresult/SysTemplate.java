/*
 * Describes a habit template read from JSON, and also builds the app's built-in set locally.
 * initSysTemplates reads the theme colors, then creates eighteen templates with ids 1 to 18, each
 * given color[id - 1], times 0, a fixed time string and its own all-week day list. Names and
 * descriptions are looked up as string resources through AppModel's context, so that context must
 * be set before the method runs.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.HabitColorManager;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SysTemplate {

    public int id;

    public String name;

    public long times;

    public String time;

    public List<Integer> week = new ArrayList<Integer>();

    public String color;

    public String image;

    public String des;

    // Shown in the template list: already added by the user, and not yet seen.
    public boolean add;

    public boolean newTemplate;

    public SysTemplate() {
    }

    /**
     * Stores the given week list itself rather than a copy, so later changes to that list show in
     * this template; image, add and newTemplate keep their defaults.
     */
    public SysTemplate(int id, String name, String description, String color, long times, String time, List<Integer> week) {
        this.id = id;
        this.name = name;
        this.times = times;
        this.time = time;
        this.week = week;
        this.color = color;
        this.des = description;
    }

    public static List<SysTemplate> initSysTemplates() {
        List<SysTemplate> templates = new ArrayList<SysTemplate>();
        String[] color = HabitColorManager.INSTANCE.getThemeColors();
        // At least 20 colors are required although only the first 18 are read; with fewer, the
        // size is logged and an empty list is returned, never a partial one.
        if (color.length < 20) {
            LogUtil.e(AppModel.INSTANCE.getContext(), "habit theme color size:%d", color.length);
            return templates;
        }
        // A new list is fetched before each template, so no two templates share a week list and
        // editing one template's days cannot change another's.
        List<Integer> week = getWeekDays();
        // Each entry follows one pattern: id n, name and description resources numbered n, color
        // index n - 1, zero times and its own time; template 3, for example, takes color[2] and
        // 20:10.
        SysTemplate t = new SysTemplate(1, getString(R.string.sys_template_name1), getString(R.string.template_des1), color[0], 0, "21:00", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(2, getString(R.string.sys_template_name2), getString(R.string.template_des2), color[1], 0, "08:00", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(3, getString(R.string.sys_template_name3), getString(R.string.template_des3), color[2], 0, "20:10", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(4, getString(R.string.sys_template_name4), getString(R.string.template_des4), color[3], 0, "23:00", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(5, getString(R.string.sys_template_name5), getString(R.string.template_des5), color[4], 0, "15:00", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(6, getString(R.string.sys_template_name6), getString(R.string.template_des6), color[5], 0, "16:00", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(7, getString(R.string.sys_template_name7), getString(R.string.template_des7), color[6], 0, "07:00", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(8, getString(R.string.sys_template_name8), getString(R.string.template_des8), color[7], 0, "20:30", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(9, getString(R.string.sys_template_name9), getString(R.string.template_des9), color[8], 0, "22:00", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(10, getString(R.string.sys_template_name10), getString(R.string.template_des10), color[9], 0, "22:20", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(11, getString(R.string.sys_template_name11), getString(R.string.template_des11), color[10], 0, "14:30", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(12, getString(R.string.sys_template_name12), getString(R.string.template_des12), color[11], 0, "20:00", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(13, getString(R.string.sys_template_name13), getString(R.string.template_des13), color[12], 0, "15:00", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(14, getString(R.string.sys_template_name14), getString(R.string.template_des14), color[13], 0, "20:30", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(15, getString(R.string.sys_template_name15), getString(R.string.template_des15), color[14], 0, "22:40", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(16, getString(R.string.sys_template_name16), getString(R.string.template_des16), color[15], 0, "22:50", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(17, getString(R.string.sys_template_name17), getString(R.string.template_des17), color[16], 0, "07:30", week);
        templates.add(t);
        week = getWeekDays();
        t = new SysTemplate(18, getString(R.string.sys_template_name18), getString(R.string.template_des18), color[17], 0, "22:55", week);
        templates.add(t);

        return templates;
    }

    /**
     * Returns a new mutable list holding 1 through 7 in order, one entry per day: [1, 2, 3, 4, 5,
     * 6, 7].
     */
    private static List<Integer> getWeekDays() {
        List<Integer> week = new ArrayList<Integer>();
        for (int i = 1; i <= 7; i++) {
            week.add(i);
        }
        return week;
    }

    /**
     * Resolves a string resource through AppModel's context, so it depends on that context being
     * available.
     */
    private static String getString(int id) {
        return AppModel.INSTANCE.getContext().getString(id);
    }

    /**
     * Joins id, name, times, time and the week list with single spaces, ending with the list's own
     * bracketed form.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(id).append(" ");
        builder.append(name).append(" ");
        builder.append(times).append(" ");
        builder.append(time).append(" ");
        builder.append(week);
        return builder.toString();
    }
}
