/*
 * Stores and reads favourite shop-and-category pairs in a local SQLite table, always scoped to the
 * user id of the current Settings user. The first constructed instance creates the helper and
 * registers itself as the shared instance that getInstance returns. open must run before
 * createRecord, deleteRecord or getAllRecord, because all three use the database handle it sets.
 * getAllRecord turns each row into a Favourite through cursor2Record.
 */
package com.brasatix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solrovel.Favourite;
import com.zaltaro.Settings;

import java.util.ArrayList;

public class FavouriteDataSource {

    /**
     * Set only by the first constructor call; isInited and getInstance read it.
     */
    private static FavouriteDataSource instance = null;

    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;
    /**
     * Column order matters: cursor2Record reads the shop id at index 2 and the category at index 3
     * of this projection.
     */
    private String[] allColumns = {SQLiteHelper.FAVOURITE_ID,
            SQLiteHelper.USERID, SQLiteHelper.SHOPID, SQLiteHelper.CATEGORYID};


    /***************************
     * public interface
     ***************************/
    public FavouriteDataSource(Context context) {
        // Only the first construction creates the helper and becomes the shared instance.
        if (!isInited()) {
            dbHelper = new SQLiteHelper(context);
            instance = this;
        }
    }

    public static boolean isInited() {
        return (instance != null);
    }

    public static FavouriteDataSource getInstance() {
        return instance;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void createRecord(Favourite fav) {
        ContentValues values = new ContentValues();
        // The user id comes from Settings, not from the Favourite, and favourite_id is left for
        // autoincrement.
        values.put(SQLiteHelper.USERID, Settings.getInstance().user.user_id);
        values.put(SQLiteHelper.SHOPID, fav.shop_id);
        values.put(SQLiteHelper.CATEGORYID, fav.cat_id_0);
        database.insert(SQLiteHelper.TABLE_FAVOURITE, null, values);
    }

    public void deleteRecord(int shop_id, int cat_id_0) {
        // Removes every row matching all three values, so repeated inserts of the same pair all go
        // at once.
        database.delete(SQLiteHelper.TABLE_FAVOURITE, SQLiteHelper.USERID + " = " + Settings.getInstance().user.user_id
                + " AND " + SQLiteHelper.SHOPID + " = " + shop_id
                + " AND " + SQLiteHelper.CATEGORYID + " = " + cat_id_0 + " "
                , null);
    }

    public ArrayList<Favourite> getAllRecord() {
        ArrayList<Favourite> records = new ArrayList<Favourite>();
        // Ordering by the autoincrement id descending returns the newest favourites first.
        Cursor cursor = database.query(SQLiteHelper.TABLE_FAVOURITE,
                allColumns, SQLiteHelper.USERID + " = " + Settings.getInstance().user.user_id, null, null, null, SQLiteHelper.FAVOURITE_ID + " DESC");
        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Favourite records_temp = cursor2Record(cursor);
            records.add(records_temp);
            cursor.moveToNext();
        }
        cursor.close();
        return records;
    }

    private Favourite cursor2Record(Cursor cursor) {
        Favourite record = new Favourite();
        // Only shop_id and cat_id_0 are filled; shop stays null from the Favourite constructor.
        record.shop_id = cursor.getInt(2);
        record.cat_id_0 = cursor.getInt(3);
        return record;
    }
}
