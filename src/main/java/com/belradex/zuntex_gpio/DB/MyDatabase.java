/*
 * Buffers reads offline in one SQLite table of six NOT NULL text columns with no key, so duplicate
 * rows are kept. DatatoUpload appends a row, GetUploadDATA reads every row back as PostDataitemA
 * objects, and onDeleteUpload empties the table. All three go through the helper's cached
 * connection from getWritableDatabase.
 */
package com.belradex.zuntex_gpio.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belradex.zuntex_gpio.Model.PostDataitemA;

import java.util.ArrayList;

public class MyDatabase {
    /**
     * SQLiteOpenHelper opens the file lazily on the first getWritableDatabase call, and runs
     * onCreate only when the database does not exist yet.
     */
    public static class MyDataBaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "Zuntex.db";
        private static final int DATABASE_VERSION = 1;
        private static final String TABLE_NAME = "ZuntexM";
        private static final String EPC  = "EPC";
        private static final String timestamp  = "timestamp";
        private static final String direction  = "direction";
        private static final String siteid  = "siteid";
        private static final String secid = "secid";
        private static final String androidid = "androidid";
        /**
         * Column order here fixes the order that the SELECT in GetUploadDATA relies on for
         * positional reads.
         */
        String TABLE_REGISTER = "CREATE TABLE " + TABLE_NAME + "("+ EPC + " text not null, " + timestamp + " text not null ,"+ direction + " text not null, "
                +siteid + " text not null, "+ secid + " text not null, "+androidid + " text not null)";

        public MyDataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_REGISTER);
        }



        /**
         * The literal keys must match the column constants. androidid is read back later as
         * deviceno. A failed insert, such as a null value hitting NOT NULL, makes db.insert return
         * -1 instead of throwing, so the catch sees only other exceptions.
         */
        public void DatatoUpload(String EPC, String  timestamp, String direction, String siteid,String secid,String androidid)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                cv.put("EPC", EPC);
                cv.put("timestamp", timestamp);
                cv.put("direction", direction);
                cv.put("siteid", siteid);
                cv.put("secid", secid);
                cv.put("androidid", androidid);
                db.insert(TABLE_NAME, null, cv);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        /**
         * Runs only when DATABASE_VERSION is raised above the version stored in the file.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(MyDataBaseHelper.class.getName(),
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
            // Any version change drops every buffered row, then makes the table anew.
            db.execSQL(" Drop table if exists ZuntexM");
            onCreate(db);

        }
        /**
         * Removes every buffered row but keeps the table.
         */
        public void onDeleteUpload()
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(" DELETE FROM ZuntexM");
        }



        /**
         * Fills each object by column position, so index 0 to 5 must follow the SELECT list, with
         * androidid at index 5 going to deviceno. An empty table gives an empty list, never null.
         * An exception mid-loop returns the rows read so far.
         */
        public ArrayList<PostDataitemA> GetUploadDATA() {
            SQLiteDatabase db = this.getWritableDatabase();
            ArrayList<PostDataitemA> ItemList = new ArrayList<>();
            String selectQuery = "SELECT EPC, timestamp, direction, siteid, secid, androidid from ZuntexM";
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                if (db.isOpen()) {
                    try {
                        do {
                            PostDataitemA dataitem = new PostDataitemA();

                            dataitem.setEpcHex(cursor.getString(0));
                            dataitem.setTimestamp(cursor.getString(1));
                            dataitem.setDirection(cursor.getString(2));
                            dataitem.setSiteid(cursor.getString(3));
                            dataitem.setSecid(cursor.getString(4));
                            dataitem.setDeviceno(cursor.getString(5));

                            ItemList.add(dataitem);
                        } while (cursor.moveToNext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }
            }
            // Close the cursor also when the table is empty
            if (!cursor.isClosed()) {
                cursor.close();
            }

            return ItemList;
        }


    }
}
