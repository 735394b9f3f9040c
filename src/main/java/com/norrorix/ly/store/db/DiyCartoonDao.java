/*
 * Keeps named cartoon message strings, one row per insert. insertDiyCartoon adds rows without
 * checking names, so one name can appear more than once; getDiyCartoonByName then returns only the
 * first match. The two delete methods remove either all rows or all rows with a given name, each
 * in its own transaction. Every data method is synchronized on the instance.
 */
package com.norrorix.ly.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes t_diycartoon (created in DBHelper.onCreate).
 */
public class DiyCartoonDao {

    private static DBHelper mDBHelper;

    private static DiyCartoonDao mIntance;

    public DiyCartoonDao(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    public static DiyCartoonDao getInstan(Context context) {
        if (mIntance == null) {
            mIntance = new DiyCartoonDao(context);
        }
        return mIntance;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    public synchronized long insertDiyCartoon(String diyName, String diyMessage) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("cartoonname", diyName);
        initialValues.put("cartoonmessage", diyMessage);
        long result = mDBHelper.getWritableDatabase().insert("t_diycartoon", "", initialValues);
        return result;
    }

    /**
     * Collects only the message column of every row, in query order; an empty table gives an empty
     * list.
     */
    public synchronized ArrayList<String> getDiyCartoonAll() {
        String sql = "select * from t_diycartoon";// 构建sql
        ArrayList<String> diyMessage = new ArrayList<String>();
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String cartoonmessage = cursor.getString(cursor.getColumnIndex("cartoonmessage"));
                    diyMessage.add(cartoonmessage);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return diyMessage;
    }

    /**
     * Returns the empty string when nothing matches; a null name becomes the text null through
     * String.valueOf and matches only rows with that text.
     */
    public synchronized String getDiyCartoonByName(String diyCartoonName) {
        String sql = "select cartoonmessage from t_diycartoon where cartoonname =?";
        Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(diyCartoonName)});
        String cartoonmessage = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                cartoonmessage = cursor.getString(cursor.getColumnIndex("cartoonmessage"));
            }
            cursor.close();
        }
        return cartoonmessage;
    }

    public synchronized void deleteDiyCartoonAll() {
        SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
        mSQLiteDatabase.beginTransaction();
        // An empty where clause adds no WHERE, so every row is deleted.
        mSQLiteDatabase.delete("t_diycartoon", "", null);
        // Marking success before endTransaction is what commits the delete.
        mSQLiteDatabase.setTransactionSuccessful();
        mSQLiteDatabase.endTransaction();
    }

    public synchronized void deleteDiyCartoonSingle(String diyCartoonName) {
        SQLiteDatabase mSQLiteDatabase = mDBHelper.getWritableDatabase();
        mSQLiteDatabase.beginTransaction();
        mSQLiteDatabase.delete("t_diycartoon", "cartoonname = ?", new String[]{String.valueOf(diyCartoonName)});
        mSQLiteDatabase.setTransactionSuccessful();
        mSQLiteDatabase.endTransaction();
    }
}
