/*
 * Keeps download state for a single apk in the t_apk table of the shared DBHelper database.
 * insertApkInfo empties the table and then adds a row whose progress and completed size are zero.
 * updateProValue rewrites progress on every row, and getApkInfo and isExistApkInfo read it back,
 * so callers insert first and update afterwards. Each data method is synchronized on the one
 * instance that getInstan hands out.
 */
package com.norrorix.ly.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.ly.store.bean.ApkInfo;

public class ApkDao {

    private static DBHelper mDBHelper;

    private static ApkDao mIntance;

    /**
     * Binds the static helper to the process-wide DBHelper; the constructor is private, so only
     * getInstan builds this object.
     */
    private ApkDao(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * Creates the instance on the first call; later calls ignore their context and return the same
     * object.
     */
    public static ApkDao getInstan(Context context) {
        if (mIntance == null) {
            mIntance = new ApkDao(context);
        }
        return mIntance;
    }

    /**
     * 插入apk
     */
    public synchronized void insertApkInfo(ApkInfo mApkInfo) {
        // Clearing first means that, while rows go in only through this method, t_apk holds at
        // most one row.
        deleteApkInfo();
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("apkpath", mApkInfo.apkPath);
        mContentValues.put("completesize", 0);
        mContentValues.put("provalue", 0);
        mContentValues.put("apksize", mApkInfo.apkSize);
        // 插入
        mDBHelper.getWritableDatabase().insert("t_apk", "_id", mContentValues);
    }

    /**
     * 清空表中数据
     */
    public synchronized void deleteApkInfo() {
        mDBHelper.getWritableDatabase().delete("t_apk", null, null);
    }

    /**
     * 查询最后一条apkinfo
     */
    public synchronized ApkInfo getApkInfo() {
        // A null cursor or an empty table returns a new ApkInfo with its default fields; otherwise
        // values come from the last row, and the text columns completesize and apksize are read
        // back with getLong.
        ApkInfo mApkInfo = new ApkInfo();
        String mSql = "select * from t_apk";
        Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(mSql, null);
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                // 移到最后
                mCursor.moveToLast();
                mApkInfo.apkPath = mCursor.getString(mCursor.getColumnIndex("apkpath"));
                mApkInfo.apkSize = mCursor.getLong(mCursor.getColumnIndex("apksize"));
                mApkInfo.proValue = mCursor.getInt(mCursor.getColumnIndex("provalue"));
                mApkInfo.completeSize = mCursor.getLong(mCursor.getColumnIndex("completesize"));
            }
            mCursor.close();
        }
        return mApkInfo;
    }

    /**
     * 修改下载进度
     */
    public synchronized void updateProValue(long completeSize, int provalue) {
        ContentValues mContentValues = new ContentValues();
        // 已下载的大小
        mContentValues.put("completesize", completeSize);
        // 进度
        mContentValues.put("provalue", provalue);
        // With no where clause the update hits every row, which after insertApkInfo is the single
        // download row.
        mDBHelper.getWritableDatabase().update("t_apk", mContentValues, null, null);
    }

    /**
     * 判断表中是否有下载的数据
     */
    public synchronized boolean isExistApkInfo() {
        // isExist stays false when the cursor is null, when the table is empty, or when the first
        // row's apksize is 0, so a row inserted with apkSize 0 reports no download.
        boolean isExist = false;
        String mSql = "select * from t_apk";
        Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(mSql, null);
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                long mFileSize = mCursor.getLong(mCursor.getColumnIndex("apksize"));
                if (mFileSize == 0) {
                    isExist = false;
                } else {
                    isExist = true;
                }
            } else {
                isExist = false;
            }
            mCursor.close();
        }
        return isExist;
    }
}
