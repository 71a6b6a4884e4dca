/*
 * Checks the singleton account database: after init, an unknown name loads as null, and a second
 * save under the same name overwrites the password and last login time while the uid stays the
 * same.
 */
package com.yy.android.independentlogin.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.yy.android.independentlogin.model.AccountInfo;

@RunWith(RobolectricTestRunner.class)
public class AccountDbManagerTest {

    @Test
    public void savedAccountIsReadBackAndASecondSaveUpdatesIt() {
        AccountDbManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        assertNull(AccountDbManager.INSTANCE.loadAccount("13800000000"));

        AccountDbManager.INSTANCE.saveAccount("13800000000", "pw1", 42L, "1000", "p.png");
        // Same name and uid, with a new password and login time; the load below must see only
        // these values.
        AccountDbManager.INSTANCE.saveAccount("13800000000", "pw2", 42L, "2000", "p.png");

        AccountInfo info = AccountDbManager.INSTANCE.loadAccount("13800000000");
        assertEquals("pw2", info.accountPwd);
        assertEquals(42L, info.uid);
        assertEquals("2000", info.lastLoginTime);
    }
}
