/*
 * Checks the two ORMLite DAOs for calendar data against a real SQLite database on Robolectric.
 * Each test opens the database, wraps it in an AndroidConnectionSource that the DAO under test
 * uses, and closes it afterwards. The ad test saves, overwrites and queries ads by day and by id.
 * The event test switches users to show that checked events are kept per user.
 */
package com.yy.pomodoro.appmodel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.yy.pomodoro.appmodel.domain.CalendarAds;
import com.yy.pomodoro.appmodel.domain.CheckedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarDaosTest {

    private SQLiteDatabase db;
    private AndroidConnectionSource connectionSource;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Both DAOs work on this one named database, through the connection source wrapped around
        // it.
        db = context.openOrCreateDatabase("yypomodoro_2.0", Context.MODE_PRIVATE, null);
        connectionSource = new AndroidConnectionSource(db);
    }

    @After
    public void tearDown() {
        // The connection source is closed after each test, so every test opens its own.
        connectionSource.close();
    }

    /**
     * Builds an ad for a day, with one remind time of 1000. The remind time is used to check below
     * that the list survives a round trip.
     */
    private static CalendarAds ad(int id, int weight, String time, String title) {
        CalendarAds ad = new CalendarAds();
        ad.id = id;
        ad.weight = weight;
        ad.title = title;
        ad.remindTime = new ArrayList<Long>(Arrays.asList(1000L));
        ad.setAdsTime(time);
        return ad;
    }

    @Test
    public void adsOfOneDayComeHeaviestFirstAndSavingAgainUpdates() {
        CalendarAdsDao dao = new CalendarAdsDao(connectionSource);
        // init runs before any save.
        dao.init();
        dao.saveAll(Arrays.asList(ad(1, 1, "20261217", "light"), ad(2, 5, "20261217", "heavy"),
                ad(3, 9, "20261218", "other day")));
        // Saving id 1 again replaces its row. The day still has 2 ads, ids 1 and 2, and id 1 now
        // has the new title.
        dao.saveAll(Arrays.asList(ad(1, 1, "20261217", "light again")));

        // Only the ads for 20261217 come back, ordered by weight from highest down. Id 2 (weight
        // 5) comes before id 1 (weight 1), and id 3, on another day, is left out.
        List<CalendarAds> day = dao.queryByTime("20261217");
        assertEquals(2, day.size());
        assertEquals(2, day.get(0).id);
        assertEquals(1, day.get(1).id);
        assertEquals("light again", day.get(1).title);
        assertEquals(Long.valueOf(1000L), dao.queryById(3).remindTime.get(0));
        // An id that was never saved gives null, not an exception.
        assertNull(dao.queryById(4));
    }

    @Test
    public void checkedEventsAreKeptPerUser() {
        CheckedEventDao dao = new CheckedEventDao(connectionSource);
        // Events are kept per user. The event saved as user 42 is not visible after switching to
        // 7, and comes back after switching to 42 again.
        dao.switchUser(42);
        dao.save(new CheckedEvent(1000L, "2026-12-17"));
        assertNotNull(dao.getEvent(1000L, "2026-12-17"));
        // The lookup matches on both the time and the date: the same 1000 on another date finds
        // nothing.
        assertNull(dao.getEvent(1000L, "2026-12-18"));

        dao.switchUser(7);
        assertNull(dao.getEvent(1000L, "2026-12-17"));

        dao.switchUser(42);
        assertNotNull(dao.getEvent(1000L, "2026-12-17"));
        dao.deleteEvent(1000L, "2026-12-17");
        assertNull(dao.getEvent(1000L, "2026-12-17"));
    }
}
