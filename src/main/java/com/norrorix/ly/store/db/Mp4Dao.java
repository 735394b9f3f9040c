/*
 * Caches one animation download per chapter in t_mp4, with chapter fields on ChapterInfo and file
 * fields on its mMp4Info. insertMp4 deletes rows of the same chapter id before inserting, so while
 * writes go through it each chapter has one row. updateMp4ByChapterId then rewrites only the
 * completed size and progress as the download runs, and getMp4ByChapterId reads the row back.
 * Every data method is synchronized on the instance from getInstan.
 */
package com.norrorix.ly.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.ly.store.bean.ChapterInfo;

public class Mp4Dao {

    private static DBHelper mDBHelper;

    private static Mp4Dao mIntance;

    /**
     * A public constructor, so a new instance only rebinds the shared static helper and leaves the
     * cached instance in place.
     */
    public Mp4Dao(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    public static Mp4Dao getInstan(Context context) {
        if (mIntance == null) {
            mIntance = new Mp4Dao(context);
        }
        return mIntance;
    }

    /**
     * 插入mp4
     */
    public synchronized void insertMp4(ChapterInfo mChapterInfo) {
        // Delete-then-insert replaces an earlier row for this chapter and keeps download progress
        // to one row per chapter id.
        delteMp4ByChapterId(mChapterInfo.mChapterId);
        // mMp4Info must be non-null; its fields are read only after the delete above has already
        // run.
        ContentValues mContentValues = new ContentValues();
        // 章节id
        mContentValues.put("chapterid", mChapterInfo.mChapterId);
        // 用户id
        mContentValues.put("userid", mChapterInfo.mUserId);
        // 下载路径
        mContentValues.put("downloadurl", mChapterInfo.mMp4Info.mDownloadUrl);
        // 分享路径
        mContentValues.put("shareurl", mChapterInfo.mShareUrl);
        // 封面
        mContentValues.put("coverimage", mChapterInfo.mCoverImage);
        // 标题
        mContentValues.put("title", mChapterInfo.mTitle);
        // 内容
        mContentValues.put("content", mChapterInfo.mContent);
        // 文件路径
        mContentValues.put("filepath", mChapterInfo.mMp4Info.mFilePath);
        // 文件大小
        mContentValues.put("filesize", mChapterInfo.mMp4Info.mFileSize);
        // 已经下载的大小
        mContentValues.put("completesize", mChapterInfo.mMp4Info.mCompleteSize);
        // 进度
        mContentValues.put("provalue", mChapterInfo.mMp4Info.mProValue);
        mContentValues.put("isregular", mChapterInfo.mMp4Info.mIsRegular);
        // 插入
        mDBHelper.getWritableDatabase().insert("t_mp4", "_id", mContentValues);
    }

    /**
     * 根据chapterid删除
     */
    public synchronized void delteMp4ByChapterId(int mChapterId) {
        // The chapter id is bound as its decimal string; when no row matches, nothing is deleted.
        mDBHelper.getWritableDatabase().delete("t_mp4", "chapterid=?", new String[]{String.valueOf(mChapterId)});
    }

    /**
     * 更新Mp4
     */
    public synchronized void updateMp4ByChapterId(ChapterInfo mChapterInfo) {
        // 创建ContentValues
        ContentValues mContentValues = new ContentValues();
        // 已经下载的大小
        mContentValues.put("completesize", mChapterInfo.mMp4Info.mCompleteSize);
        // 进度
        mContentValues.put("provalue", mChapterInfo.mMp4Info.mProValue);
        // 修改
        mDBHelper.getWritableDatabase().update("t_mp4", mContentValues, "chapterid=?", new String[]{String.valueOf(mChapterInfo.mChapterId)});
    }

    /**
     * 获取章节对应的动画
     */
    public synchronized ChapterInfo getMp4ByChapterId(int chapterId) {
        // Returns a fresh, untouched ChapterInfo when no row matches; otherwise fields come from
        // the last row, which is the only one while inserts go through insertMp4.
        ChapterInfo mChapterInfo = new ChapterInfo();
        String mSql = "select * from t_mp4 where chapterid=?";
        Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(mSql, new String[]{String.valueOf(chapterId)});
        if (mCursor != null) {
            // Fields are assigned into mChapterInfo.mMp4Info directly, so a new ChapterInfo must
            // come with a non-null mMp4Info; filesize and completesize are text columns that
            // getLong converts from their numeric text.
            if (mCursor.getCount() > 0) {
                // 移到最后
                mCursor.moveToLast();
                // 章节id
                mChapterInfo.mChapterId = mCursor.getInt(mCursor.getColumnIndex("chapterid"));
                // 用户id
                mChapterInfo.mUserId = mCursor.getInt(mCursor.getColumnIndex("userid"));
                // 下载路径
                mChapterInfo.mMp4Info.mDownloadUrl = mCursor.getString(mCursor.getColumnIndex("downloadurl"));
                // 分享路径
                mChapterInfo.mShareUrl = mCursor.getString(mCursor.getColumnIndex("shareurl"));
                // 封面
                mChapterInfo.mCoverImage = mCursor.getString(mCursor.getColumnIndex("coverimage"));
                // 标题
                mChapterInfo.mTitle = mCursor.getString(mCursor.getColumnIndex("title"));
                // 内容
                mChapterInfo.mContent = mCursor.getString(mCursor.getColumnIndex("content"));
                // 文件路径
                mChapterInfo.mMp4Info.mFilePath = mCursor.getString(mCursor.getColumnIndex("filepath"));
                // 文件大小
                mChapterInfo.mMp4Info.mFileSize = mCursor.getLong(mCursor.getColumnIndex("filesize"));
                // 已下载的大小
                mChapterInfo.mMp4Info.mCompleteSize = mCursor.getLong(mCursor.getColumnIndex("completesize"));
                // 进度
                mChapterInfo.mMp4Info.mProValue = mCursor.getInt(mCursor.getColumnIndex("provalue"));
                mChapterInfo.mMp4Info.mIsRegular = mCursor.getInt(mCursor.getColumnIndex("isregular"));
            }
            mCursor.close();
        }
        return mChapterInfo;
    }
}
