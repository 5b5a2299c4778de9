/*
 * Opens user.db and creates the user table on first open. SQLiteOpenHelper calls onCreate only
 * when the file does not exist yet, and onUpgrade when DB_VERSION is higher than the stored
 * version.
 */
package com.zenvono.pay.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved-accounts database: table user, one row per account.
 * The name column holds the encoded user name, sid the encoded password.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "user.db";
    /**
     * Raising this number runs onUpgrade, which leaves the existing table as it is.
     */
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps the statement harmless if the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, token TEXT,"
                + " logintime INTEGER, status INTEGER, online INTEGER, uid TEXT, mobile TEXT, sid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
