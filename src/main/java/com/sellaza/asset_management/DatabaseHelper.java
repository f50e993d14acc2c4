package com.sellaza.asset_management;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database. Its user table holds the signed-in user: column 0 is the user id and
 * column 7 the company id. While it has no row, the screens send both ids as "".
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "asset_management.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_USER = "user";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (userid TEXT, name TEXT, email TEXT, contact TEXT, "
                + "designation TEXT, imagepath TEXT, companyname TEXT, companyid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    public Cursor viewUser() {
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_USER, null);
    }
}
