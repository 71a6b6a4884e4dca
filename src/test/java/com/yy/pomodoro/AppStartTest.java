package com.yy.pomodoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yy.pomodoro.appmodel.AppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The process starts as the system starts it: the manifest's application builds the model. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends BackendTest {

    @Test
    public void manifestApplicationInitialisesTheModelWithItsDatabase() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(AppModel.INSTANCE.isInitialized());
        assertTrue(Arrays.asList(RuntimeEnvironment.getApplication().databaseList()).contains("yypomodoro_2.0"));
        // The record store reads its table through the model's database connection.
        assertEquals(0, AppModel.INSTANCE.getRecordManager().countAllSuccesses());
    }
}
