/*
 * An SQLite store of the accounts used on this device, with one row per account keyed by account
 * name, so storing an account again replaces its row. One instance is kept per application
 * context. The "cur" row is written and read through the same add and findPassword calls, and
 * findAllByTimeOrder leaves it out so lists show only real accounts. UnionSDK.login reads "cur" to
 * pick the account to resume.
 */
package com.galratro.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galratro.core.common.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts stored on this device: account, its secret (password or login token) and the time
 * it was last stored. The row "cur" holds the current account's name in its password column.
 */
public class UserDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "zk_users.db";
    private static final String TABLE = "account";
    private static final String CUR = "cur";

    private static UserDao instance;
    private final Context appContext;

    private UserDao(Context appContext) {
        super(appContext, DB_NAME, null, 1);
        this.appContext = appContext;
    }

    public static synchronized UserDao getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new instance is made when the application context differs from the one held, for
        // example a fresh application in a new test. The old helper is closed first so its
        // database connection is released.
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.close();
            }
            instance = new UserDao(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // account is the primary key, which is what lets CONFLICT_REPLACE in add overwrite an
        // existing row.
        db.execSQL("CREATE TABLE " + TABLE + " (account TEXT PRIMARY KEY, password TEXT, time INTEGER)");
    }

    /**
     * The schema version is 1, so there is no older schema to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(String account, String password) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        // The time is taken on each store, so adding an account again moves it to the top of
        // findAllByTimeOrder.
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(String account, String password) {
        add(account, password);
    }

    public void delete(String account) {
        getWritableDatabase().delete(TABLE, "account = ?", new String[]{account});
    }

    public String findPassword(String account) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"password"}, "account = ?",
                new String[]{account}, null, null, null);
        try {
            // Returns null when the account has no row, for example "cur" before any login has
            // stored it.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every stored account, newest first, without the "cur" row. A replaced row gets a new rowid,
     * which orders rows stored within the same millisecond.
     */
    public List<UserInfo> findAllByTimeOrder() {
        List<UserInfo> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"account", "password", "time"},
                "account != ?", new String[]{CUR}, null, null, "time DESC, rowid DESC");
        try {
            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(cursor.getString(0));
                userInfo.setPassword(cursor.getString(1));
                userInfo.setTime(cursor.getLong(2));
                list.add(userInfo);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
