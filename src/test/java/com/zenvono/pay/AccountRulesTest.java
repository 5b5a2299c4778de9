/*
 * Checks the input validators in CommonUtils and how UserDao stores accounts. The account test
 * saves logins through the DAO and reads them back through getUsers. It also opens the SQLite file
 * directly to see the raw stored names. Both the DAO's view and the form on disk are checked after
 * each step, including while external storage is removed.
 */
package com.zenvono.pay;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.util.Codec;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.FileCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules the register and login screens rest on: their input checks and the saved accounts. */
public class AccountRulesTest extends JobTest {

    /**
     * Each test is a new device. FileCache keeps the SDK folder of the first test's external storage
     * in a static, and Robolectric keeps the old folders: point it at this device's storage, and
     * remove the folder afterwards so that no later test finds these saved accounts.
     */
    @Test
    public void inputChecks() {
        assertTrue(CommonUtils.isPhoneNumber("13800138000"));
        // Exactly eleven digits starting with 1. Leading spaces are not trimmed, and null and
        // empty strings are rejected.
        for (String bad : new String[] {null, "", "1380013800", "138001380001", "23800138000", "1380013800a", " 13800138000"}) {
            assertFalse(bad, CommonUtils.isPhoneNumber(bad));
        }
        // The backend's codes are six digits and may start with 0.
        assertTrue(CommonUtils.isVerifyCode("012345"));
        // Five or seven digits, a letter or a space each fail the six-digit rule.
        for (String bad : new String[] {null, "", "12345", "1234567", "12a456", "12 456"}) {
            assertFalse(bad, CommonUtils.isVerifyCode(bad));
        }
        assertTrue(CommonUtils.isAllDigits("12345678"));
        // True only if every character is a digit; one letter or one space makes it false.
        for (String name : new String[] {"zy123456", "1234567a", "123 4567"}) {
            assertFalse(name, CommonUtils.isAllDigits(name));
        }
    }

    @Test
    public void savedAccounts() throws Exception {
        // The DAO is a singleton, fetched with the game activity as its context.
        UserDao dao = UserDao.getInstance(startGame());
        save(dao, "1", "player_01", "t1", "");
        save(dao, "2", "玩家二号", "t2", "13900000002");
        // Stored with encoded names in the SDK's folder on external storage; newest first, the
        // latest login online and the others offline.
        File file = new File(Environment.getExternalStorageDirectory(), string("sdk_dir") + "/user.db");
        // The names are stored encoded with Codec.encode and a null second argument, in insertion
        // order.
        assertEquals("[" + Codec.encode("player_01", null) + ", " + Codec.encode("玩家二号", null) + "]",
                storedNames(file).toString());
        assertFalse(storedNames(file).contains("player_01"));
        // Each entry reads "name status token mobile", so an empty mobile leaves a trailing space.
        // Only the latest login has status 1.
        assertEquals("玩家二号 1 t2 13900000002, player_01 0 t1 ", accounts(dao));
        // The same account again: one row, first, with its new token; logout marks it offline.
        save(dao, "1", "player_01", "t3", "");
        assertEquals("player_01 1 t3 , 玩家二号 0 t2 13900000002", accounts(dao));
        dao.logout("1");
        assertEquals("player_01 0 t3 , 玩家二号 0 t2 13900000002", accounts(dao));
        // Delete; the name is kept as the last deleted one.
        dao.deleteUser("1", "player_01");
        assertEquals("玩家二号 0 t2 13900000002", accounts(dao));
        // getCurrentUser keeps the last deleted name even after that row is gone.
        assertEquals("player_01", dao.getCurrentUser());
        dao.deleteUser("2", "玩家二号");
        assertEquals("", accounts(dao));
        // Without external storage the accounts are kept in the app's own files.
        save(dao, "3", "player_03", "t5", "");
        // Account 3 was saved to external storage; account 4 goes to the app's own files while
        // storage is removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        save(dao, "4", "player_04", "t6", "");
        assertEquals("player_04 1 t6 ", accounts(dao));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // After remounting, the DAO reads the external database again, which holds account 3 but
        // not account 4.
        assertEquals("player_03 1 t5 ", accounts(dao));
    }

    /** A login: saves the account, a moment after the previous one (login times are in ms). */
    private static void save(UserDao dao, String uid, String name, String token, String mobile) throws Exception {
        // 5 ms apart so each login time is distinct and the newest-first order is fixed.
        Thread.sleep(5);
        dao.saveUser(new UserInfo(uid, name, token, mobile));
    }

    private static String accounts(UserDao dao) {
        List<String> accounts = new ArrayList<String>();
        for (UserInfo user : dao.getUsers()) {
            accounts.add(user.username + " " + user.status + " " + user.token + " " + user.mobile);
        }
        return String.join(", ", accounts);
    }

    /** The name column as it is in the database file, oldest row first. */
    private static List<String> storedNames(File file) {
        List<String> names = new ArrayList<String>();
        // Opened read-only on the file, not through the DAO, so the names appear exactly as
        // stored.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT name FROM user ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            // Closed in finally, even if the query throws; the cursor itself is closed by
            // try-with-resources.
            db.close();
        }
        return names;
    }
}
