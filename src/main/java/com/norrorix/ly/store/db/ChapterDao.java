/*
 * Stores draft chapters in t_chapter, taking the chapter id and paths from DiyInfo through a
 * context held in a static field. insertChapter first deletes rows with the current chapter id and
 * then inserts one, so each id keeps one row while writes go through it. updateChapterByChapterId
 * rewrites that row from a JSON object. getAllChapter reads every row into ChapterInfo objects and
 * returns them in reverse query order, and deleteAllDrafts empties the table.
 */
package com.norrorix.ly.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterDao {

    /**
     * Static, so each construction overwrites it with the newest context; the DiyInfo lookups in
     * insert and update use whichever context was stored last.
     */
    private static Context mContext;

    private static DBHelper mDBHelper;

    private static ChapterDao mIntance;

    /**
     * Public, unlike ApkDao's, so direct construction also replaces the shared context and helper
     * without changing the cached instance.
     */
    public ChapterDao(Context context) {
        mContext = context;
        mDBHelper = DBHelper.getInstance(context);
    }

    public static ChapterDao getInstan(Context context) {
        if (mIntance == null) {
            mIntance = new ChapterDao(context);
        }
        return mIntance;
    }

    public synchronized void insertChapter(JSONObject mJsonchapter) {
        // Removes any earlier row for the current chapter id before inserting, so re-saving a
        // draft replaces it instead of adding a second row.
        deleteChapterByChapterId(DiyInfo.getmChapter(mContext));
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("chapterid", DiyInfo.getmChapter(mContext));
        mContentValues.put("chapterpath", DiyInfo.getmAllPath_Dir(mContext));
        mContentValues.put("sopath", DiyInfo.getSoPath(mContext));
        mContentValues.put("s1path", DiyInfo.getS1Path(mContext));
        // A missing name key is only logged; the row is still inserted without chaptername.
        try {
            mContentValues.put("chaptername", mJsonchapter.getString("name"));
        } catch (JSONException e) {
            Log.i("ChapterDao  insertChapter", e.toString());
        }
        // If the timestamp call throws, a toast shows the error and the row is saved with no
        // saveTime.
        try {
            mContentValues.put("saveTime", Util.getTimeNow2(mContext));
        } catch (Exception e) {
            Util.toastMessage(mContext, e.toString());
        }
        mDBHelper.getWritableDatabase().insert("t_chapter", "_id", mContentValues);
    }

    /**
     * 根据章节id删除
     */
    public synchronized void deleteChapterByChapterId(int mChapterId) {
        mDBHelper.getWritableDatabase().delete("t_chapter", "chapterid=?", new String[]{String.valueOf(mChapterId)});
    }

    /**
     * 根据章节id跟新
     */
    public synchronized void updateChapterByChapterId(JSONObject mJsonchapter) {
        // 创建ContentValues
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("chapterid", DiyInfo.getmChapter(mContext));
        mContentValues.put("sopath", DiyInfo.getSoPath(mContext));
        mContentValues.put("s1path", DiyInfo.getS1Path(mContext));
        // All three JSON reads share one try block, so a missing key skips it and every put after
        // it; with no time key, only chapterid, sopath and s1path are updated. coverimg is
        // DiyInfo's image path prefix joined to the JSON value.
        try {
            mContentValues.put("saveTime", mJsonchapter.getString("time"));
            mContentValues.put("coverimg", DiyInfo.getmImgPath(mContext) + mJsonchapter.getString("coverimg"));
            mContentValues.put("chaptername", mJsonchapter.getString("name"));
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        // 修改
        mDBHelper.getWritableDatabase().update("t_chapter", mContentValues, "chapterid=?", new String[]{String.valueOf(DiyInfo.getmChapter(mContext))});
    }

    /**
     * 查询所有的章节
     */
    public synchronized ArrayList<ChapterInfo> getAllChapter() {
        // Rows are gathered in query order, which has no ORDER BY, and then copied backwards into
        // the second list, so rows A, B, C come out as C, B, A; an empty table gives an empty
        // list.
        ArrayList<ChapterInfo> mChapterInfos = new ArrayList<>();
        ArrayList<ChapterInfo> mChapterInfosSort = new ArrayList<>();
        // 查询所有的章节
        String mSql = "select * from t_chapter";
        Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(mSql, null);
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                // 返回Cursor的第一行
                mCursor.moveToFirst();
                // 判断返回cursor的最后一行之后是否还有行
                while (!mCursor.isAfterLast()) {
                    ChapterInfo mChapterInfo = new ChapterInfo();
                    // 获取列
                    try {
                        // Each column is read in its own try, so a failure leaves only that field
                        // at its fallback, 0 for the id and the empty string for text, and the
                        // rest of the row still loads.
                        mChapterInfo.mChapterId = mCursor.getInt(mCursor.getColumnIndex("chapterid"));
                    } catch (Exception e) {
                        mChapterInfo.mChapterId = 0;
                    }
                    try {
                        mChapterInfo.mTitle = mCursor.getString(mCursor.getColumnIndex("chaptername"));
                    } catch (Exception e) {
                        mChapterInfo.mTitle = "";
                    }
                    try {
                        mChapterInfo.mChapterPath = mCursor.getString(mCursor.getColumnIndex("chapterpath"));
                    } catch (Exception e) {
                        mChapterInfo.mChapterPath = "";
                    }
                    try {
                        mChapterInfo.mCoverImage = mCursor.getString(mCursor.getColumnIndex("coverimg"));
                    } catch (Exception e) {
                        mChapterInfo.mCoverImage = "";
                    }
                    try {
                        mChapterInfo.mUploadTime = mCursor.getString(mCursor.getColumnIndex("savetime"));
                    } catch (Exception e) {
                        mChapterInfo.mUploadTime = "";
                    }
                    try {
                        mChapterInfo.mTitle = mCursor.getString(mCursor.getColumnIndex("chaptername"));
                    } catch (Exception e) {
                        mChapterInfo.mTitle = "";
                    }
                    try {
                        mChapterInfo.mS0Path = mCursor.getString(mCursor.getColumnIndex("sopath"));
                    } catch (Exception e) {
                        mChapterInfo.mS0Path = "";
                    }
                    try {
                        mChapterInfo.mS1Path = mCursor.getString(mCursor.getColumnIndex("s1path"));
                    } catch (Exception e) {
                        mChapterInfo.mS1Path = "";
                    }
                    // 添加到集合
                    mChapterInfos.add(mChapterInfo);
                    // Advancing ends the loop, because isAfterLast turns true after the last row.
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        // 倒序
        if (mChapterInfos != null && mChapterInfos.size() > 0) {
            // Walks indices from size - 1 down to 0; with three rows, i takes 2, 1, 0.
            for (int i = mChapterInfos.size() - 1; i > -1; i--) {
                mChapterInfosSort.add(mChapterInfos.get(i));
            }
        }
        return mChapterInfosSort;
    }

    /**
     * 删除全部草稿
     */
    public synchronized void deleteAllDrafts() {
        // A null where clause deletes every row, not only the drafts of the current chapter.
        mDBHelper.getWritableDatabase().delete("t_chapter", null, null);
    }

}
