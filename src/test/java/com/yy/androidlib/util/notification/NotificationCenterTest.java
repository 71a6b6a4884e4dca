/*
 * Checks that NotificationCenter hands out a proxy for a listener interface. A call made on that
 * proxy from a background thread is queued to the main looper and reaches the registered observers
 * that implement the interface. Delivery waits until the main looper is idled, so an observer
 * removed before then receives nothing. With no observer, the proxy returns the default value for
 * the method's return type.
 */
package com.yy.androidlib.util.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    public interface RankListener {
        void onRank(int rank, String name);
    }

    public interface Question {
        boolean isReady();
    }

    /**
     * Records each call together with the thread it ran on.
     */
    static final class Screen implements RankListener {
        final List<String> got = new ArrayList<String>();
        Thread thread;

        @Override
        public void onRank(int rank, String name) {
            got.add(rank + ":" + name);
            thread = Thread.currentThread();
        }
    }

    @Test
    public void eventFiredOffTheMainThreadReachesObserversOnTheMainThread() throws Exception {
        final Screen screen = new Screen();
        Object other = new Object();
        NotificationCenter.INSTANCE.addObserver(screen);
        // A plain Object implements no listener interface; the test expects it to be passed over
        // without error.
        NotificationCenter.INSTANCE.addObserver(other);
        try {
            Thread io = new Thread(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.INSTANCE.getObserver(RankListener.class).onRank(3, "ann");
                }
            });
            io.start();
            io.join();
            // Nothing has been delivered yet: the call was queued rather than run on the io
            // thread.
            assertTrue(screen.got.isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, screen.got.size());
            assertEquals("3:ann", screen.got.get(0));
            assertSame(Looper.getMainLooper().getThread(), screen.thread);
        } finally {
            NotificationCenter.INSTANCE.removeObserver(screen);
            NotificationCenter.INSTANCE.removeObserver(other);
        }
    }

    @Test
    public void observerRemovedBeforeDeliveryHearsNothing() throws Exception {
        final Screen screen = new Screen();
        NotificationCenter.INSTANCE.addObserver(screen);
        Thread io = new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.INSTANCE.getObserver(RankListener.class).onRank(1, "bob");
            }
        });
        io.start();
        io.join();
        // The observer is removed after the call was queued but before the looper runs it.
        NotificationCenter.INSTANCE.removeObserver(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.got.isEmpty());
    }

    @Test
    public void proxyWithoutObserversAnswersDefaults() {
        // No observer implements Question, so the proxy answers the boolean default, false.
        assertFalse(NotificationCenter.INSTANCE.getObserver(Question.class).isReady());
    }
}
