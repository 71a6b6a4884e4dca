/*
 * Mascot panel that shows one of three overlays at a time: the rich tip view, the temporary event
 * tip, or a scrolling text. Each overlay hides itself after displayDuration seconds through a
 * delayed Handler message. Each show path first hides or cancels the others and their pending
 * hide. Touching an overlay stops the timer on press and restarts it on release. Tapping the sheep
 * either hides whatever is showing or shows an ad tip or the next event text. onEnterCalendar uses
 * the last entry time and entry count kept in PreferenceStore to decide when to show the daily
 * default tip. The static setters only forward to the shared daily tip provider.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.PreferenceStore.CacheKey;
import com.yy.pomodoro.appmodel.callback.CalendarListener;
import com.yy.pomodoro.appmodel.domain.EventInfo;

import java.util.Calendar;

public class SheepView extends RelativeLayout {

    /**
     * The only message what value the handler acts on; it triggers hideAll.
     */
    private final int hideMessage = 0x400;
    /**
     * In seconds; callers multiply by 1000, giving a 20000 ms delay.
     */
    private final int displayDuration = 20;

    private Handler handler;
    private WelcomeTipPopView tipView;
    private WelcomeTempTipPopView tempTipView;
    private TextView autoContentText;
    private ImageView sheepImage;
    private int enterCount = 1;

    public SheepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_welcometip_dialog, this);
        // Bound to the looper of the thread that runs the constructor, so the delayed hide runs on
        // that thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case hideMessage:
                        hideAll();
                        break;
                }
            }
        };
        tipView = (WelcomeTipPopView) findViewById(R.id.wtp_infoContent);
        tempTipView = (WelcomeTempTipPopView) findViewById(R.id.wttp_infoContent);
        autoContentText = (TextView) findViewById(R.id.tv_autoContent);
        sheepImage = (ImageView) findViewById(R.id.iv_sheep);
        autoContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The tip view only receives an activity when this view is built from a FragmentActivity
        // context.
        if (context instanceof FragmentActivity) {
            tipView.setActivity((FragmentActivity) context);
        }
        sheepImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent("sheep_click", "sheep_click");
                onSheepClick();
            }
        });
        // Returning false leaves the event unconsumed, so the text still scrolls while the timer
        // is paused.
        autoContentText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing pauses the auto-hide, and releasing restarts the full 20 s countdown.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    cancelHide();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scheduleHide();
                }
                return false;
            }
        });
        // Same pause-and-restart handling for the rich tip view.
        tipView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    cancelHide();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scheduleHide();
                }
                return false;
            }
        });
        // Same pause-and-restart handling for the temporary event tip.
        tempTipView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    cancelHide();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scheduleHide();
                }
                return false;
            }
        });
    }

    /**
     * Replaces anything on screen with the given text and starts a fresh countdown.
     */
    public final void showAutoContent(String content) {
        hideAll();
        autoContentText.setText(content);
        autoContentText.setVisibility(View.VISIBLE);
        scheduleHide();
    }

    /**
     * hideAll also drops the pending hide, so the new tip gets its own full countdown.
     */
    public final void showTempTip(EventInfo event) {
        hideAll();
        tempTipView.setEvent(event);
        tempTipView.setVisibility(View.VISIBLE);
        scheduleHide();
    }

    public final WelcomeTipPopView getTipView() {
        return tipView;
    }

    public final WelcomeTempTipPopView getTempTipView() {
        return tempTipView;
    }

    /**
     * Listeners are told to clear the calendar selection only when the tip view was actually
     * showing. Removing the messages cancels every pending auto-hide.
     */
    public final void hideAll() {
        if (tipView.getVisibility() != View.GONE) {
            tipView.setVisibility(View.GONE);
            NotificationCenter.INSTANCE.getObserver(CalendarListener.SelectCalendarListener.class)
                    .onClearSelectCalendar();
        }
        if (autoContentText.getVisibility() != View.GONE) {
            autoContentText.setVisibility(View.GONE);
        }
        if (tempTipView.getVisibility() != View.GONE) {
            tempTipView.setVisibility(View.GONE);
        }
        handler.removeMessages(hideMessage);
    }

    /**
     * Acts as a toggle: if any overlay is visible, the tap only hides them all.
     */
    public final void onSheepClick() {
        if (tipView.getVisibility() == View.VISIBLE || autoContentText.getVisibility() == View.VISIBLE
                || tempTipView.getVisibility() == View.VISIBLE) {
            hideAll();
            return;
        }
        handler.removeMessages(hideMessage);

        // The ad shows only when the tip view has ads and the provider allows one now. The other
        // sections are set to null so the ad shows on its own.
        if (tipView.hasAds() && AppModel.INSTANCE.getDailyTipProvider().shouldShowAd()) {
            // 添加广告信息
            tipView.setHuangli(null);
            tipView.setConstellation(null);
            tipView.setWeather(null);
            tipView.setEvents(null);
            autoContentText.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            tempTipView.setVisibility(View.GONE);
        } else {
            autoContentText.setText(AppModel.INSTANCE.getDailyTipProvider().nextEventTip());
            autoContentText.setVisibility(View.VISIBLE);
            tempTipView.setVisibility(View.GONE);
            // setScrollY needs API 14 or later; it puts the new text back at the top after earlier
            // scrolling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                autoContentText.setScrollY(0);
            }
            tipView.setVisibility(View.GONE);
            NotificationCenter.INSTANCE.getObserver(CalendarListener.SelectCalendarListener.class)
                    .onClearSelectCalendar();
        }
        // Sends the hide message directly, since the earlier pending one was already removed
        // above.
        handler.sendEmptyMessageDelayed(hideMessage, displayDuration * 1000);
    }

    /**
     * Showing the tip view needs at least one tip.
     */
    public final void showTipView() {
        // With no tips the current panels and their pending hide are left as they are.
        if (tipView.getTipCount() == 0) {
            // 没有提示文本不显示tip
            return;
        }
        // Removing first keeps a single pending hide, so the tip gets the full 20 s.
        handler.removeMessages(hideMessage);
        tipView.setVisibility(View.VISIBLE);
        autoContentText.setVisibility(View.GONE);
        tempTipView.setVisibility(View.GONE);
        scheduleHide();
    }

    /**
     * Adds a delayed message without removing earlier ones; the first one to come due hides
     * everything, and hideAll then removes the rest.
     */
    public final void scheduleHide() {
        handler.sendEmptyMessageDelayed(hideMessage, displayDuration * 1000);
    }

    /**
     * Decides whether to show the default text, based on the stored last-entry time and entry
     * count. A missing or unreadable time counts as 0, meaning a first entry. Only the calendar
     * date and hour are compared.
     */
    public final void onEnterCalendar() {
        long lastTime = 0;
        try {
            lastTime = PreferenceStore.get(AppModel.INSTANCE.getContext(), CacheKey.ENTER_CALENDAR_LAST, Long.class);
        } catch (Exception e) {
        }
        // Any change of calendar date counts as a new day.
        if (lastTime != 0) {
            // Same-day test uses year plus day of year, so the stored time must be a wall-clock
            // millisecond value.
            Calendar lastEnterCalendar = Calendar.getInstance();
            lastEnterCalendar.setTimeInMillis(lastTime);
            int lastEnterDay = lastEnterCalendar.get(Calendar.DAY_OF_MONTH);
            int lastEnterHour = lastEnterCalendar.get(Calendar.HOUR_OF_DAY);
            Calendar cur = Calendar.getInstance();
            int curDay = cur.get(Calendar.DAY_OF_MONTH);
            int curHour = cur.get(Calendar.HOUR_OF_DAY);
            boolean sameDay = cur.get(Calendar.YEAR) == lastEnterCalendar.get(Calendar.YEAR)
                    && cur.get(Calendar.DAY_OF_YEAR) == lastEnterCalendar.get(Calendar.DAY_OF_YEAR);
            // 同一天内且小时数比上次大时再次显示
            if (sameDay && curHour > lastEnterHour) {
                // 显示默认提示,并记录进入时间
                showDefaultContent();
                // The time is stored only when the tip was shown, so later hour checks compare
                // against the last time it was shown.
                PreferenceStore.put(AppModel.INSTANCE.getContext(), CacheKey.ENTER_CALENDAR_LAST, Calendar
                        .getInstance().getTimeInMillis());
                enterCount = 1;
                try {
                    // A missing or unreadable count counts as 1. The stored value is then raised
                    // by one, so a stored 2 becomes 3.
                    enterCount = PreferenceStore.get(AppModel.INSTANCE.getContext(), CacheKey.ENTER_TIME, Integer.class);
                } catch (Exception e) {
                    enterCount = 1;
                }
                PreferenceStore.put(AppModel.INSTANCE.getContext(), CacheKey.ENTER_TIME, ++enterCount);
            }
            // 第二天进入日历
            if (!sameDay) {
                // 显示默认提示，重置进入次数，记录本次进入时间
                showDefaultContent();
                enterCount = 1;
                // The post-increment stores 1 and leaves enterCount at 2, which the next write
                // stores, so the count ends at 2 on a new day.
                PreferenceStore.put(AppModel.INSTANCE.getContext(), CacheKey.ENTER_TIME, enterCount++);

                showDefaultContent();
                PreferenceStore.put(AppModel.INSTANCE.getContext(), CacheKey.ENTER_TIME, enterCount);
                PreferenceStore.put(AppModel.INSTANCE.getContext(), CacheKey.ENTER_CALENDAR_LAST, Calendar
                        .getInstance().getTimeInMillis());
            }
        } else {
            // 显示默认提示,进入次数记为2
            showDefaultContent();
            // A first entry stores the same count, 2, that a new-day entry ends with.
            PreferenceStore.put(AppModel.INSTANCE.getContext(), CacheKey.ENTER_TIME, 2);
            PreferenceStore.put(AppModel.INSTANCE.getContext(),
                    PreferenceStore.CacheKey.ENTER_CALENDAR_LAST, Calendar.getInstance().getTimeInMillis());
        }
    }

    /**
     * Does nothing when the provider's tip is empty, leaving the current overlays and their timer
     * untouched.
     */
    private void showDefaultContent() {
        String content = AppModel.INSTANCE.getDailyTipProvider().buildTip();
        if (!EmptyCheck.isEmpty(content)) {
            handler.removeMessages(hideMessage);
            autoContentText.setText(content);
            autoContentText.setVisibility(View.VISIBLE);
            tempTipView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            NotificationCenter.INSTANCE.getObserver(CalendarListener.SelectCalendarListener.class)
                    .onClearSelectCalendar();
            handler.sendEmptyMessageDelayed(hideMessage, displayDuration * 1000);
        }
    }

    public final void cancelHide() {
        handler.removeMessages(hideMessage);
    }

    /**
     * Static, so the tip content can be set on the shared provider without a SheepView instance.
     */
    public static void setTipText(String tipText) {
        AppModel.INSTANCE.getDailyTipProvider().setTipText(tipText);
    }

    public static void setTipInfo(String tipUrl, String tipTarget, String tipPic) {
        AppModel.INSTANCE.getDailyTipProvider().setTipInfo(tipUrl, tipTarget, tipPic);
    }

    public static void setTipSource(String tipSource) {
        AppModel.INSTANCE.getDailyTipProvider().setTipSource(tipSource);
    }

    public static void setTipTarget(String tipTarget) {
        AppModel.INSTANCE.getDailyTipProvider().setTipTarget(tipTarget);
    }

    public static void setTipCount(int count) {
        AppModel.INSTANCE.getDailyTipProvider().setTipCount(count);
    }

    public static void setTipLabel(String label) {
        AppModel.INSTANCE.getDailyTipProvider().setTipLabel(label);
    }

}
