/*
 * Checks how UserSession stores itself in the application's storage. A session is saved through
 * one instance and read back by a fresh instance that init is called on with the same application.
 * The save flag decides whether the login survives, or only the account name. Clear is checked
 * separately: it must drop the user but keep the login type.
 */
package com.yy.pomodoro.appmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    /**
     * All the tests save and read through this same application object, which is how a new
     * instance sees the old one's data.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a session that is signed in as uid 1001, with account, ticket "t1" and login type 7.
     */
    private UserSession signedIn() {
        UserSession session = new UserSession();
        session.init(app);
        session.setUserId(1001);
        session.setAccount("13800000000");
        session.setTicket("t1");
        session.setLoginType(7);
        session.setLoggedIn(true);
        return session;
    }

    @Test
    public void keptLoginSurvivesARestart() {
        // With save(app, true), a fresh instance restores the login, the uid and the ticket.
        signedIn().save(app, true);
        UserSession next = new UserSession();
        next.init(app);
        assertTrue(next.isLoggedIn());
        assertEquals(1001, next.getUid());
        assertEquals("t1", next.getTicket());
    }

    @Test
    public void loginNotKeptStartsSignedOutWithTheAccountName() {
        // With save(app, false), the fresh instance is signed out and its uid is 0, but the
        // account name is still filled in.
        signedIn().save(app, false);
        UserSession next = new UserSession();
        next.init(app);
        assertFalse(next.isLoggedIn());
        assertEquals(0, next.getUid());
        assertEquals("13800000000", next.getAccount());
    }

    @Test
    public void clearForgetsTheUserButNotHowTheySignedIn() {
        UserSession session = signedIn();
        // The session is marked active before the clear. This way isSessionValid turning false
        // shows the effect of clear and not a default.
        session.setSessionActive(true);
        session.clear(app);
        assertFalse(session.isSessionValid());
        assertEquals(0, session.getUid());
        // LoginManager.logout reads the type after clear() to sign out of the social platform.
        assertEquals(7, session.getLoginType());
    }
}
