/*
 * Keeps one stored music record in t_music through a shared DBHelper. insertMusic empties the
 * table before adding a row, so it normally holds a single record. updateMusic rewrites every row,
 * and getMusic reads the last row, or returns an empty MusicInfo when there is none.
 */
package com.norrorix.ly.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.ly.store.bean.MusicInfo;

/**
 * 音乐
 */
public class MusicDao {

    /**
     * Static, so every constructor call, including a direct new MusicDao, replaces the helper that
     * all instances use.
     */
    private static DBHelper mDBHelper;
    private static MusicDao mIntance;

    public MusicDao(Context mContext) {

        mDBHelper = DBHelper.getInstance(mContext);
    }

    /**
     * Creates the instance lazily on the first call; later calls ignore the Context passed in.
     */
    public static MusicDao getInstan(Context mContext) {

        if (mIntance == null)
            mIntance = new MusicDao(mContext);
        return mIntance;
    }

    /**
     * 添加记录（先清空旧记录）
     */
    public synchronized void insertMusic(MusicInfo mMusicInfo) {

        // Clearing the table first keeps t_music at one row. This is why updateMusic can run
        // without a where clause and getMusic can take the last row.
        deleteMusic();
        ContentValues values = new ContentValues();
        values.put("filepath", mMusicInfo.mFilePath);
        values.put("md5path", mMusicInfo.mMd5Path);
        values.put("filename", mMusicInfo.mFileName);
        values.put("songname", mMusicInfo.mSongName);
        values.put("singername", mMusicInfo.mSingerName);
        SQLiteDatabase mSqLiteDatabase = mDBHelper.getWritableDatabase();
        mSqLiteDatabase.insert("t_music", "_id", values);
    }

    /**
     * 删除记录
     */
    public synchronized void deleteMusic() {

        SQLiteDatabase mSqLiteDatabase = mDBHelper.getWritableDatabase();
        mSqLiteDatabase.delete("t_music", null, null);
    }

    /**
     * 更新记录
     */
    public synchronized void updateMusic(MusicInfo mMusicInfo) {

        ContentValues values = new ContentValues();
        values.put("md5path", mMusicInfo.mMd5Path);
        values.put("filename", mMusicInfo.mFileName);
        SQLiteDatabase mSqLiteDatabase = mDBHelper.getWritableDatabase();
        // A null where clause changes md5path and filename on every row; the other columns keep
        // their stored values.
        mSqLiteDatabase.update("t_music", values, null, null);
    }

    /**
     * 获取记录
     */
    public synchronized MusicInfo getMusic() {

        MusicInfo mMusicInfo = new MusicInfo();
        SQLiteDatabase mSqLiteDatabase = mDBHelper.getReadableDatabase();
        Cursor mCursor = mSqLiteDatabase.rawQuery("select * from t_music", null);
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                // With several rows the last one in query order is used. Column names here must
                // match the t_music schema in SqlUtil.
                mCursor.moveToLast();
                mMusicInfo.mFilePath = mCursor.getString(mCursor.getColumnIndex("filepath"));
                mMusicInfo.mMd5Path = mCursor.getString(mCursor.getColumnIndex("md5path"));
                mMusicInfo.mFileName = mCursor.getString(mCursor.getColumnIndex("filename"));
                mMusicInfo.mSongName = mCursor.getString(mCursor.getColumnIndex("songname"));
                mMusicInfo.mSingerName = mCursor.getString(mCursor.getColumnIndex("singername"));
            }
            mCursor.close();
        }
        return mMusicInfo;
    }
}
