/*
 * Draws a schedule calendar either as a grid of one, two or four weeks or as a single-day card.
 * Both are inflated into this layout at once, and setDisplayedWeeks switches between them by
 * visibility. calendarAdapter feeds the week grid, sizing each cell to a seventh of the view width
 * and picking divider gradients by the cell's row and column. While badge editing is on, a tap on
 * a grid cell or on the single-day date toggles a badge image, and grid position 0 and the
 * single-day badge are kept in step. saveBadges and restoreBadges snapshot and reapply the badges
 * shown by the grid's current child views.
 */
package com.yy.pomodoro.widget.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.CalendarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarView extends LinearLayout {

    private TextView titleText;
    private GridView calendarGrid;

    /**
     *  每个日历中天项的大小，同时也是包裹它的AbsListView.LP的大小
     */
    private int cellSize;
    
    /**
     * 勋章编辑时使用的勋章图标，点击日历天数的时候判断当前勋章是否符合条件
     */
    private Drawable badgeDrawable;

    /**
     * 是否可编辑
     */
    private boolean badgeEditable = false;
    
    /**
     * Indexed by getWeekday() - 1, so weekday 1 shows Monday and 7 shows Sunday; a weekday outside
     * 1 to 7 would throw.
     */
    private String[] weekdayNames;
    
    private View weekLayout;
    private View oneDayLayout;
    private TextView oneDayDateText;
    private TextView dayOfWeekText;
    private TextView monthYearText;
    private TextView oneDayTitleText;
    private ImageView oneDayBadge;

    /**
     * Cells are recycled, so every divider visibility and background is set on each call rather
     * than only when the view is created.
     */
    private BaseListAdapter<CalendarDate> calendarAdapter = new BaseListAdapter<CalendarDate>() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CalendarDate item = getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_badge_calendar_cell, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_calendar);
                holder.badgeImage = (ImageView) convertView.findViewById(R.id.iv_badge);
                holder.dividerBottom = convertView.findViewById(R.id.divider_bottom);
                holder.dividerRight = convertView.findViewById(R.id.divider_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Recomputed per cell from the current width: a 700 px wide view gives 100 px square
            // cells.
            cellSize = getWidth() / 7;
            convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            holder.titleText.setText(String.valueOf(item.get(Calendar.DAY_OF_MONTH)));
            
            // 设置日历分隔画线的属性和可见性
            int totalRow = calendarAdapter.getCount() / 7;
            
            // row is 1-based and equals position / 7 + 1: position 6 gives 7 % 7 == 0 and row 1,
            // while position 7 gives 8 / 7 + 1 = 2.
            int row;
            if ((position + 1) % 7 == 0) {
                row = (position + 1) / 7;
            } else {
                row = (position + 1) / 7 + 1;
            }
            int column = position % 7 + 1;
            
            // Both dividers are shown again first, since a recycled view may have had one hidden
            // while it held an edge cell.
            holder.dividerBottom.setVisibility(View.VISIBLE);
            holder.dividerRight.setVisibility(View.VISIBLE);
            
            // The last row has no bottom divider. Right-divider gradients fade toward the grid's
            // top and bottom edges, a single-row grid uses its own gradient, and middle rows use a
            // flat translucent white.
            if (row == totalRow) {
                holder.dividerBottom.setVisibility(View.GONE);
                if (row == 1) {
                    holder.dividerRight.setBackgroundResource(R.drawable.bg_schedule_one_row_gradient);
                } else {
                    holder.dividerRight.setBackgroundResource(R.drawable.bg_schedule_down_gradient);
                }
                
            } else if (row == 1) {
                holder.dividerRight.setBackgroundResource(R.drawable.bg_schedule_up_gradient);
            } else {
                holder.dividerRight.setBackgroundColor(Color.parseColor("#66ffffff"));
            }
            
            // The last column drops its right divider, and the outer columns fade their bottom
            // dividers toward the side edges.
            if (column == 7) {
                holder.dividerRight.setVisibility(View.GONE);
                holder.dividerBottom.setBackgroundResource(R.drawable.bg_schedule_right_gradient);
            } else if (column == 1) {
                holder.dividerBottom.setBackgroundResource(R.drawable.bg_schedule_left_gradient);
            } else {
                holder.dividerBottom.setBackgroundColor(Color.parseColor("#66ffffff"));
            }
            
            // The badge image is left untouched here, so a reused cell view keeps whatever badge
            // it last showed.
            return convertView;
        }
    };
    
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_badge_calendar, this);
        
        weekLayout = findViewById(R.id.rl_week_calendar);
        
        titleText = (TextView) findViewById(R.id.tv_title);
        calendarGrid = (GridView) findViewById(R.id.gv_calendar);
        calendarGrid.setAdapter(calendarAdapter);
        calendarGrid.setOnItemClickListener(itemClickListener);
        
        // A transparent selector keeps the grid from drawing its default highlight over tapped
        // cells.
        calendarGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        titleText.setText(R.string.schedule_name);
        
        inflate(context, R.layout.layout_calendar_one_day, this);
        
        oneDayLayout = findViewById(R.id.ll_one_day);
        oneDayDateText = (TextView) findViewById(R.id.tv_one_day_date);
        dayOfWeekText = (TextView) findViewById(R.id.tv_day_of_week);
        monthYearText = (TextView) findViewById(R.id.tv_month_year);
        oneDayTitleText = (TextView) findViewById(R.id.tv_one_day_title);
        oneDayBadge = (ImageView) findViewById(R.id.iv_one_day_badge);
        
        oneDayDateText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (badgeEditable) {
                    // Shows the badge when it is hidden or when a different non-null badge is
                    // being placed, so a tap with a new badge replaces the old one instead of
                    // removing it; a tap with the same badge hides it.
                    if (oneDayBadge.getVisibility() != View.VISIBLE ||
                            ((badgeDrawable != null) && oneDayBadge.getDrawable() != badgeDrawable)) {
                        oneDayBadge.setVisibility(View.VISIBLE);
                        oneDayBadge.setImageDrawable(badgeDrawable);
                        
                        // The single day mirrors the first grid cell, when the grid has a child
                        // at index 0.
                        View firstCell = calendarGrid.getChildAt(0);
                        ImageView firstBadgeImageView = firstCell == null ? null
                                : (ImageView) firstCell.findViewById(R.id.iv_badge);
                        if (firstBadgeImageView != null) {
                            firstBadgeImageView.setVisibility(View.VISIBLE);
                            firstBadgeImageView.setImageDrawable(badgeDrawable);
                        }
                    } else {
                        oneDayBadge.setVisibility(View.GONE);
                        
                        View firstCell = calendarGrid.getChildAt(0);
                        ImageView firstBadgeImageView = firstCell == null ? null
                                : (ImageView) firstCell.findViewById(R.id.iv_badge);
                        if (firstBadgeImageView != null) {
                            firstBadgeImageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }
    
    public void setTitleClickListener(View.OnClickListener listener) {
        titleText.setOnClickListener(listener);
        oneDayTitleText.setOnClickListener(listener);
    }
    
    /**
     * 展示一周、两周或是四周的日历，weeks为负数时展示单天
     */
    public void setDisplayedWeeks(int weeks) {
        CalendarDate startDate = AppModel.INSTANCE.getCalendarScheduleManager().getWeekStartDate();
        
        if (weeks < 0) {
            weekLayout.setVisibility(View.GONE);
            oneDayLayout.setVisibility(View.VISIBLE);
            
            CalendarDate date = AppModel.INSTANCE.getCalendarScheduleManager().getSelectedDate();
            int day = date.get(Calendar.DAY_OF_MONTH);
            int dayOfWeek = date.getWeekday();
            
            // Calendar.MONTH is zero-based, so the index is shifted: index 2 becomes 3 and prints
            // as 03.
            int month = date.get(Calendar.MONTH) + 1;
            int year = date.get(Calendar.YEAR);
            
            // Zero-padded to two digits, so day 5 shows as 05.
            oneDayDateText.setText(String.format("%02d", day));
            dayOfWeekText.setText(weekdayNames[dayOfWeek - 1]);
            monthYearText.setText(String.format("%02d.%04d", month, year));
            
            final View splashView = oneDayLayout.findViewById(R.id.view_one_day_splash);
            
            // The single-day card has its own splash view, hidden when the animation ends. Setting
            // the listener after starting still works, since the animation only ends on a later
            // frame.
            Animation splashAnim = AnimationUtils.loadAnimation(getContext(), R.anim.schedule_splash);
            splashView.startAnimation(splashAnim);
            
            splashAnim.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    splashView.setVisibility(View.GONE);
                }
            });
        } else {
            oneDayLayout.setVisibility(View.GONE);
            weekLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = calendarGrid.getLayoutParams();
            // 每行高度为可用宽度的1/7
            params.height = (ScreenUtils.getScreenWidth(getContext()) - 
                                    ((int) getResources().getDimension(R.dimen.schedule_margin)) * 2) 
                    * weeks / 7;
            // The height is the screen width less both margins, times weeks, over 7, with the
            // multiply done first. A 720 px screen with 10 px margins gives 700 * 2 / 7 = 200 px
            // for two weeks, or 100 px per row.
            calendarGrid.setLayoutParams(params);
            
            int startWeekday = startDate.getWeekday();
            
            // 回退到本周第一天
            if (startWeekday != 1) {
                // Weekday 1 is taken as the first day of the week, so a start on weekday 3 moves
                // back 2 days. The add changes this startDate object in place.
                startDate.add(Calendar.DAY_OF_MONTH, -(startWeekday - 1));
            }
            
            List<CalendarDate> dataList = new ArrayList<CalendarDate>();
            // Each day is built on a fresh Calendar copied from startDate's millis, so startDate
            // itself is not advanced. Two weeks give 14 days, and a count of 0 gives an empty
            // list.
            for (int i = 0; i < 7 * weeks; i++) {
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(startDate.getTimeInMillis());
                day.add(Calendar.DAY_OF_MONTH, i);
                dataList.add(new CalendarDate(day.getTime()));
            }
            
            calendarAdapter.setItems(dataList);
            calendarAdapter.notifyDataSetChanged();
            
            animateSplash();
        }
        
    }
    
    /**
     * One entry per grid child in child order, null where the badge was GONE; saveBadges fills it
     * and restoreBadges reads it.
     */
    List<Drawable> savedBadges = new ArrayList<Drawable>();
    
    public void saveBadges() {
        savedBadges.clear();
        
        // Walks child views, not adapter items, so only cells that currently have a view are
        // recorded; an INVISIBLE badge still counts as present.
        for (int i = 0; i < calendarGrid.getChildCount(); i++) {
            View calendarCell = calendarGrid.getChildAt(i);
            ImageView badgeImageView = (ImageView) calendarCell.findViewById(R.id.iv_badge);
            if (badgeImageView.getVisibility() == View.GONE) {
                savedBadges.add(null);
            } else {
                savedBadges.add(badgeImageView.getDrawable());
            }
        }
    }
    
    public void restoreBadges() {
        for (int i = 0; i < calendarGrid.getChildCount(); i++) {
            View calendarCell = calendarGrid.getChildAt(i);
            ImageView badgeImageView = (ImageView) calendarCell.findViewById(R.id.iv_badge);
            
            // Children beyond the saved list, for example after a switch from two weeks to four,
            // get no badge.
            Drawable badgeDrawable = savedBadges.size() <= i ? null : savedBadges.get(i);
            
            
            if (badgeDrawable == null) {
                badgeImageView.setVisibility(View.GONE);
            } else {
                badgeImageView.setVisibility(View.VISIBLE);
                badgeImageView.setImageDrawable(badgeDrawable);
            }
        }
        
        // The single-day badge follows the first saved entry, matching the grid's first cell; with
        // nothing saved it is hidden.
        Drawable oneDayBadgeDrawable = savedBadges.size() == 0 ? null : savedBadges.get(0);
        
        if (oneDayBadgeDrawable == null) {
            oneDayBadge.setVisibility(View.GONE);
        } else {
            oneDayBadge.setVisibility(View.VISIBLE);
            oneDayBadge.setImageDrawable(oneDayBadgeDrawable);
        }
    }
    
    public void setTitle(String title) {
        oneDayTitleText.setText(title);
        titleText.setText(title);
    }
    
    /**
     * Only the week title is read back. After setTitle both titles hold the same text, but before
     * that the one-day title keeps its layout text while this one holds the schedule name.
     */
    public String getTitle() {
        return titleText.getText().toString();
    }
    
    public void setBadgeEditable(boolean editable) {
        badgeEditable = editable;
    }
    public void setBadgeDrawable(Drawable badge) {
        badgeDrawable = badge;
    }

    /**
     * 点击日历天数时切换该天的勋章
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (badgeEditable) {
                // Cells made by calendarAdapter already carry a holder; the fallback builds one
                // with only the title and badge, which is all this listener uses.
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.titleText = (TextView) view.findViewById(R.id.tv_calendar);
                    holder.badgeImage = (ImageView) view.findViewById(R.id.iv_badge);
                    view.setTag(holder);
                }

                if (holder.badgeImage.getVisibility() != View.VISIBLE
                        || ((badgeDrawable != null) && holder.badgeImage.getDrawable() != badgeDrawable)) {
                    holder.badgeImage.setVisibility(View.VISIBLE);
                    holder.badgeImage.setImageDrawable(badgeDrawable);
                    
                    // Adapter position 0 is the day the single-day card mirrors, so its badge
                    // changes with the cell's badge.
                    if (position == 0) {
                        oneDayBadge.setVisibility(View.VISIBLE);
                        oneDayBadge.setImageDrawable(badgeDrawable);
                    }
                } else {
                    holder.badgeImage.setVisibility(View.GONE);
                    
                    if (position == 0) {
                        oneDayBadge.setVisibility(View.GONE);
                    }
                }
            }

        }
    };

    /**
     * 日历单元格的ViewHolder，包括日期、勋章和分隔线
     */
    private final class ViewHolder {
        TextView titleText;
        ImageView badgeImage;

        View dividerRight;
        View dividerBottom;
    }
    

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // The constructor has already inflated the layouts, so the splash view exists and the
        // first splash can start once inflation from XML finishes.
        animateSplash();
    }
    
    /**
     * Called on inflation and on every week-grid refresh; the splash view is set GONE when its
     * animation ends.
     */
    private void animateSplash() {
        final View splashView = findViewById(R.id.view_splash);
        
        Animation splashAnim = AnimationUtils.loadAnimation(getContext(), R.anim.schedule_splash);
        splashView.startAnimation(splashAnim);
        
        splashAnim.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                splashView.setVisibility(View.GONE);
            }
        });
    }
    
    {
        // An instance initializer runs before the constructor body, so the names exist before any
        // setDisplayedWeeks call.
        weekdayNames = new String[] {
          "Monday",
          "Tuesday",
          "Wednesday",
          "Thursday",
          "Friday",
          "Saturday",
          "Sunday"  
        };
    }
}
