/*
 * Persists user profiles in t_user, keyed by the userid column rather than the _id key. insertUser
 * deletes any existing row for the same userid before adding the new one, so each user normally
 * has one row. Each update method rewrites a different subset of columns for that userid, and
 * getUserByUserId reads the row back into a new UserInfo. All data methods are synchronized on the
 * instance and share the static DBHelper set by the constructor.
 */
package com.norrorix.ly.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.ly.store.bean.UserInfo;

/**
 * 用户
 */
public class UserDao {

    /**
     * Static: every constructor call, direct or through getInstan, replaces the helper used by all
     * instances.
     */
    private static DBHelper mDBHelper;
    private static UserDao mIntance;

    public UserDao(Context mContext) {

        mDBHelper = DBHelper.getInstance(mContext);
    }

    /**
     * Lazy singleton; the Context matters only on the first call.
     */
    public static UserDao getInstan(Context mContext) {

        if (mIntance == null)
            mIntance = new UserDao(mContext);
        return mIntance;
    }

    /**
     * 添加记录（先删除同一用户的旧记录）
     */
    public synchronized void insertUser(UserInfo mUserInfo) {

        // This call re-enters the same lock inside this synchronized method, so no other call on
        // this instance runs between the delete and the insert.
        deleteUserByUserId(mUserInfo.mUserId);
        ContentValues values = new ContentValues();
        values.put("userid", mUserInfo.mUserId);
        values.put("account", mUserInfo.mAccount);
        values.put("password", mUserInfo.mPassword);
        values.put("name", mUserInfo.mName);
        values.put("avatarimage", mUserInfo.mAvatarImage);
        values.put("address", mUserInfo.mAddress);
        values.put("latitude", mUserInfo.mLatitude);
        values.put("longitude", mUserInfo.mLongitude);
        values.put("sex", mUserInfo.mSex);
        values.put("birthday", mUserInfo.mBirthDay);
        values.put("sign", mUserInfo.mSign);
        values.put("wealth", mUserInfo.mWealth);
        values.put("totaltime", mUserInfo.mTotalTime);
        values.put("deadline", mUserInfo.mDeadLine);
        SQLiteDatabase mSqLiteDatabase = mDBHelper.getWritableDatabase();
        mSqLiteDatabase.insert("t_user", "_id", values);
    }

    /**
     * 删除记录
     */
    public synchronized void deleteUserByUserId(int userid) {

        SQLiteDatabase mSqLiteDatabase = mDBHelper.getWritableDatabase();
        // Removes every row for the userid; a userid with no rows deletes nothing and raises no
        // error.
        mSqLiteDatabase.delete("t_user", "userid=?", new String[]{String.valueOf(userid)});
    }

    /**
     * 更新记录
     */
    public synchronized void updateUserByUserId(UserInfo mUserInfo) {

        // Writes profile fields only; userid, wealth, totaltime and deadline keep their stored
        // values. If no row has that userid, nothing changes and no row is created.
        ContentValues values = new ContentValues();
        values.put("account", mUserInfo.mAccount);
        values.put("password", mUserInfo.mPassword);
        values.put("name", mUserInfo.mName);
        values.put("avatarimage", mUserInfo.mAvatarImage);
        values.put("address", mUserInfo.mAddress);
        values.put("latitude", mUserInfo.mLatitude);
        values.put("longitude", mUserInfo.mLongitude);
        values.put("sex", mUserInfo.mSex);
        values.put("birthday", mUserInfo.mBirthDay);
        values.put("sign", mUserInfo.mSign);
        SQLiteDatabase mSqLiteDatabase = mDBHelper.getWritableDatabase();
        mSqLiteDatabase.update("t_user", values, "userid=?",
                new String[]{String.valueOf(mUserInfo.mUserId)});
    }

    /**
     * 更新财富值
     */
    public synchronized void updateWealthByUserId(UserInfo mUserInfo) {

        // Only wealth changes here; updateVipByUserId also writes wealth, together with totaltime
        // and deadline.
        ContentValues values = new ContentValues();
        values.put("wealth", mUserInfo.mWealth);
        SQLiteDatabase mSqLiteDatabase = mDBHelper.getWritableDatabase();
        mSqLiteDatabase.update("t_user", values, "userid=?",
                new String[]{String.valueOf(mUserInfo.mUserId)});
    }

    /**
     * 更新会员信息
     */
    public synchronized void updateVipByUserId(UserInfo mUserInfo) {

        ContentValues values = new ContentValues();
        values.put("wealth", mUserInfo.mWealth);
        values.put("totaltime", mUserInfo.mTotalTime);
        values.put("deadline", mUserInfo.mDeadLine);
        SQLiteDatabase mSqLiteDatabase = mDBHelper.getWritableDatabase();
        mSqLiteDatabase.update("t_user", values, "userid=?",
                new String[]{String.valueOf(mUserInfo.mUserId)});
    }

    /**
     * 通过用户Id获取
     */
    public synchronized UserInfo getUserByUserId(int userid) {

        // Returned with default field values when no row matches, so callers get a non-null object
        // either way.
        UserInfo userInfo = new UserInfo();
        SQLiteDatabase mSqLiteDatabase = mDBHelper.getReadableDatabase();
        Cursor mCursor = mSqLiteDatabase.rawQuery("select * from t_user where userid=?", new String[]{String.valueOf(userid)});
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                // With duplicates for one userid the last row in query order is used; insertUser's
                // delete-first step normally leaves only one.
                mCursor.moveToLast();
                userInfo.mUserId = mCursor.getInt(mCursor.getColumnIndex("userid"));
                userInfo.mAccount = mCursor.getString(mCursor.getColumnIndex("account"));
                userInfo.mPassword = mCursor.getString(mCursor.getColumnIndex("password"));
                userInfo.mName = mCursor.getString(mCursor.getColumnIndex("name"));
                userInfo.mAvatarImage = mCursor.getString(mCursor.getColumnIndex("avatarimage"));
                userInfo.mAddress = mCursor.getString(mCursor.getColumnIndex("address"));
                // latitude and longitude sit in text columns, and getDouble has SQLite convert the
                // text; wealth below is read the same way with getInt.
                userInfo.mLatitude = mCursor.getDouble(mCursor.getColumnIndex("latitude"));
                userInfo.mLongitude = mCursor.getDouble(mCursor.getColumnIndex("longitude"));
                userInfo.mSex = mCursor.getString(mCursor.getColumnIndex("sex"));
                userInfo.mBirthDay = mCursor.getString(mCursor.getColumnIndex("birthday"));
                userInfo.mSign = mCursor.getString(mCursor.getColumnIndex("sign"));
                userInfo.mWealth = mCursor.getInt(mCursor.getColumnIndex("wealth"));
                userInfo.mTotalTime = mCursor.getInt(mCursor.getColumnIndex("totaltime"));
                userInfo.mDeadLine = mCursor.getString(mCursor.getColumnIndex("deadline"));
            }
            mCursor.close();
        }
        return userInfo;
    }
}
