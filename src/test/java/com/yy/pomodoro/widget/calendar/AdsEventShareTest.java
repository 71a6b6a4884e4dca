/*
 * Checks that the share action of an ad event's dialog sends the ad's text to WeChat moments and
 * to Weibo, and that the dialog of an ad that is no longer stored stays open when its remind
 * button is pressed. Each test first stores an ad straight into the calendar model's ad store
 * through reflection. It then builds an EventListActivity and opens the ad dialog through the task
 * dialog controller in showAdDialog. Shares are read back from the requests StandInApi records and
 * from the TestPlatform installed for Weibo.
 */
package com.yy.pomodoro.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.sdk.g.StandInApi;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.Screens;
import com.yy.pomodoro.activity.TestPlatform;
import com.yy.pomodoro.activity.calendar.EventListActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.db.CalendarAdsDao;
import com.yy.pomodoro.appmodel.domain.CalendarAds;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/** Sharing a calendar ad from its event dialog: WeChat moments get the ad's text and link, Weibo the longer copy. */
@RunWith(RobolectricTestRunner.class)
public class AdsEventShareTest extends BackendTest {
    /** Stores an ad as the calendar keeps the ads the server sends (the replacement backend sends none). */
    private static CalendarAds storeAd() throws Exception {
        // The ad has a title, a url and a single remind time one hour (3600000 ms) after now.
        CalendarAds ad = new CalendarAds();
        ad.id = 4711;
        ad.title = "Spring run";
        ad.url = "http://ads.example/run";
        ad.remindTime = new ArrayList<Long>(Collections.singletonList(System.currentTimeMillis() + 3600000L));
        // adStore is a private field of the calendar model's class, so it is read through
        // reflection; renaming that field breaks this helper at runtime, not at compile time.
        Field field = AppModel.INSTANCE.getCalendarModel().getClass().getDeclaredField("adStore");
        field.setAccessible(true);
        CalendarAdsDao store = (CalendarAdsDao) field.get(AppModel.INSTANCE.getCalendarModel());
        // The store is initialised before saveAll writes the single ad into it.
        store.init();
        store.saveAll(Collections.singletonList(ad));
        return ad;
    }


    @Test
    public void theAdGoesToWeChatMomentsAndWeiboWithItsText() throws Exception {
        Screens.installWeChat();
        // Cleared so the requests read below are only those this test sends.
        StandInApi.clearSentRequests();

        CalendarAds ad = storeAd();
        ActivityController<EventListActivity> shown = Robolectric.buildActivity(EventListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class)).setup();
        EventListActivity host = shown.get();
        AdsEventDialog adDialog = showAdDialog(host, ad);

        adDialog.getView().findViewById(R.id.iv_share).performClick();
        Screens.settle(200);
        ShareTypeSelectDialog dialog = Screens.shown(host, ShareTypeSelectDialog.class);
        assertNotNull(dialog);
        // The expected share text is the title and the ad's share content joined by U+3002.
        String text = ad.title + "\u3002" + ad.getShareContent();

        dialog.getView().findViewById(R.id.tv_weixin_zone).performClick();
        // The last recorded request is the one the moments button sent.
        assertTrue(StandInApi.sentRequests().size() >= 1);
        com.tencent.mm.sdk.modelmsg.d.a_2 req = (com.tencent.mm.sdk.modelmsg.d.a_2) StandInApi.sentRequests()
                .get(StandInApi.sentRequests().size() - 1);
        assertEquals(1, req.d); // moments
        assertEquals(text, req.c.description);
        assertEquals("http://app.example", ((WXWebpageObject) req.c.mediaObject).webpageUrl);

        // Weibo gets the copy with the click-to-enter text and the app's share title
        TestPlatform weibo = TestPlatform.install(7);
        // The click sits in try/finally so restore runs even when the click throws, leaving the
        // Weibo platform as it was for later tests.
        try {
            dialog.getView().findViewById(R.id.tv_sina_weibo).performClick();
        } finally {
            weibo.restore();
        }
        // sharedFrom and shared are read as parallel lists: the index of the host activity picks
        // the ShareInfo it sent.
        int i = weibo.sharedFrom.indexOf(host);
        assertTrue(i >= 0);
        ShareInfo copy = weibo.shared.get(i);
        assertEquals(7, copy.type);
        // Weibo's description is the same text with the share_click_to_enter string appended, and
        // its title comes from share_title rather than from the ad.
        assertEquals(text + host.getString(R.string.share_click_to_enter), copy.description);
        assertEquals(host.getString(R.string.share_title), copy.shareTitle);
        assertEquals("http://app.example", copy.targetUrl);
        // The activity is driven through pause, stop and destroy so it does not outlive the test.
        shown.pause().stop().destroy();
    }

    @Test
    public void anAdEventWhoseAdIsGoneKeepsItsDialogOnTheLinkButton() throws Exception {
        // Only ad 4711 is stored; ad 4712 below is built but never saved, so its event refers to
        // an ad the store lacks.
        storeAd();
        CalendarAds gone = new CalendarAds();
        gone.id = 4712;
        gone.title = "Autumn walk";
        gone.remindTime = new ArrayList<Long>(Collections.singletonList(System.currentTimeMillis() + 7200000L));
        ActivityController<EventListActivity> shown = Robolectric.buildActivity(EventListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class)).setup();
        EventListActivity host = shown.get();
        AdsEventDialog adDialog = showAdDialog(host, gone);

        // After the remind button is pressed, the ad dialog must still be the one shown.
        adDialog.getView().findViewById(R.id.btn_remind).performClick();
        Screens.settle(200);
        assertNotNull(Screens.shown(host, AdsEventDialog.class));
        shown.pause().stop().destroy();
    }

    /** A saved ad's event opens this dialog, as the calendar's event list does on a tap. */
    private static AdsEventDialog showAdDialog(EventListActivity host, CalendarAds ad) throws Exception {
        AdsEventDialog.AdsEventArgs args = new AdsEventDialog.AdsEventArgs();
        // Only the first event built from the ad is shown.
        args.setEventInfo(EventInfo.createEventInfoFromAds(ad).get(0));
        // The dialog is shown through the task dialog controller and given 200 to settle before it
        // is looked up.
        AppModel.INSTANCE.getTaskDialogController().showDialog(host, args.createDialog());
        Screens.settle(200);
        AdsEventDialog adDialog = Screens.shown(host, AdsEventDialog.class);
        assertNotNull(adDialog);
        return adDialog;
    }
}
