/*
 * Shows a dialog for a calendar ad that the user has not yet added as an event, with its banner,
 * description, a share button and a remind button. CalendarAdsArgs carries the ad and sizes the
 * dialog, and createDialog attaches it to a new dialog that onCreateView reads back. If no ad is
 * present the buttons get no listeners. Otherwise, remind either sends a logged-out user to
 * IntentNavigator.openWxEntry, or asks AdsListener observers to save the ad as an event and closes
 * the dialog.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.yy.pomodoro.util.ImageLoader;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.util.ShareHelper;

public class CalendarAdsDialog extends BaseDialog {

    /**
     * Dialog parameters: the ad to show. Width is the screen width less 80 px and height follows
     * an 800:548 ratio, the same sizing as AdsEventArgs.
     */
    public static final class CalendarAdsArgs extends BaseDialog.DialogParams {
        private CalendarAds ads;

        public CalendarAdsArgs() {
            int width = ScreenUtils.getScreenWidth(AppModel.INSTANCE.getContext()) - 80;
            setWidth(width);
            int height = width * 800 / 548;
            setHeight(height);
        }

        public final void setAds(CalendarAds ads) {
            this.ads = ads;
        }

        public final CalendarAds getAds() {
            return ads;
        }

        public final CalendarAdsDialog createDialog() {
            CalendarAdsDialog dialog = new CalendarAdsDialog();
            dialog.params = this;
            return dialog;
        }

    }

    private ImageView dismissButton;
    private ImageView shareButton;
    private ImageView bannerView;
    private TextView descView;
    private Button remindButton;
    private View adLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(com.yy.pomodoro.R.layout.dialog_calendar_ads, null);

        dismissButton = (ImageView) view.findViewById(R.id.iv_dismiss);
        shareButton = (ImageView) view.findViewById(R.id.iv_share);
        bannerView = (ImageView) view.findViewById(R.id.iv_ads);
        descView = (TextView) view.findViewById(R.id.tv_des);
        remindButton = (Button) view.findViewById(R.id.btn_remind);
        adLayout = view.findViewById(R.id.rl_ad);

        // Banner area keeps a 548:356 aspect ratio
        int width = ScreenUtils.getScreenWidth(AppModel.INSTANCE.getContext()) - 80;
        // The banner height keeps a 356:548 ratio to the dialog width. For example, 1000 px wide
        // gives 649 px after truncation.
        int height = width * 356 / 548;
        ViewGroup.LayoutParams params = adLayout.getLayoutParams();
        params.height = height;
        adLayout.setLayoutParams(params);

        CalendarAds ads = getParams().getAds();

        // All listeners are attached only inside this block, so with a null ad the dismiss, share
        // and remind buttons do nothing.
        if (ads != null) {
            descView.setText(ads.des);
            ImageLoader.displayImage(ads.banner, bannerView);
           
            dismissButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                }
            });

            // Builds the same share data as the event dialog: a base ShareInfo and a copy with an
            // extended description and title, passed as the third argument. It only runs when the
            // host is a BaseFragmentActivity.
            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CalendarAds ads = getParams().getAds();

                    if (getActivity() instanceof BaseFragmentActivity) {
                        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                        String text = ads.title + "。" + ads.getShareContent();
                        ShareInfo shareDataContent = new ShareInfo(3, "", text, ShareManager.shareImageUrl);
                        shareDataContent.targetUrl = "http://app.example";
                        shareDataContent.shareKind = 3;
                        ShareInfo data = ShareHelper.copy(shareDataContent);
                        data.description = text + getString(R.string.share_click_to_enter);
                        data.shareTitle = getString(R.string.share_title);
                        activity.showShareDialog(shareDataContent, shareDataContent, data,
                                shareDataContent, shareDataContent);
                    }
                }
            });

            remindButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A logged-out user is sent to the entry screen and the dialog stays open.
                    // Only a logged-in user's click is counted, saved and closed.
                    if (!AppModel.INSTANCE.getUserSession().isLoggedIn()) {
                        IntentNavigator.openWxEntry((Context) getActivity());
                    } else {
                        MiStatInterface.recordCountEvent("ads_remind_click",
                                "ads_remind_click");
                        // The conversion of the ad into an event is left to the AdsListener
                        // observers; this dialog only passes the ad on.
                        NotificationCenter.INSTANCE.getObserver(CalendarListener.AdsListener.class).saveAsEventInfo(
                                getParams().getAds());
                        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.BottomDialog);
    }

    public final CalendarAdsArgs getParams() {
        return (CalendarAdsArgs) params;
    }

}
