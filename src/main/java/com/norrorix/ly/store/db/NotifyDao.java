/*
 * Stores notifications in t_notify and lists them for one user. insertNotify appends a row with no
 * de-duplication. getNotifys returns every row where the user is sender or receiver, newest first
 * by the notifytime text, as a new list that is empty when nothing matches.
 */
package com.norrorix.ly.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.ly.store.bean.NotifyInfo;

import java.util.ArrayList;

/**
 * 通知
 */
public class NotifyDao {

    private static DBHelper mDBHelper;
    private static NotifyDao mIntance;

    public NotifyDao(Context mContext) {

        mDBHelper = DBHelper.getInstance(mContext);
    }

    /**
     * Lazily creates one shared instance; the Context is used only on the first call.
     */
    public static NotifyDao getInstan(Context mContext) {

        if (mIntance == null)
            mIntance = new NotifyDao(mContext);
        return mIntance;
    }

    /**
     * 插入通知
     */
    public synchronized void insertNotify(NotifyInfo mNotifyInfo) {

        ContentValues values = new ContentValues();
        values.put("fromuserid", mNotifyInfo.mFromUserId);
        values.put("touserid", mNotifyInfo.mToUserId);
        values.put("notifytype", mNotifyInfo.mNotifyType);
        values.put("notifytime", mNotifyInfo.mNotifyTime);
        SQLiteDatabase mSqLiteDatabase = mDBHelper.getWritableDatabase();
        mSqLiteDatabase.insert("t_notify", "_id", values);
    }

    /**
     * 获取通知
     *
     * @param userid 用户Id
     */
    public synchronized ArrayList<NotifyInfo> getNotifys(int userid) {

        ArrayList<NotifyInfo> mNotifyList = new ArrayList<>();
        SQLiteDatabase mSqLiteDatabase = mDBHelper.getReadableDatabase();
        // The same id binds both placeholders, so a row where the user is both sender and receiver
        // appears only once. notifytime is a text column, so the sort compares characters: in
        // descending order "9" comes before "10".
        Cursor mCursor = mSqLiteDatabase.rawQuery("select * from t_notify where fromuserid=? or touserid=? order by notifytime desc", new String[]{String.valueOf(userid), String.valueOf(userid)});
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                // Walks from the first row to past the last, building one NotifyInfo per row.
                while (!mCursor.isAfterLast()) {
                    NotifyInfo mNotifyInfo = new NotifyInfo();
                    mNotifyInfo.mFromUserId = mCursor.getInt(mCursor.getColumnIndex("fromuserid"));
                    mNotifyInfo.mToUserId = mCursor.getInt(mCursor.getColumnIndex("touserid"));
                    mNotifyInfo.mNotifyType = mCursor.getInt(mCursor.getColumnIndex("notifytype"));
                    mNotifyInfo.mNotifyTime = mCursor.getString(mCursor.getColumnIndex("notifytime"));
                    mNotifyList.add(mNotifyInfo);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return mNotifyList;
    }
}
