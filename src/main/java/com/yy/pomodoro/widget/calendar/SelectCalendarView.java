/*
 * A date picker built from five wheels: calendar type (Gregorian or Chinese lunar), year, month,
 * day, and a single-row weekday label. Each wheel has its own adapter. The month and day adapters
 * hold label lists that the listeners swap according to the calendar type and the chosen year and
 * month. When the user turns the year, month or day wheel, its listener reads every wheel
 * position, clamps the day to the month's length and rebuilds selectedDate. It then moves the
 * wheels to match that date and re-sets the adapters so they redraw. The shared changeSource field
 * stops the listeners from running again while they move wheels. setSelectedDate must run before
 * the lunar year labels or the type switch are used, since both read selectedDate.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.widget.wheel.WheelChangeListener;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SelectCalendarView extends LinearLayout {
    /**
     * The wheels are bound in the constructor to wheel_one through wheel_five. Each wheel's
     * position is an index into its adapter.
     */
    protected WheelView calendarTypeWheel;
    protected WheelView yearWheel;
    protected WheelView monthWheel;
    protected WheelView dayWheel;
    protected WheelView weekWheel;
    protected WheelViewAdapter calendarTypeAdapter;
    protected WheelViewAdapter yearAdapter;
    protected WheelViewAdapter monthAdapter;
    protected WheelViewAdapter dayAdapter;
    protected WheelViewAdapter weekAdapter;

    /**
     * Holds the current date. Only setSelectedDate and the wheel listeners assign it, and each
     * assignment is a new instance. The week adapter and the lunar year labels are drawn from it.
     */
    private CalendarDate selectedDate;
    /**
     * Holds -1 while idle. It holds 0, 1, 2 or 3 while the type, year, month or day listener is
     * moving wheels. The year, month and day listeners only act while it is negative, so wheel
     * moves made during a sync are ignored.
     */
    private int changeSource = -1;

    /**
     * Gregorian month labels, "01" to "12". The month adapter starts with this list, and the
     * listeners switch back to it in Gregorian mode.
     */
    private List<String> months = new ArrayList<String>();
    /**
     * Gregorian day labels, "01" to "31". The listeners trim a view of this list to the month's
     * length.
     */
    private String[] days = new String[31];

    {
        // Zero-padded labels, so index 0 becomes "01" and index 30 becomes "31".
        for (int i = 0; i < days.length; i++) {
            days[i] = String.format("%02d", i + 1);
        }
        for (int i = 0; i < 12; i++) {
            months.add(String.format("%02d", i + 1));
        }
    }

    /**
     * Lunar day labels, loaded from a resource array in the constructor. They replace the numeric
     * day labels in lunar mode and are trimmed to the lunar month's length.
     */
    private String[] chineseDays;

    public SelectCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The layout must be inflated before the wheels can be found by id.
        inflate(context, R.layout.layout_select_calendar, this);
        calendarTypeWheel = (WheelView) findViewById(R.id.wheel_one);
        yearWheel = (WheelView) findViewById(R.id.wheel_two);
        monthWheel = (WheelView) findViewById(R.id.wheel_three);
        dayWheel = (WheelView) findViewById(R.id.wheel_four);
        weekWheel = (WheelView) findViewById(R.id.wheel_five);

        // The week wheel gets no listener because it only displays the weekday of selectedDate.
        calendarTypeWheel.addChangingListener(calendarTypeListener);
        yearWheel.addChangingListener(yearListener);
        monthWheel.addChangingListener(monthListener);
        dayWheel.addChangingListener(dayListener);

        // Has two rows: index 0 is the Gregorian calendar and index 1 is the Chinese calendar. The
        // listeners test for index 1 to choose lunar handling.
        calendarTypeAdapter = new WheelViewAdapter() {
            @Override
            public int getItemsCount() {
                return 2;
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                // Reuses the recycled row view when the wheel supplies one, and inflates a fresh
                // item otherwise.
                TextView textView = convertView == null ? createItem(parent.getContext())
                        : (TextView) convertView;
                textView.setText(index == 1 ? getResources().getString(R.string.chinese_calendar)
                        : getResources().getString(
                                R.string.gregorian_calendar));
                return textView;
            }

            @Override
            public View getEmptyItem(View convertView, ViewGroup parent) {
                return null;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }
        };

        // Has 150 rows, where row index i is the year i + 1901. That covers 1901 to 2050, and
        // every listener converts between year and index with the same 1901 offset.
        yearAdapter = new WheelViewAdapter() {
            @Override
            public int getItemsCount() {
                return 150;
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                TextView textView = convertView == null ? createItem(parent.getContext())
                        : (TextView) convertView;
                // In lunar mode, each row builds a date from that row's year plus the selected
                // month and day. That date supplies the row's stem-branch year name. selectedDate
                // must therefore be non-null here.
                if (calendarTypeWheel.getCurrentItem() == 1) {
                    CalendarDate rowDate = new CalendarDate(index
                            + 1901, selectedDate.get(Calendar.MONTH),
                            selectedDate.get(Calendar.DAY_OF_MONTH));
                    String text = index + 1901 + " "
                            + rowDate.getFieldText(CalendarDate.CHINESE_HEAVENLY_STEM) + rowDate.getFieldText(CalendarDate.CHINESE_EARTHLY_BRANCH) + "年";
                    SpannableString s = new SpannableString(text);
                    // The first four characters are the year digits, so the span enlarges only the
                    // space, the stem-branch name and the year suffix. For example, row 113 gives
                    // "2014 " followed by the name, and the span runs from offset 4 to the end.
                    s.setSpan(new AbsoluteSizeSpan(20), 4, text.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.setText(s);
                } else {
                    textView.setText(index + 1901
                            + "年");
                }
                return textView;
            }

            @Override
            public View getEmptyItem(View convertView, ViewGroup parent) {
                return null;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }
        };

        monthAdapter = new MonthAdapter();
        dayAdapter = new DayAdapter();

        // A single row that shows the weekday of selectedDate. It is refreshed when the listeners
        // re-set it as the week wheel's adapter.
        weekAdapter = new WheelViewAdapter() {
            @Override
            public int getItemsCount() {
                return 1;
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                TextView textView = convertView == null ? createItem(parent.getContext())
                        : (TextView) convertView;
                String selectedDays = "";
                // Falls back to the Sunday label before any date has been set.
                if (selectedDate == null) {
                    selectedDays = "周日";
                } else {
                    // Maps getWeekday values 1 to 7 onto the labels Monday to Sunday. Any other
                    // value shows the default label.
                    switch (selectedDate.getWeekday()) {
                        case 1:
                            selectedDays = "周一";
                            break;
                        case 2:
                            selectedDays = "周二";
                            break;
                        case 3:
                            selectedDays = "周三";
                            break;
                        case 4:
                            selectedDays = "周四";
                            break;
                        case 5:
                            selectedDays = "周五";
                            break;
                        case 6:
                            selectedDays = "周六";
                            break;
                        case 7:
                            selectedDays = "周日";
                            break;
                        default:
                            selectedDays = "一";
                    }
                }
                textView.setText(selectedDays);
                return textView;
            }

            @Override
            public View getEmptyItem(View convertView, ViewGroup parent) {
                return null;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }
        };
        // Loaded before the adapters are attached, because the listeners that read it can only
        // fire once wheels have adapters.
        chineseDays = getResources().getStringArray(R.array.chinese_month_day);
        calendarTypeWheel.setViewAdapter(calendarTypeAdapter);
        yearWheel.setViewAdapter(yearAdapter);
        monthWheel.setViewAdapter(monthAdapter);
        dayWheel.setViewAdapter(dayAdapter);
        weekWheel.setViewAdapter(weekAdapter);
    }

    /**
     * Runs when the user switches between Gregorian and lunar. It sets changeSource without
     * checking it, which also blocks the other listeners for the duration. It swaps the label
     * lists, moves the year, month and day wheels to selectedDate expressed in the new calendar,
     * and then re-sets the adapters.
     */
    private WheelChangeListener calendarTypeListener = new WheelChangeListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            changeSource = 0;
            // Lunar mode uses the full lunar day list here, and its month list is replaced further
            // down once the year is aligned. Gregorian mode restores the 12 months and all 31
            // days, without trimming to the month's length.
            if (newValue == 1) {
                ((DayAdapter) dayAdapter).days = Arrays.asList(chineseDays);
            } else {
                ((MonthAdapter) monthAdapter).months = months;
                ((DayAdapter) dayAdapter).days = Arrays.asList(days);
            }
            if (calendarTypeWheel.getCurrentItem() == 1) {
                // The lunar year can differ from the Gregorian year for dates early in the year,
                // so the wheel is moved to the lunar year index.
                if (yearWheel.getCurrentItem() != selectedDate.get(CalendarDate.CHINESE_YEAR)
                        - 1901) {
                    yearWheel.setCurrentItem(selectedDate.get(CalendarDate.CHINESE_YEAR)
                            - 1901);
                }

                if (dayWheel.getCurrentItem() != selectedDate.get(CalendarDate.CHINESE_DATE) - 1) {
                    dayWheel.setCurrentItem(selectedDate.get(CalendarDate.CHINESE_DATE) - 1);
                }

                ((MonthAdapter) monthAdapter).months = DateUtils.getLunarMonthNames(yearWheel.getCurrentItem() + 1901);
                // getLunarMonthPosition is 1-based within the month list, and that list includes a
                // leap month right after its regular month. Subtracting 1 gives the wheel index.
                int monthIdx = DateUtils.getLunarMonthPosition(selectedDate) - 1;

                if (monthWheel.getCurrentItem() != monthIdx) {
                    monthWheel.setCurrentItem(monthIdx);
                }
            } else {
                // Gregorian indexes are the day minus 1, the year minus 1901, and Calendar.MONTH
                // as is, because that field is already zero-based.
                if (dayWheel.getCurrentItem() != selectedDate.get(Calendar.DAY_OF_MONTH) - 1) {
                    dayWheel.setCurrentItem(selectedDate.get(Calendar.DAY_OF_MONTH) - 1);
                }

                if (yearWheel.getCurrentItem() != selectedDate.get(Calendar.YEAR) - 1901) {
                    yearWheel.setCurrentItem(selectedDate.get(Calendar.YEAR)
                            - 1901);
                }

                if (monthWheel.getCurrentItem() != selectedDate.get(Calendar.MONTH)) {
                    monthWheel.setCurrentItem(selectedDate.get(Calendar.MONTH));
                }
            }
            // Re-setting the adapters makes each wheel rebuild its rows from the swapped lists and
            // the current selectedDate.
            yearWheel.setViewAdapter(yearAdapter);
            monthWheel.setViewAdapter(monthAdapter);
            dayWheel.setViewAdapter(dayAdapter);
            weekWheel.setViewAdapter(weekAdapter);
            // Re-enables the year, month and day listeners.
            changeSource = -1;
        }
    };

    /**
     * Copies the given date, so later wheel changes never alter the caller's object. It also
     * resets the picker to Gregorian. For example, 2015-03-07 puts the year wheel at 114, the
     * month wheel at 2 and the day wheel at 6.
     */
    public void setSelectedDate(CalendarDate selectedDate) {
        this.selectedDate = new CalendarDate(selectedDate);
        if (this.selectedDate != null) {
            int year = this.selectedDate.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based. Adding 1 here and subtracting 1 when setting the wheel
            // leaves the index equal to Calendar.MONTH.
            int month = this.selectedDate.get(Calendar.MONTH) + 1;
            int day = this.selectedDate.get(Calendar.DAY_OF_MONTH);
            calendarTypeWheel.setCurrentItem(0);
            yearWheel.setCurrentItem(year - 1901);
            monthWheel.setCurrentItem(month - 1);
            dayWheel.setCurrentItem(day - 1);
        }
    }

    /**
     * Handles a turn of the year wheel. It rebuilds selectedDate from all three wheel positions,
     * re-fits the month and day lists to the new year, and moves any wheel whose index no longer
     * matches the date. The month and day listeners repeat the same steps.
     */
    private WheelChangeListener yearListener = new WheelChangeListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Skips the work while another listener is syncing the wheels, so the wheel moves made
            // below cannot re-enter.
            if (changeSource < 0) {
                changeSource = 1;
                // Converts wheel indexes to 1-based calendar values: year = index + 1901, and
                // month and day = index + 1.
                int year = yearWheel.getCurrentItem() + 1901;
                int month = monthWheel.getCurrentItem() + 1;
                int day = dayWheel.getCurrentItem() + 1;
                if (calendarTypeWheel.getCurrentItem() == 1) {
                    // In a lunar year with leap month L, the month list has the leap month at
                    // position L + 1. That position is encoded as -L, and positions after it shift
                    // down by one. For example, with L = 4, position 5 becomes -4 and position 6
                    // becomes month 5.
                    int leapMonth = DateUtils.getLeapMonth(year);
                    if (leapMonth != 0 && month > leapMonth + 1) {
                        month--;
                    } else if (leapMonth != 0 && month == leapMonth + 1) {
                        month = -leapMonth;
                    }
                    // Caps month positions that exceed 12. This happens when a 13-entry leap-year
                    // list was showing and the new year has no leap month.
                    if (month > 12) {
                        month = 12;
                    }
                    int maxDay = CalendarDate.getLunarMonthDays(year, month);
                    // Clamps the day to the month's length. For example, day 30 in a 29-day lunar
                    // month becomes 29.
                    if (day >= maxDay) {
                        day = maxDay;
                    }
                    ((MonthAdapter) monthAdapter).months = DateUtils.getLunarMonthNames(year);
                    ((DayAdapter) dayAdapter).days = Arrays.asList(chineseDays).subList(0, maxDay);
                    // Builds the date from the lunar year, the lunar month (negative for a leap
                    // month) and the clamped day.
                    selectedDate = new CalendarDate(year, month, day, (byte) 0);
                } else {
                    // getDaysInMonth takes a zero-based month, hence month - 1. For example, the
                    // 31st in a 30-day month becomes the 30th.
                    int maxDay = CalendarDate.getDaysInMonth(year, month - 1);
                    if (day >= maxDay) {
                        day = maxDay;
                    }
                    ((MonthAdapter) monthAdapter).months = months;
                    // The pre-decrement turns the 1-based month back into the zero-based month
                    // that CalendarDate expects.
                    selectedDate = new CalendarDate(year, --month, day);
                    ((DayAdapter) dayAdapter).days = Arrays.asList(days)
                            .subList(0, maxDay);
                }

                // Moves a wheel only when its index differs from selectedDate. That corrects
                // clamped days and month positions that shifted under a leap month.
                if (calendarTypeWheel.getCurrentItem() == 1) {
                    if (yearWheel.getCurrentItem() != selectedDate.get(CalendarDate.CHINESE_YEAR)
                            - 1901) {
                        yearWheel.setCurrentItem(selectedDate.get(CalendarDate.CHINESE_YEAR)
                                - 1901);
                    }

                    if (dayWheel.getCurrentItem() != selectedDate.get(CalendarDate.CHINESE_DATE) - 1) {
                        dayWheel.setCurrentItem(selectedDate.get(CalendarDate.CHINESE_DATE) - 1);
                    }

                    // The 1-based position in the lunar month list, including a leap month,
                    // converted to a wheel index.
                    int monthIdx = DateUtils.getLunarMonthPosition(selectedDate) - 1;

                    if (monthWheel.getCurrentItem() != monthIdx) {
                        monthWheel.setCurrentItem(monthIdx);
                    }
                } else {
                    if (dayWheel.getCurrentItem() != selectedDate.get(Calendar.DAY_OF_MONTH) - 1) {
                        dayWheel.setCurrentItem(selectedDate.get(Calendar.DAY_OF_MONTH) - 1);
                    }

                    if (yearWheel.getCurrentItem() != selectedDate.get(Calendar.YEAR) - 1901) {
                        yearWheel.setCurrentItem(selectedDate.get(Calendar.YEAR)
                                - 1901);
                    }

                    if (monthWheel.getCurrentItem() != selectedDate.get(Calendar.MONTH)) {
                        monthWheel.setCurrentItem(selectedDate.get(Calendar.MONTH));
                    }
                }

                // Re-setting the adapters refreshes the rows from the new month and day lists, and
                // refreshes the weekday and lunar year labels from the new selectedDate.
                yearWheel.setViewAdapter(yearAdapter);
                monthWheel.setViewAdapter(monthAdapter);
                dayWheel.setViewAdapter(dayAdapter);
                weekWheel.setViewAdapter(weekAdapter);
                changeSource = -1;
            }
        }
    };

    /**
     * Handles a turn of the month wheel with the same conversion, clamping and realignment as the
     * year listener. changeSource is 2 while it runs.
     */
    private WheelChangeListener monthListener = new WheelChangeListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (changeSource < 0) {
                changeSource = 2;
                int year = yearWheel.getCurrentItem() + 1901;
                int month = monthWheel.getCurrentItem() + 1;
                int day = dayWheel.getCurrentItem() + 1;
                if (calendarTypeWheel.getCurrentItem() == 1) {
                    int leapMonth = DateUtils.getLeapMonth(year);
                    // Maps the wheel position onto the lunar month number. For example, in a year
                    // with leap month 6, picking position 7 gives -6, which is the leap sixth
                    // month.
                    if (leapMonth != 0 && month > leapMonth + 1) {
                        month--;
                    } else if (leapMonth != 0 && month == leapMonth + 1) {
                        month = -leapMonth;
                    }
                    if (month > 12) {
                        month = 12;
                    }
                    // The lunar month's length sets both the day clamp and how many lunar day
                    // labels are shown.
                    int maxDay = CalendarDate.getLunarMonthDays(year, month);
                    if (day >= maxDay) {
                        day = maxDay;
                    }
                    ((MonthAdapter) monthAdapter).months = DateUtils.getLunarMonthNames(year);

                    ((DayAdapter) dayAdapter).days = Arrays.asList(chineseDays).subList(0, maxDay);
                    selectedDate = new CalendarDate(year, month, day, (byte) 0);
                } else {
                    int maxDay = CalendarDate.getDaysInMonth(year, month - 1);
                    if (day >= maxDay) {
                        day = maxDay;
                    }
                    ((MonthAdapter) monthAdapter).months = months;
                    // Converts back to a zero-based month after maxDay has used month - 1.
                    selectedDate = new CalendarDate(year, --month, day);
                    ((DayAdapter) dayAdapter).days = Arrays.asList(days)
                            .subList(0, maxDay);
                }
                if (calendarTypeWheel.getCurrentItem() == 1) {
                    if (yearWheel.getCurrentItem() != selectedDate.get(CalendarDate.CHINESE_YEAR)
                            - 1901) {
                        yearWheel.setCurrentItem(selectedDate.get(CalendarDate.CHINESE_YEAR)
                                - 1901);
                    }

                    if (dayWheel.getCurrentItem() != selectedDate.get(CalendarDate.CHINESE_DATE) - 1) {
                        dayWheel.setCurrentItem(selectedDate.get(CalendarDate.CHINESE_DATE) - 1);
                    }

                    // Re-derived from the new date, because a leap month shifts every later
                    // month's index by one.
                    int monthIdx = DateUtils.getLunarMonthPosition(selectedDate) - 1;

                    if (monthWheel.getCurrentItem() != monthIdx) {
                        monthWheel.setCurrentItem(monthIdx);
                    }
                } else {
                    if (dayWheel.getCurrentItem() != selectedDate.get(Calendar.DAY_OF_MONTH) - 1) {
                        dayWheel.setCurrentItem(selectedDate.get(Calendar.DAY_OF_MONTH) - 1);
                    }

                    if (yearWheel.getCurrentItem() != selectedDate.get(Calendar.YEAR) - 1901) {
                        yearWheel.setCurrentItem(selectedDate.get(Calendar.YEAR)
                                - 1901);
                    }

                    if (monthWheel.getCurrentItem() != selectedDate.get(Calendar.MONTH)) {
                        monthWheel.setCurrentItem(selectedDate.get(Calendar.MONTH));
                    }
                }

                yearWheel.setViewAdapter(yearAdapter);
                monthWheel.setViewAdapter(monthAdapter);
                dayWheel.setViewAdapter(dayAdapter);
                weekWheel.setViewAdapter(weekAdapter);
                changeSource = -1;
            }
        }
    };

    /**
     * Handles a turn of the day wheel with the same steps as the year and month listeners.
     * changeSource is 3 while it runs.
     */
    private WheelChangeListener dayListener = new WheelChangeListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (changeSource < 0) {
                changeSource = 3;
                int year = yearWheel.getCurrentItem() + 1901;
                int month = monthWheel.getCurrentItem() + 1;
                int day = dayWheel.getCurrentItem() + 1;
                if (calendarTypeWheel.getCurrentItem() == 1) {
                    int leapMonth = DateUtils.getLeapMonth(year);
                    if (leapMonth != 0 && month > leapMonth + 1) {
                        month--;
                    } else if (leapMonth != 0 && month == leapMonth + 1) {
                        month = -leapMonth;
                    }
                    if (month > 12) {
                        month = 12;
                    }
                    int maxDay = CalendarDate.getLunarMonthDays(year, month);
                    // The day list is already trimmed to the month's length, so this mainly guards
                    // indexes left over from a longer list. day >= maxDay behaves like day >
                    // maxDay, because equal values are unchanged.
                    if (day >= maxDay) {
                        day = maxDay;
                    }

                    ((MonthAdapter) monthAdapter).months = DateUtils.getLunarMonthNames(year);
                    ((DayAdapter) dayAdapter).days = Arrays.asList(chineseDays).subList(0, maxDay);
                    selectedDate = new CalendarDate(year, month, day, (byte) 0);
                } else {
                    int maxDay = CalendarDate.getDaysInMonth(year, month - 1);
                    if (day >= maxDay) {
                        day = maxDay;
                    }
                    ((MonthAdapter) monthAdapter).months = months;
                    // The date's weekday changes with the day, so the week wheel label is
                    // refreshed when its adapter is re-set below.
                    selectedDate = new CalendarDate(year, --month, day);
                    ((DayAdapter) dayAdapter).days = Arrays.asList(days).subList(0, maxDay);
                }

                if (calendarTypeWheel.getCurrentItem() == 1) {
                    if (yearWheel.getCurrentItem() != selectedDate.get(CalendarDate.CHINESE_YEAR)
                            - 1901) {
                        yearWheel.setCurrentItem(selectedDate.get(CalendarDate.CHINESE_YEAR)
                                - 1901);
                    }

                    if (dayWheel.getCurrentItem() != selectedDate.get(CalendarDate.CHINESE_DATE) - 1) {
                        dayWheel.setCurrentItem(selectedDate.get(CalendarDate.CHINESE_DATE) - 1);
                    }

                    int monthIdx = DateUtils.getLunarMonthPosition(selectedDate) - 1;

                    if (monthWheel.getCurrentItem() != monthIdx) {
                        monthWheel.setCurrentItem(monthIdx);
                    }
                } else {
                    if (dayWheel.getCurrentItem() != selectedDate.get(Calendar.DAY_OF_MONTH) - 1) {
                        dayWheel.setCurrentItem(selectedDate.get(Calendar.DAY_OF_MONTH) - 1);
                    }

                    if (yearWheel.getCurrentItem() != selectedDate.get(Calendar.YEAR) - 1901) {
                        yearWheel.setCurrentItem(selectedDate.get(Calendar.YEAR)
                                - 1901);
                    }

                    if (monthWheel.getCurrentItem() != selectedDate.get(Calendar.MONTH)) {
                        monthWheel.setCurrentItem(selectedDate.get(Calendar.MONTH));
                    }
                }

                yearWheel.setViewAdapter(yearAdapter);
                monthWheel.setViewAdapter(monthAdapter);
                dayWheel.setViewAdapter(dayAdapter);
                weekWheel.setViewAdapter(weekAdapter);
                changeSource = -1;
            }
        }
    };

    /**
     * Its months field is a public list that the listeners replace. It starts as the shared
     * Gregorian list, and the row count follows whichever list is assigned.
     */
    private class MonthAdapter implements WheelViewAdapter {
        public List<String> months = SelectCalendarView.this.months;

        @Override
        public int getItemsCount() {
            return months.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView textView = convertView == null ? createItem(parent.getContext())
                    : (TextView) convertView;
            // Appends the month suffix to each label in both calendar modes.
            textView.setText(months.get(index) + "月");
            return textView;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }
    }

    /**
     * Its days field is a public list that the listeners replace with trimmed views. It starts as
     * all 31 Gregorian labels.
     */
    private class DayAdapter implements WheelViewAdapter {
        public List<String> days = Arrays.asList(SelectCalendarView.this.days);

        @Override
        public int getItemsCount() {
            return days.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView textView = convertView == null ? createItem(parent.getContext())
                    : (TextView) convertView;
            // An index past a shorter replacement list throws. The exception is logged and the
            // recycled view keeps its previous text.
            try {
                // Gregorian day numbers get the day suffix, while lunar day labels are shown as
                // they are.
                if (calendarTypeWheel.getCurrentItem() == 0) {
                    textView.setText(days.get(index) + "日");
                } else {
                    textView.setText(days.get(index));
                }
            } catch (Exception e) {
                LogUtil.e(this, e.toString());
            }
            return textView;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }
    }

    /**
     * Inflates a row from item_select_calendar with no parent. The layout's root must be a
     * TextView, because the result is cast.
     */
    private TextView createItem(Context context) {
        return (TextView) LayoutInflater.from(context)
                .inflate(R.layout.item_select_calendar, null);
    }

    /**
     * get date selected in wheel
     * 
     * @return calendar date
     */
    public CalendarDate getSelectedDate() {
        // Returns the internal instance rather than a copy. The listeners assign new instances
        // instead of changing this one.
        return selectedDate;
    }
}
