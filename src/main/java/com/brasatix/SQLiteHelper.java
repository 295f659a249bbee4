/*
 * Defines the single favourite table and lets SQLiteOpenHelper create it the first time the
 * database file is opened. When the version rises, the table is dropped and rebuilt empty.
 */
package com.brasatix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_FAVOURITE = "favourite";
    public static final String FAVOURITE_ID = "favourite_id";
    public static final String USERID = "user_id";
    public static final String SHOPID = "shop_id";
    public static final String CATEGORYID = "category_id";

    private static final String DATABASE_NAME = "isim.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open of an existing
     * database.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE_RECORD = "create table "
            + TABLE_FAVOURITE + "(" + FAVOURITE_ID
            + " integer primary key autoincrement, " + USERID + " integer,"
            + SHOPID + " integer," + CATEGORYID + " integer)";

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the database file does not yet exist.
        database.execSQL(DATABASE_CREATE_RECORD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // All stored favourites are lost here; onCreate then rebuilds the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
        onCreate(db);
    }

}
