/*
 * Tests the account store end to end on Robolectric. setUp starts the SDK config, opens the
 * singleton DAO and removes every account it can load, so each test starts from an empty table.
 * Saves and removals report through an asynchronous callback, and the await helper blocks on a
 * latch until that callback reports success. Tests then check the decrypted accounts from
 * loadAccounts against the raw rows returned by the encrypted-entity DAO.
 */
package com.duowan.mobile.model.accountdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.duowan.mobile.db.ResultCallback;
import com.duowan.mobile.net.SdkConfig;
import com.duowan.mobile.utils.CryptoHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The DB helpers through the SDK's account store: the table is created from the entity class,
 * rows are written on the database's worker thread, encrypted, and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest {

    /**
     * The process-wide singleton, fetched and opened again before every test.
     */
    private AccountDao dao;

    @Before
    public void setUp() throws Exception {
        SdkConfig.getInstance().start(RuntimeEnvironment.getApplication());
        dao = AccountDao.getInstance();
        dao.open();
        // the store is process-wide: start each test from an empty table
        for (AccountDBHelper.AccountInfo info : dao.loadAccounts()) {
            await(false, info.username);
        }
    }

    /**
     * Builds a distinct account from a name, passport and uid: the password is "pw-" plus the
     * name, and the timestamp is offset by the uid, so uid 1001 gives 1700000001001.
     */
    private static AccountDBHelper.AccountInfo account(String name, String passport, int uid) {
        AccountDBHelper.AccountInfo info = new AccountDBHelper.AccountInfo();
        info.username = name;
        info.password = "pw-" + name;
        info.passport = passport;
        info.uid = uid;
        info.timeStamp = 1700000000000L + uid;
        info.gender = 1;
        return info;
    }

    /**
     * With save true the argument must be an AccountInfo to save; otherwise it must be the
     * username to remove. A wrong type throws ClassCastException.
     */
    private void await(final boolean save, final Object arg) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        ResultCallback cb = new ResultCallback() {
            @Override
            public void onDone(int code) {
                // The countdown comes after this assertion, so a non-success code leaves the latch
                // closed, and the wait below then fails once its five seconds are up.
                assertEquals(CODE_SUCCESS, code);
                done.countDown();
            }
        };
        if (save) {
            dao.saveAccount((AccountDBHelper.AccountInfo) arg, cb);
        } else {
            dao.removeAccount((String) arg, cb);
        }
        // await returns false on timeout, which turns a lost or failed callback into a test
        // failure.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void accountsAreStoredEncryptedInTheEntityTableAndReadBack() throws Exception {
        await(true, account("maple", "p-1", 1001));
        await(true, account("birch", "p-2", 1002));

        List<AccountDBHelper.AccountInfo> accounts = dao.loadAccounts();
        assertEquals(2, accounts.size());
        // Accounts are expected back in the order they were saved.
        AccountDBHelper.AccountInfo first = accounts.get(0);
        assertEquals("maple", first.username);
        assertEquals("pw-maple", first.password);
        assertEquals("p-1", first.passport);
        assertEquals(1001, first.uid);
        assertEquals(1700000000000L + 1001, first.timeStamp);
        assertEquals(1, first.gender);

        // the rows of the table made from AccountEncryptInfo hold no plain text
        List<AccountDBHelper.AccountEncryptInfo> rows = dao.getEncryptDao().queryAll();
        assertEquals(2, rows.size());
        assertNotEquals("maple", rows.get(0).username);
        // The raw entity keeps the uid as a string, so it is compared with the text form of the
        // number.
        assertNotEquals("1001", rows.get(0).uid);
        // the key is this install's: another install's helper, with its own key, can't read the rows
        RuntimeEnvironment.getApplication().getSharedPreferences("sdk_crypto", 0).edit().clear().commit();
        assertNotEquals("maple", new CryptoHelper().decrypt(rows.get(0).username));
    }

    @Test
    public void savingTheSamePassportReplacesTheRowAndRemoveFindsItByName() throws Exception {
        await(true, account("maple", "p-1", 1001));
        // Same passport as the first save, with a new name and uid; the count check below shows
        // that the first row was replaced.
        await(true, account("maple2", "p-1", 1003));
        List<AccountDBHelper.AccountInfo> accounts = dao.loadAccounts();
        assertEquals(1, accounts.size());
        assertEquals("maple2", accounts.get(0).username);

        await(false, "maple2");
        assertTrue(dao.loadAccounts().isEmpty());
        // Removing a name that was never stored must still report success, because await asserts
        // the success code.
        await(false, "nobody");
        assertFalse(dao.loadAccounts().size() > 0);
    }

    @Test
    public void theMobileNumberIsStoredWithTheAccount() throws Exception {
        AccountDBHelper.AccountInfo info = account("cedar", "p-3", 1004);
        // The mobile number is not set by the account builder, so it is added here before saving.
        info.mobile = "13800003333";
        await(true, info);
        assertEquals("13800003333", dao.loadAccounts().get(0).mobile);
    }

    @Test
    public void aRowWithoutAUsernameIsReportedAsNotSaved() throws Exception {
        AccountDBHelper.AccountEncryptInfo row = new AccountDBHelper.AccountEncryptInfo();
        row.passport = "p-4";
        // insert reports false for a row with no username, and the row does not show up in the
        // loaded accounts.
        assertFalse(dao.getEncryptDao().insert(row));
        assertTrue(dao.loadAccounts().isEmpty());
    }
}
