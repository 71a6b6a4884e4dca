/*
 * Checks the banner and lottery models against the stub event service the shared backend runs.
 * Each step loads canned JSON into the service, starts the model's fetch, then polls until the
 * parsed fields show up on the model, because the fetch finishes later and not inside the call.
 */
package com.yy.pomodoro.appmodel;

import static org.junit.Assert.assertEquals;

import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.activity.Screens;
import com.yy.stubserver.ActService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActModelsTest extends BackendTest {
    private static ActService act;

    @BeforeClass
    public static void takeService() {
        // The service handle comes from the backend set up by BackendTest and is read once for the
        // whole class.
        act = backend.act;
    }

    @Test
    public void bannersAndLotteryAreWhatTheEventServerIsGiven() throws Exception {
        // The banner list is stored under the "official" key, and the JSON holds one banner with
        // id 7.
        act.setBanners("official", "{\"banner\":[{\"id\":7,\"title\":\"Spring focus\",\"image\":\"http://activity.example/i.png\","
                + "\"url\":\"http://activity.example/spring.html\"}]}");
        final BannerActModel banners = AppModel.INSTANCE.getBannerActModel();
        banners.queryBanner();
        // The wait needs all three checks: the data object, its list, and a non-empty list.
        // Without them the get(0) below could run before the reply is parsed.
        Screens.waitFor(() -> banners.bannerData != null && banners.bannerData.banner != null
                && !banners.bannerData.banner.isEmpty());
        assertEquals("Spring focus", banners.bannerData.banner.get(0).title);
        assertEquals("http://activity.example/spring.html", banners.bannerData.banner.get(0).url);

        // The first argument is null here. The "open":true flag in the JSON is what the wait below
        // looks for.
        act.setLottery(null, "{\"title\":\"Lucky draw\",\"icon\":\"http://activity.service.example/l.png\","
                + "\"url\":\"http://activity.service.example/lottery.html\",\"open\":true}");
        final LotteryActModel lottery = AppModel.INSTANCE.getLotteryActModel();
        lottery.fetchActData();
        Screens.waitFor(() -> lottery.actData != null && lottery.actData.open);
        assertEquals("http://activity.service.example/l.png", lottery.actData.icon);
    }
}
