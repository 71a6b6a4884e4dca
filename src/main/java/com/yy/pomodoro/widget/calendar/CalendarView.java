/*
 * Hosts a calendar header with a week pager and a month pager, swapping them when a month view
 * slides in or out, and paints a weather scene behind them. The first two characters of the cached
 * WEATHER map's "icon" entry, together with the current TimeOfDay and DayPhase, choose a
 * background, a sun or moon image, one cloud particle layer and one effect layer. A repeating task
 * on weatherHandler calls updateWeather only when one of those three inputs changes; attaching
 * restarts the task and detaching stops it. Page-change callbacks rewrite the date label and show
 * the today button only when the visible page lacks today.
 */
package com.yy.pomodoro.widget.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.CalendarUtils;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.activity.calendar.AddEventActivity;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.domain.Weather;
import com.yy.pomodoro.widget.calendar.listeners.CalendarClickListener;
import com.yy.pomodoro.widget.calendar.listeners.CalendarPageChangeListener;
import com.yy.pomodoro.widget.calendar.listeners.MonthViewListener;
import com.yy.pomodoro.widget.particle.ParticleColor;
import com.yy.pomodoro.widget.particle.ParticleView;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 日历
 */
public class CalendarView extends RelativeLayout implements CalendarPageChangeListener,MonthViewListener {
    /**
     * Receives the farm, schedule and space taps sorted out by the gesture detector; while it is
     * null, single taps do nothing.
     */
    private CalendarClickListener clickListener;
	
	/**
	 * Runs the deferred view changes that updateWeather posts.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Drives the repeating weather check; weatherTask is kept in a field so attach and detach can
	 * remove exactly that runnable.
	 */
	private Handler weatherHandler = new Handler();
	private Runnable weatherTask;
	
    /**
     * Background drawable chosen for the current weather, 0 until cached or updated weather sets
     * it. onMonthViewIn maps it to a vague counterpart and onMonthViewOut puts it back.
     */
    private int backgroundRes = 0;
    /**
     * These three values are computed together in updateWeather and applied later on uiHandler; a
     * sunMoonRes of 0 clears the sun/moon image.
     */
    private WeatherEffect weatherEffect = WeatherEffect.NONE;
    private SceneType sceneType = SceneType.NORMALDAY;
    private int sunMoonRes = 0;
    
    /**
     * Last TimeOfDay and DayPhase seen by the weather task. Both start at NONE, which
     * currentTimeOfDay and currentDayPhase never return, so the first run with cached weather
     * always refreshes.
     */
    private TimeOfDay timeOfDay = TimeOfDay.NONE;
    private DayPhase dayPhase = DayPhase.NONE;
    
    /**
     * Two-character icon prefix currently shown; the weather task compares the cache against it to
     * detect a change.
     */
    private String weatherIcon = "";

	/**
	 * Effect layer picked in updateWeather: RAIN shows the rain view, THUNDER shows thunder plus
	 * rain, SNOW and STAR show their own view, NONE shows none.
	 */
	public enum WeatherEffect {
		NONE, 
		RAIN, 
		THUNDER, 
		SNOW, 
		STAR,
	}

	/**
	 * Chooses which one of the four cloud particle views showSceneParticle makes visible.
	 */
	public enum SceneType {
		NORMALDAY, 
		NORMALNIGHT, 
		RAINDAY, 
		RAINNIGHT,
	}
	
	public enum TimeOfDay {
		NONE,
		NORMAL,
		MORNING,
		EVENING,
	}
	
	public enum DayPhase {
		NONE,
		DAY,
		NIGHT,
	}
	
	/**
	 * While true, showSceneParticle shows nothing, so weather refreshes cannot bring cloud layers
	 * back during a custom animation.
	 */
	boolean customAnimating = false;
    
    private GestureDetector gestureDetector;

    private ImageView backButton;
    private ImageView addEventButton;		
    private TextView  dateText;			
    private LoopMonthViewPager monthPager;
    private LoopWeekViewPager weekPager;
    private ImageView todayButton;	
    private ImageView waterButton;
    
    private ParticleView cloudDayView;
    private ParticleView cloudNightView;
    private ParticleView rainDayView;
    private ParticleView rainNightView;
    
    private ParticleView starView;
    private ParticleView snowView;
    private ParticleView thunderView;
    private ParticleView rainView;
    
    private ImageView backgroundView;
    private ImageView sunMoonView;
        
    private AnimationDrawable waterAnimation;

    /**
     * Inflates the layout, applies any cached weather background at once, starts the weather task,
     * then binds views, particle textures and listeners. The task is posted before the
     * findViewById calls, but a post runs on a later turn of this thread's message loop, by which
     * time the views are bound.
     */
    public CalendarView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_calendar, this);
        
        HashMap<String,String> weather = (HashMap<String, String>) PreferenceStore.get(AppModel.INSTANCE.getContext(), PreferenceStore.CacheKey.WEATHER,
                new TypeReference<HashMap<String, String>>() {
        });
        if (weather != null && !EmptyCheck.isEmpty(weather)) {
        	// Only the first two characters of the icon are kept, so the stored icon must have at
        	// least two.
        	weatherIcon = weather.get("icon").substring(0,2);
        	backgroundRes = backgroundForIcon(weatherIcon);
        	setBackgroundResource(backgroundRes);
        }
        
        // Re-check the cached weather every minute and refresh the scene when it or the time of day changes
        weatherHandler.post(weatherTask = new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> weather = (HashMap<String, String>) PreferenceStore.get(AppModel.INSTANCE.getContext(),
                        PreferenceStore.CacheKey.WEATHER, new TypeReference<HashMap<String, String>>() {
                        });
                if (weather != null && !EmptyCheck.isEmpty(weather)) {
                	// Refresh only when the icon prefix, the time-of-day band or the day phase
                	// differs from what was last applied; otherwise the check just reschedules.
                	if (!weatherIcon.equals(weather.get("icon").substring(0, 2))
                			|| currentTimeOfDay() != timeOfDay
                			|| currentDayPhase() != dayPhase) {
                		timeOfDay = currentTimeOfDay();
                		dayPhase = currentDayPhase();
                		weatherIcon = weather.get("icon").substring(0, 2);
                		
                		// A new Weather carrying only the icon is enough, because updateWeather
                		// reads nothing else from it.
                		Weather w = new Weather();
                		w.icon = weatherIcon;
                		updateWeather(w);
                	}
                }
                // Reschedules itself whatever the cache held, so the check keeps repeating until
                // onDetachedFromWindow removes it.
                weatherHandler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
            }
        });
        
        // Turns taps on this view into farm, schedule or space clicks by raw screen position;
        // onTouchEvent passes every event here.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                float x = e.getRawX();
                float y = e.getRawY();
                if (clickListener != null) {
                    // The farm hit test is checked before the schedule one, so the farm wins where
                    // both match; any other tap is a space click.
                    if (ScreenUtils.isFarmClick(context, x, y)) {
                        clickListener.onFarmClick();
                   } else if (ScreenUtils.isScheduleClick(context, x, y)) {
                      clickListener.onScheduleClick();
                      // The progress dialog is shown only when the host is a FragmentActivity; the
                      // schedule click is reported either way.
                      if (getContext() instanceof FragmentActivity) {
                          AppModel.INSTANCE.getTaskDialogController().showProgressDialog((FragmentActivity) getContext(), ".....", false);
                      }
                    } else {
                        clickListener.onSpaceClick();
                    }
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown claims the gesture; otherwise the detector would not
                // get the later events it needs to confirm a single tap.
                return true;
            }
        });

        backButton = (ImageView) findViewById(R.id.iv_back);
        addEventButton = (ImageView) findViewById(R.id.iv_add_event);
        dateText = (TextView) findViewById(R.id.tv_date);
        monthPager = (LoopMonthViewPager) findViewById(R.id.lvp_month);
        weekPager = (LoopWeekViewPager) findViewById(R.id.lvp_week);        
        todayButton = (ImageView) findViewById(R.id.iv_today);
        waterButton = (ImageView) findViewById(R.id.iv_water); 
        cloudDayView = (ParticleView) findViewById(R.id.pv_cloudnormalday);
        cloudNightView = (ParticleView) findViewById(R.id.pv_cloudnormalnight);
        rainDayView = (ParticleView) findViewById(R.id.pv_cloudrainday);
        rainNightView = (ParticleView) findViewById(R.id.pv_cloudrainnight);   
        starView = (ParticleView) findViewById(R.id.pv_splash_stars);
        snowView = (ParticleView) findViewById(R.id.pv_snowflake);
        thunderView = (ParticleView) findViewById(R.id.pv_lighting);
        rainView = (ParticleView) findViewById(R.id.pv_rain_drop);
        backgroundView = (ImageView) findViewById(R.id.iv_background);
        sunMoonView = (ImageView) findViewById(R.id.iv_sunandmoon);
        
        // The water button's background must be an AnimationDrawable in the layout, or this cast
        // throws.
        waterAnimation = (AnimationDrawable) waterButton.getBackground();
        
        // The view starts in week mode; onMonthViewIn and onMonthViewOut swap which pager is
        // visible.
        monthPager.setVisibility(GONE);
        
        // Each cloud layer gets the same four ParticleColor entries, every component stepping from
        // 0.6 to 0.9.
        cloudDayView.setTextures(new ParticleColor[] { 
        		new ParticleColor(0.6f, 0.6f, 0.6f, 0.6f), 
        		new ParticleColor(0.7f, 0.7f, 0.7f, 0.7f),
        		new ParticleColor(0.8f, 0.8f, 0.8f, 0.8f), 
        		new ParticleColor(0.9f, 0.9f, 0.9f, 0.9f)});
        cloudNightView.setTextures(new ParticleColor[] { 
        		new ParticleColor(0.6f, 0.6f, 0.6f, 0.6f),
        		new ParticleColor(0.7f, 0.7f, 0.7f, 0.7f), 
        		new ParticleColor(0.8f, 0.8f, 0.8f, 0.8f), 
        		new ParticleColor(0.9f, 0.9f, 0.9f, 0.9f)});
        rainDayView.setTextures(new ParticleColor[] { 
        		new ParticleColor(0.6f, 0.6f, 0.6f, 0.6f), 
        		new ParticleColor(0.7f, 0.7f, 0.7f, 0.7f),
        		new ParticleColor(0.8f, 0.8f, 0.8f, 0.8f), 
        		new ParticleColor(0.9f, 0.9f, 0.9f, 0.9f)});
        rainNightView.setTextures(new ParticleColor[] { 
        		new ParticleColor(0.6f, 0.6f, 0.6f, 0.6f),
        		new ParticleColor(0.7f, 0.7f, 0.7f, 0.7f), 
        		new ParticleColor(0.8f, 0.8f, 0.8f, 0.8f), 
        		new ParticleColor(0.9f, 0.9f, 0.9f, 0.9f)});
        
        this.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).toggleMenu();
                }
            }
        });
        
        this.addEventButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in go through IntentNavigator.openWxEntry instead of
                // the add-event screen; the click is counted in both cases.
                if (AppModel.INSTANCE.isLoggedIn() == false) {
                	IntentNavigator.openWxEntry(getContext());
                } else {
                    if (getContext() instanceof Activity) {
                        Intent intent = new Intent(getContext(), AddEventActivity.class);
                        Calendar cal = Calendar.getInstance();
                        CalendarDate selected = AppModel.INSTANCE.getCalendarModel().getSelectedDate();
                        // getMonth is treated as 1-based and Calendar months as 0-based, so a
                        // selected 5 March gives 3 and is set as 2. Hour and minute keep the
                        // current clock time from getInstance.
                        cal.set(CalendarUtils.getYear(selected), CalendarUtils.getMonth(selected) - 1, selected.get(Calendar.DAY_OF_MONTH));
                        intent.putExtra("remind_time", cal);
                        getContext().startActivity(intent);
                    }
                }
                MiStatInterface.recordCountEvent("add_event_click", "add_event_click");
            }
        });
        
        // This view gets month in/out events from both pagers and page changes from each, which
        // keeps the date label in step with whichever pager is shown.
        weekPager.setMonthViewListener((MonthViewListener) this);
        monthPager.setMonthViewListener((MonthViewListener) this);
        monthPager.setPageListener(this);
        weekPager.setWeekPageListener(this);
        
        todayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pagers are moved to today, so switching modes afterwards stays on today.
                weekPager.setDate(new CalendarDate());
                monthPager.setDate(new CalendarDate());
            }
        });
        
    }
    
    public final void setClickListener(CalendarClickListener listener) {
        this.clickListener = listener;
    }
    
    public final void refreshPagers() {
        this.weekPager.refresh();
        this.monthPager.refresh();
    }    

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the view itself goes to the gesture detector, and its result decides
        // whether this view keeps receiving the gesture.
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onMonthPageChanged(MonthView monthView) {
        // For the current month the label shows month/day of today and the today button is hidden;
        // any other month shows year/month and offers the button.
        CalendarDate today = new CalendarDate();
        int currentYear = CalendarUtils.getYear(today);
        int currentMonth = CalendarUtils.getMonth(today);
        if (currentYear == monthView.getYear() && currentMonth == monthView.getMonth()) {
            dateText.setText(CalendarUtils.formatNumber(currentMonth) + "/" + CalendarUtils.formatNumber(today.get(Calendar.DAY_OF_MONTH)));
            todayButton.setVisibility(View.GONE);
        } else {
            dateText.setText(monthView.getYear() + "/" + CalendarUtils.formatNumber(monthView.getMonth()));
            todayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWeekPageChanged(CalendarWeek weekView) {
        CalendarDate today = new CalendarDate();
        long now = System.currentTimeMillis();
        // The week counts as current when now is after the first date's time and before one day
        // past the last date's time, so the whole last day is included. Otherwise the label shows
        // the year and month of the last date.
        if (now < weekView.getLastDate().getTimeInMillis() + DateUtils.DAY_IN_MILLIS
                && now > weekView.getFirstDate().getTimeInMillis()) {
            dateText.setText(CalendarUtils.formatNumber(CalendarUtils.getMonth(today)) + "/" + CalendarUtils.formatNumber(today.get(Calendar.DAY_OF_MONTH)));
            todayButton.setVisibility(View.GONE);
        } else {
            todayButton.setVisibility(View.VISIBLE);
            dateText.setText(CalendarUtils.getYear(weekView.getLastDate()) + "/" + CalendarUtils.formatNumber(CalendarUtils.getMonth(weekView.getLastDate())));
        }
    }
    
    @Override
    public void onMonthViewIn() {
    	// The month pager opens on today when the visible week holds it, else on the week's last
    	// date, so a week spanning two months opens on the later month.
    	if(weekPager.getCurrentWeek().containsToday()){
    		monthPager.setDate(new CalendarDate());
    	} else {
    		monthPager.setDate(weekPager.getCurrentWeek().getLastDate());
    	}
    	monthPager.setVisibility(VISIBLE);
    	weekPager.setVisibility(GONE);
    	
    	// In month mode the view's own background becomes transparent and backgroundView shows the
    	// vague counterpart of backgroundRes; any unlisted value, including 0, keeps
    	// bg_vague_calendar.
    	setBackgroundResource(R.drawable.bg_transparent);
    	backgroundView.setVisibility(VISIBLE);
    	int bgVagueRes = R.drawable.bg_vague_calendar;
    	switch(backgroundRes) {
    	case R.drawable.bg_calendar:
    		bgVagueRes = R.drawable.bg_vague_calendar;
    		break;
    	case R.drawable.bg_calendar_cloud:
    		bgVagueRes = R.drawable.bg_vague_calendar_cloud;
    		break;
    	case R.drawable.bg_calendar_evening:
    		bgVagueRes = R.drawable.bg_vague_calendar_evening;
    		break;
    	case R.drawable.bg_calendar_morning:
    		bgVagueRes = R.drawable.bg_vague_calendar_morning;
    		break;
    	case R.drawable.bg_calendar_night:
    		bgVagueRes = R.drawable.bg_vague_calendar_night;
    		break;
    	case R.drawable.bg_calendar_rain:
    		bgVagueRes = R.drawable.bg_vague_calendar_rain;
    		break;
    	}
    	backgroundView.setImageResource(bgVagueRes);
    }
    
    

    @Override
    public void onMonthViewOut() {
    	// Restores the weather background; when backgroundRes is still 0 this clears the view's
    	// background.
    	setBackgroundResource(backgroundRes);
    	backgroundView.setVisibility(GONE);
    	
    	weekPager.setVisibility(VISIBLE);
    	monthPager.setVisibility(GONE);
    	
        // The week pager moves only when the shown month differs from the month of its current
        // week's last date: to today for the current month, otherwise to day 1 of the shown month,
        // with its month reduced by one as in the add-event handler.
        if (!monthPager.getCurrentMonthView().isSameMonth(weekPager.getCurrentWeek().getLastDate())) {
            if (monthPager.getCurrentMonthView().isCurrentMonth()) {
                weekPager.setDate(new CalendarDate());
            } else {
                weekPager.setDate(new CalendarDate(monthPager.getYear(), monthPager.getMonth() - 1, 1));
            }
        }
    }

    /**
     * The pagers are moved and then the label is refreshed directly from whichever pager is
     * visible.
     */
    public final void resetToToday() {
        CalendarDate today = new CalendarDate();
        weekPager.setDate(today);
        monthPager.setDate(today);
        if (weekPager.getVisibility() == VISIBLE) {
            onWeekPageChanged(weekPager.getCurrentWeek());
        } else {
            onMonthPageChanged(monthPager.getCurrentMonthView());
        }
    }

    /**
     * Clears the selection in the current week and has the current month view refresh its weeks,
     * leaving both pagers on their pages.
     */
    public final void refreshCurrentPages() {
        this.weekPager.getCurrentWeek().clearSelection();
        this.monthPager.getCurrentMonthView().refreshWeeks();
    }
    
	/**
	 * Code 01 during MORNING or EVENING gives the morning or evening background. Otherwise by day
	 * 01–03, 13 and unlisted codes give bg_calendar, 04 the cloud one and 09–11 the rain one; at
	 * night every listed code gives bg_calendar_night and only unlisted codes give bg_calendar.
	 * Example: "04" at 14:00 gives bg_calendar_cloud, at 22:00 bg_calendar_night.
	 */
	private static int backgroundForIcon(String weatherIcon) {

		int bgRes = R.drawable.bg_calendar_rain;
		if (weatherIcon.contains("01") && currentTimeOfDay() == TimeOfDay.MORNING) {
			bgRes = R.drawable.bg_calendar_morning;
		} else if (weatherIcon.contains("01") && currentTimeOfDay() == TimeOfDay.EVENING) {
			bgRes = R.drawable.bg_calendar_evening;
		} else {
			if (currentDayPhase() == DayPhase.DAY) {
				if (weatherIcon.contains("01") || weatherIcon.contains("02") || weatherIcon.contains("03")) {
					bgRes = R.drawable.bg_calendar;
				} else if (weatherIcon.contains("04")) {
					bgRes = R.drawable.bg_calendar_cloud;
				} else if (weatherIcon.contains("09") || weatherIcon.contains("10") || weatherIcon.contains("11")) {
					bgRes = R.drawable.bg_calendar_rain;
				} else if (weatherIcon.contains("13")) {
					bgRes = R.drawable.bg_calendar;
				} else {
					bgRes = R.drawable.bg_calendar;
				}
			} else {
				if (weatherIcon.contains("01") || weatherIcon.contains("02") || weatherIcon.contains("03")
						|| weatherIcon.contains("04") || weatherIcon.contains("09") || weatherIcon.contains("10")
						|| weatherIcon.contains("11") || weatherIcon.contains("13") || weatherIcon.contains("50")) {
					bgRes = R.drawable.bg_calendar_night;
				} else {
					bgRes = R.drawable.bg_calendar;
				}
			}
		}

		return bgRes;
	}
	
	/**
	 * MORNING covers 06:30 to 07:30 and EVENING 18:30 to 19:30, both ends inclusive by minute, so
	 * 07:30 is MORNING and 07:31 is NORMAL. The hour comes from the device's default time zone.
	 */
	private static TimeOfDay currentTimeOfDay() {
		TimeOfDay ret = TimeOfDay.NONE;
		
		Calendar cal = Calendar.getInstance();
		int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		int currentMinute = cal.get(Calendar.MINUTE);
		if ((currentHour == 6 && currentMinute >= 30) || (currentHour == 7 && currentMinute <= 30)) {
			ret = TimeOfDay.MORNING;
		} else if ((currentHour == 18 && currentMinute >= 30) || (currentHour == 19 && currentMinute <= 30)) {
			ret = TimeOfDay.EVENING;
		} else {
			ret = TimeOfDay.NORMAL;
		}
		
		return ret;
	}

	/**
	 * DAY runs from 06:30 through 19:30 inclusive. For example, 19:30 is DAY and 19:31 is NIGHT;
	 * 06:29 is NIGHT. NONE is never returned.
	 */
	private static DayPhase currentDayPhase() {
		DayPhase ret = DayPhase.NONE;

		Calendar cal = Calendar.getInstance();
		int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		int currentMinute = cal.get(Calendar.MINUTE);
		if ((currentHour == 6 && currentMinute >= 30) || (currentHour >= 7)) {
			if ((currentHour == 19 && currentMinute <= 30) || (currentHour < 19)) {
				ret = DayPhase.DAY;
			} else {
				ret = DayPhase.NIGHT;
			}
		} else {
			ret = DayPhase.NIGHT;
		}

		return ret;
	}
	
	/**
	 * Hides only the four cloud scene layers; rain, snow, thunder and star layers keep their
	 * state.
	 */
	private void hideParticles() {
		cloudDayView.setVisibility(GONE);
		cloudNightView.setVisibility(GONE);
		rainDayView.setVisibility(GONE);
		rainNightView.setVisibility(GONE);
	}
	
	/**
	 * Makes the one layer for sceneType visible without hiding the others, so callers hide first.
	 */
	private void showSceneParticle() {
		if (!customAnimating) {
			switch(sceneType) {
				case NORMALDAY:
					cloudDayView.setVisibility(VISIBLE);
					break;
				case NORMALNIGHT:
					cloudNightView.setVisibility(VISIBLE);
					break;
				case RAINDAY:
					rainDayView.setVisibility(VISIBLE);
					break;
				case RAINNIGHT:
					rainNightView.setVisibility(VISIBLE);
					break;
			}
		}
	}
	
	/**
	 * Stores the icon prefix and derives background, scene, effect and sun/moon from it and the
	 * clock. Scene rule: 01 in MORNING or EVENING is NORMALDAY; by day 09–11 are RAINDAY and the
	 * rest NORMALDAY; at night 01–04, 13 and 50 are NORMALNIGHT, 09–11 RAINNIGHT and others
	 * NORMALDAY. A null weather changes nothing.
	 */
	public final void updateWeather(final Weather weather) {
		if (weather != null) {
			weatherIcon = weather.icon.substring(0, 2);
			backgroundRes = backgroundForIcon(weatherIcon);
			
			if (weatherIcon.contains("01") && (currentTimeOfDay() == TimeOfDay.MORNING || currentTimeOfDay() == TimeOfDay.EVENING)) {
				sceneType = SceneType.NORMALDAY;
			} else if (currentDayPhase() == DayPhase.DAY) {
				if (weatherIcon.contains("09") || weatherIcon.contains("10") || weatherIcon.contains("11")) {
					sceneType = SceneType.RAINDAY;
				} else {
					sceneType = SceneType.NORMALDAY;
				}
			} else {
				if (weatherIcon.contains("01") || weatherIcon.contains("02") || weatherIcon.contains("03")
						|| weatherIcon.contains("04") || weatherIcon.contains("13") || weatherIcon.contains("50")) {
					sceneType = SceneType.NORMALNIGHT;
				} else if(weatherIcon.contains("09") || weatherIcon.contains("10") || weatherIcon.contains("11")
						|| weatherIcon.contains("13")) {
					sceneType = SceneType.RAINNIGHT;
				} else {
					sceneType = SceneType.NORMALDAY;
				}
			}
			
			// 01 in MORNING or EVENING gives no effect first; then 09 or 10 give RAIN, 11 THUNDER,
			// 13 SNOW, and 01–03 give STAR only at night. Example: "11" at noon gives THUNDER.
			if (weatherIcon.contains("01") && (currentTimeOfDay() == TimeOfDay.MORNING || currentTimeOfDay() == TimeOfDay.EVENING)) {
				weatherEffect = WeatherEffect.NONE;
			} else if (weatherIcon.contains("09") || weatherIcon.contains("10") || weatherIcon.contains("09") || weatherIcon.contains("10")) {
				weatherEffect = WeatherEffect.RAIN;
			} else if (weatherIcon.contains("11") || weatherIcon.contains("11")) {
				weatherEffect = WeatherEffect.THUNDER;
			} else if (weatherIcon.contains("13") || weatherIcon.contains("13")) {
				weatherEffect = WeatherEffect.SNOW;
			} else if (weatherIcon.contains("01") || weatherIcon.contains("02") || weatherIcon.contains("03")) {
				if (currentDayPhase() == DayPhase.NIGHT) {
					weatherEffect = WeatherEffect.STAR;
				} else {
					weatherEffect = WeatherEffect.NONE;
				}
			} else {
				weatherEffect = WeatherEffect.NONE;
			}
			
			// The sun by day or the moon by night is shown only for codes 01–03; 01 in MORNING or
			// EVENING gets no image.
			if (weatherIcon.contains("01") && (currentTimeOfDay() == TimeOfDay.MORNING || currentTimeOfDay() == TimeOfDay.EVENING)) {
				sunMoonRes = 0;
			} else if (currentDayPhase() == DayPhase.DAY) {
				if (weatherIcon.contains("01") || weatherIcon.contains("02") || weatherIcon.contains("03")) {
					sunMoonRes = R.drawable.icon_sun;
				} else {
					sunMoonRes = 0;
				}
			} else {
				if (weatherIcon.contains("01") || weatherIcon.contains("02") || weatherIcon.contains("03")) {
					sunMoonRes = R.drawable.icon_moon;
				} else {
					sunMoonRes = 0;
				}
			}
			
			// The runnable reads the fields when it runs, so a second updateWeather before then
			// decides what is applied. All effect layers are hidden before the chosen one or two
			// are shown, and the cloud layers are hidden before showSceneParticle shows one again.
			uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBackgroundResource(backgroundRes);
                	sunMoonView.setBackgroundResource(sunMoonRes);
                	
                    starView.setVisibility(GONE);
                    snowView.setVisibility(GONE);
                    thunderView.setVisibility(GONE);
                    rainView.setVisibility(GONE);
                    
                	switch (weatherEffect) {
                		case NONE:
                			break;
                		case RAIN:
                			rainView.setVisibility(VISIBLE);
                			break;
                		case THUNDER:
                			thunderView.setVisibility(VISIBLE);
                			rainView.setVisibility(VISIBLE);
                			break;
                		case SNOW:
                			snowView.setVisibility(VISIBLE);
                			break;
                		case STAR:
                			starView.setVisibility(VISIBLE);
                			break;
                	}
                	    
                	hideParticles();
            		showSceneParticle();
                }
            }, 1);
		}
	}
	
	/**
	 * Hides the cloud layers and keeps showSceneParticle from showing them until
	 * stopCustomAnimation; effect layers stay as they are.
	 */
	public final void startCustomAnimation() {
		customAnimating = true;
		hideParticles();
		LogUtil.d(this, "start custom animation");
	}
	
	/**
	 * Shows the cloud layer of the last computed scene again.
	 */
	public final void stopCustomAnimation() {
		customAnimating = false;
		showSceneParticle();
		LogUtil.d(this, "stop custom animation");
	}
	
	/**
	 * Hides cloud and effect layers but leaves customAnimating unchanged, so the next applied
	 * updateWeather shows them again.
	 */
	public final void stopAllAnimation() {
		LogUtil.d(this, "stop all animation");
		hideParticles();
		starView.setVisibility(GONE);
		snowView.setVisibility(GONE);
		thunderView.setVisibility(GONE);
		rainView.setVisibility(GONE);
	}
	
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting leaves at most one pending copy of the task, including the one
        // posted by the constructor, and runs a check right after reattaching.
        weatherHandler.removeCallbacks(weatherTask);
        weatherHandler.post(weatherTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating check while the view is off the window.
        weatherHandler.removeCallbacks(weatherTask);
        super.onDetachedFromWindow();
    }
}
