/*
 * Shows a dialog for a calendar event that came from an ad: a banner, a description, the event
 * time and an optional link, with buttons to dismiss, delete, share, open the link and change the
 * time. AdsEventArgs holds the event and the ad found from the event's pid, and onCreateView reads
 * both back to fill the views. A home panel and a time-setting panel swap visibility. Moving
 * either wheel rewrites the event's time in place and sets timeChanged. Leaving the setting panel
 * through the back button saves the event and notifies AdsListener observers only when that flag
 * is set.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.CalendarListener;
import com.yy.pomodoro.appmodel.domain.CalendarAds;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.ImageLoader;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.util.ShareHelper;
import com.yy.pomodoro.widget.SettingItemView;
import com.yy.pomodoro.widget.wheel.WheelChangeListener;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.ArrayWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AdsEventDialog extends BaseDialog {

    /**
     * Dialog parameters: the event, plus the ad resolved from it when setEventInfo runs. The
     * dialog reads both only through getParams, so they must be set before the dialog's view is
     * created.
     */
    public static final class AdsEventArgs extends BaseDialog.DialogParams {

        private EventInfo eventInfo;

        private CalendarAds ads;

        /**
         * Width is the screen width less 80 px, and height keeps an 800:548 ratio to it. For
         * example, a 1080 px screen gives width 1000 and height 1000*800/548 = 1459, since integer
         * division truncates.
         */
        public AdsEventArgs() {
            int width = ScreenUtils.getScreenWidth(AppModel.INSTANCE.getContext()) - 80;
            setWidth(width);
            int height = width * 800 / 548;
            setHeight(height);
        }

        /**
         * Stores the event and looks up its ad through the calendar model, using the event's pid
         * narrowed to int. Calling this again replaces both values together, so the event and its
         * ad stay matched.
         */
        public final void setEventInfo(EventInfo eventInfo) {
            this.eventInfo = eventInfo;
            ads = AppModel.INSTANCE.getCalendarModel().getAd((int) this.eventInfo.pid);
        }

        public final EventInfo getEventInfo() {
            return eventInfo;
        }

        public final CalendarAds getAds() {
            return ads;
        }

        /**
         * Links the new dialog to this parameter object, which getParams later casts back to
         * AdsEventArgs.
         */
        public final AdsEventDialog createDialog() {
            AdsEventDialog dialog = new AdsEventDialog();
            dialog.params = this;
            return dialog;
        }

    }

    private ImageView bannerView;

    private TextView descView;

    TextView timeView;

    Button linkButton;

    ImageView dismissButton;

    ImageView shareButton;

    ImageView deleteButton;

    View homeLayout;

    View settingLayout;

    ImageView timeSettingButton;

    ImageView backButton;

    SettingItemView timeItem;

    WheelView hourWheel;

    WheelView minuteWheel;

    private ArrayWheelAdapter<String> hourAdapter;

    private ArrayWheelAdapter<String> minuteAdapter;

    private View adsLayout;

    View wheelLayout;

    /**
     * Set by either wheel listener when the user picks a new time. The back button reads and
     * clears it, so the event is saved at most once per round of edits.
     */
    boolean timeChanged = false;

    /**
     * Right-aligns the hour labels with 10 px of right padding, while the minute wheel left-aligns
     * its labels. This brings the two columns of digits together at the centre. Views that are not
     * TextViews are returned unchanged.
     */
    private final class HourWheelAdapter extends ArrayWheelAdapter<String> {

        private HourWheelAdapter(Context context, List<String> items) {
            super(context, items);
        }

        @Override
        public final View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            if (view instanceof TextView) {
                ((TextView) view).setGravity(Gravity.RIGHT);
                ((TextView) view).setPadding(0, 0, 10, 0);
            }
            return view;
        }

    }

    /**
     * Mirror of HourWheelAdapter: left gravity with 10 px of left padding, so the minutes sit
     * against the hours.
     */
    private final class MinuteWheelAdapter extends ArrayWheelAdapter<String> {

        private MinuteWheelAdapter(Context context, List<String> items) {
            super(context, items);
        }

        @Override
        public final View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            if (view instanceof TextView) {
                ((TextView) view).setGravity(Gravity.LEFT);
                ((TextView) view).setPadding(10, 0, 0, 0);
            }
            return view;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(com.yy.pomodoro.R.layout.dialog_ads_event, null);

        bannerView = (ImageView) view.findViewById(R.id.iv_ads);
        descView = (TextView) view.findViewById(R.id.tv_des);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        linkButton = (Button) view.findViewById(R.id.btn_remind);
        dismissButton = (ImageView) view.findViewById(R.id.iv_dismiss);
        shareButton = (ImageView) view.findViewById(R.id.iv_share);
        deleteButton = (ImageView) view.findViewById(R.id.iv_del);

        homeLayout = view.findViewById(R.id.ll_home);
        settingLayout = view.findViewById(R.id.ll_setting);

        timeSettingButton = (ImageView) view.findViewById(R.id.iv_time_setting);
        backButton = (ImageView) view.findViewById(R.id.iv_back);

        timeItem = (SettingItemView) view.findViewById(R.id.si_time);
        hourWheel = (WheelView) view.findViewById(R.id.wv_hour);
        minuteWheel = (WheelView) view.findViewById(R.id.wv_minute);

        adsLayout = view.findViewById(R.id.rl_ads);
        wheelLayout = view.findViewById(R.id.ll_wheel_view);

        // Banner area keeps a 548:356 aspect ratio
        int width = ScreenUtils.getScreenWidth(AppModel.INSTANCE.getContext()) - 80;
        // The banner uses the same width as the dialog with a 356:548 ratio. For example, width
        // 1000 gives 356000/548 = 649 px, truncated.
        int height = width * 356 / 548;
        ViewGroup.LayoutParams params = adsLayout.getLayoutParams();
        params.height = height;
        adsLayout.setLayoutParams(params);

        List<String> hourDatas = new ArrayList<String>();
        List<String> minuteDatas = new ArrayList<String>();

        // Labels are zero-padded, "00" to "23" and "00" to "59", so a wheel's item index equals
        // the hour or minute it shows.
        for (int i = 0; i < 24; i++) {
            hourDatas.add(String.format("%02d", i));
        }

        for (int i = 0; i < 60; i++) {
            minuteDatas.add(String.format("%02d", i));
        }

        hourAdapter = new HourWheelAdapter(getActivity(), hourDatas);
        minuteAdapter = new MinuteWheelAdapter(getActivity(), minuteDatas);
        hourWheel.setViewAdapter(hourAdapter);
        minuteWheel.setViewAdapter(minuteAdapter);

        // If the event or the ad is missing, the content views keep their layout defaults, but the
        // listeners below are still attached.
        CalendarAds ads = getParams().getAds();
        EventInfo eventInfo = getParams().getEventInfo();

        if (eventInfo != null && ads != null) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            new DisplayImageOptions.Builder().build();
            ImageLoader.displayImage(ads.banner, bannerView);
            descView.setText(ads.des);
            Date date = new Date(eventInfo.time);
            String dateString = format.format(date);
            timeView.setText(dateString);
            ImageLoader.displayImage(ads.banner, bannerView);
            // The link button is shown only when both its label and its URL are non-empty.
            // INVISIBLE keeps its space in the layout, so the panel does not shift.
            if (!EmptyCheck.isEmpty(ads.urlText) && !EmptyCheck.isEmpty(ads.url)) {
                linkButton.setText(ads.urlText);
            } else {
                linkButton.setVisibility(View.INVISIBLE);
            }

            timeItem.setValue(dateString);
            // The wheels are positioned here, before the change listeners are added further down.
            // This keeps the initial placement from setting timeChanged or rewriting the event.
            hourWheel.setCurrentItem(date.getHours());
            minuteWheel.setCurrentItem(date.getMinutes());

        }

        // One listener serves every clickable view and tells them apart by identity with the
        // fields above.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == dismissButton) {
                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                } else if (v == deleteButton) {
                    AppModel.INSTANCE.getCalendarModel().deleteEvent(
                            getParams().getEventInfo());
                    NotificationCenter.INSTANCE.getObserver(CalendarListener.AdsListener.class).delAdsEvent();
                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                } else if (v == shareButton) {
                    CalendarAds ads = getParams().getAds();
                    if (ads == null) {
                        return;
                    }

                    if (getActivity() instanceof BaseFragmentActivity) {
                        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                        String text = ads.title + "。" + ads.getShareContent();
                        // The base share data combines the ad's title and share content. The copy
                        // gets a longer description and its own title, and is passed only as the
                        // third argument to showShareDialog. The other four arguments receive the
                        // base object.
                        ShareInfo shareDataContent = new ShareInfo(3, "", text, ShareManager.shareImageUrl);
                        shareDataContent.targetUrl = "http://app.example";
                        shareDataContent.shareKind = 3;
                        ShareInfo data = ShareHelper.copy(shareDataContent);
                        data.description = text + getString(R.string.share_click_to_enter);
                        data.shareTitle = getString(R.string.share_title);
                        activity.showShareDialog(shareDataContent, shareDataContent, data,
                                shareDataContent, shareDataContent);
                    }
                } else if (v == linkButton) {
                    MiStatInterface.recordCountEvent("forward_ads_click",
                            "forward_ads_click");
                    CalendarAds ads = getParams().getAds();
                    if (ads == null) {
                        return;
                    }
                    IntentNavigator.openChannelAct(getActivity(), ads.url, null);
                } else if (v == timeSettingButton) {
                    homeLayout.setVisibility(View.GONE);
                    settingLayout.setVisibility(View.VISIBLE);

                } else if (v == backButton) {
                    homeLayout.setVisibility(View.VISIBLE);
                    settingLayout.setVisibility(View.GONE);
                    // Persist the new time only when the wheels were moved
                    if (timeChanged) {
                        AppModel.INSTANCE.getCalendarModel().updateEvent(
                                getParams().getEventInfo());
                        NotificationCenter.INSTANCE.getObserver(CalendarListener.AdsListener.class).adsEventChanged();
                        timeChanged = false;
                    }
                } else if (v == timeItem) {
                    if (wheelLayout.getVisibility() == View.VISIBLE) {
                        wheelLayout.setVisibility(View.GONE);
                    } else {
                        wheelLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        dismissButton.setOnClickListener(onClickListener);
        deleteButton.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(onClickListener);
        linkButton.setOnClickListener(onClickListener);
        timeSettingButton.setOnClickListener(onClickListener);
        backButton.setOnClickListener(onClickListener);
        timeItem.setOnClickListener(onClickListener);

        // On an hour change, combines the new hour with the minute wheel's current item. The
        // event's date, seconds and milliseconds are kept, and only hour and minute are replaced.
        // For example, 09:30 with the hour moved to 14 becomes 14:30 on the same day.
        hourWheel.addChangingListener(new WheelChangeListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int hour = newValue;
                int minute = minuteWheel.getCurrentItem();

                EventInfo eventInfo = getParams().getEventInfo();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(eventInfo.time);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                // Writes straight into the EventInfo held by the parameters, which is the object
                // the back button later passes to updateEvent.
                eventInfo.time = calendar.getTimeInMillis();

                timeView.setText(String.format("%02d:%02d", hour, minute));
                timeItem.setValue(String.format("%02d:%02d", hour, minute));
                timeChanged = true;
            }
        });

        // Same as the hour listener, but takes the new minute and reads the hour from the hour
        // wheel.
        minuteWheel.addChangingListener(new WheelChangeListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int hour = hourWheel.getCurrentItem();
                int minute = newValue;

                EventInfo eventInfo = getParams().getEventInfo();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(eventInfo.time);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                eventInfo.time = calendar.getTimeInMillis();

                timeView.setText(String.format("%02d:%02d", hour, minute));
                timeItem.setValue(String.format("%02d:%02d", hour, minute));
                timeChanged = true;
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a frameless dialog with the BottomDialog style; this must run in onCreate, before
        // the dialog window is built.
        setStyle(STYLE_NO_FRAME, R.style.BottomDialog);
    }

    /**
     * Casts the inherited params, which createDialog sets to an AdsEventArgs.
     */
    public final AdsEventArgs getParams() {
        return (AdsEventArgs) params;
    }
}
