package com.yy.pomodoro;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the test classes that run against the replacement servers, started once for each class. */
public abstract class BackendTest {
    protected static Backend backend;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopServers() {
        backend.stop();
    }
}
