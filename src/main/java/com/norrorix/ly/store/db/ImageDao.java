/*
 * Records images per draft and group in t_image, where a row is identified by its file path, draft
 * name and group name together. insertImage stamps each row with the current time in milliseconds
 * as text and does not check for duplicates, so callers use
 * isExistByFilePathAndDraftNameAndGroupName first to avoid a second row for one image. An update
 * finds the row by its old path, rewrites path, md5path and filename, and refreshes the stamp,
 * which moves the image to the end of its group's list. The list query returns one draft group
 * ordered by that stamp.
 */
package com.norrorix.ly.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrorix.ly.store.bean.ImageInfo;

import java.util.ArrayList;
import java.util.Date;

public class ImageDao {

    private static DBHelper mDBHelper;

    private static ImageDao mIntance;

    /**
     * The public constructor reassigns the static helper, always to the object
     * DBHelper.getInstance returns.
     */
    public ImageDao(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    public static ImageDao getInstan(Context context) {
        if (mIntance == null) {
            mIntance = new ImageDao(context);
        }
        return mIntance;
    }

    /**
     * 插入图片
     */
    public synchronized void insertImage(ImageInfo mImageInfo) {
        // addtime is the millisecond clock written as a decimal string, which the group query
        // later sorts on.
        ContentValues mContentValues = new ContentValues();
        // 文件路径
        mContentValues.put("filepath", mImageInfo.mFilePath);
        // 文件加密路径
        mContentValues.put("md5path", mImageInfo.mMd5Path);
        // 文件名
        mContentValues.put("filename", mImageInfo.mFileName);
        // 草稿名
        mContentValues.put("draftname", mImageInfo.mDraftName);
        // 组名
        mContentValues.put("groupname", mImageInfo.mGroupName);
        // 添加时间
        mContentValues.put("addtime", String.valueOf(new Date().getTime()));
        // 插入
        mDBHelper.getWritableDatabase().insert("t_image", "_id", mContentValues);
    }

    /**
     * 根据图片路径删除图片
     */
    public synchronized void deleteImageByFilePathAndDraftNameAndGroupName(ImageInfo mImageInfo) {
        // Android binds each argument as a string and rejects null, so file path, draft name and
        // group name must all be set.
        mDBHelper.getWritableDatabase().delete("t_image", "filepath=? and draftname=? and groupname=?", new String[]{mImageInfo.mFilePath, mImageInfo.mDraftName, mImageInfo.mGroupName});
    }

    /**
     * 更新图片
     */
    public synchronized void updateImageByFilePathAndDraftNameAndGroupName(ImageInfo mImageInfo, String oldfilePath) {
        // 创建ContentValues
        ContentValues mContentValues = new ContentValues();
        // 文件路径
        mContentValues.put("filepath", mImageInfo.mFilePath);
        // 文件加密路径
        mContentValues.put("md5path", mImageInfo.mMd5Path);
        // 文件名
        mContentValues.put("filename", mImageInfo.mFileName);
        // 添加时间
        mContentValues.put("addtime", String.valueOf(new Date().getTime()));
        // 修改
        mDBHelper.getWritableDatabase().update("t_image", mContentValues, "filepath=? and draftname=? and groupname=?", new String[]{oldfilePath, mImageInfo.mDraftName, mImageInfo.mGroupName});
    }

    /**
     * 查询某草稿组的图片
     */
    public synchronized ArrayList<ImageInfo> getImagesByDraftNameAndGroupName(String draftName, String groupName) {
        // 图片集合
        ArrayList<ImageInfo> mImageInfos = new ArrayList<>();
        // 查询
        String mSql = "select * from t_image where draftname=? and groupname=?" + " order by addtime asc";
        // The sort compares text, which matches numeric order only while stamps have equal length;
        // for example, 999 sorts after 1000 as text.
        Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(mSql, new String[]{draftName, groupName});
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                // 返回cursor的第一行
                mCursor.moveToFirst();
                // 判断返回cursor的最后一行后面是否有行
                while (!mCursor.isAfterLast()) {
                    // 创建ImageInfo
                    ImageInfo mImageInfo = new ImageInfo();
                    // 获取列的文件路径
                    mImageInfo.mFilePath = mCursor.getString(mCursor.getColumnIndex("filepath"));
                    // 获取列的文件名
                    mImageInfo.mFileName = mCursor.getString(mCursor.getColumnIndex("filename"));
                    // 加密路径
                    mImageInfo.mMd5Path = mCursor.getString(mCursor.getColumnIndex("md5path"));
                    // 草稿名
                    mImageInfo.mDraftName = mCursor.getString(mCursor.getColumnIndex("draftname"));
                    // 组名
                    mImageInfo.mGroupName = mCursor.getString(mCursor.getColumnIndex("groupname"));
                    // 添加时间
                    mImageInfo.mAddTime = mCursor.getString(mCursor.getColumnIndex("addtime"));
                    // 添加到图片集合
                    mImageInfos.add(mImageInfo);
                    // 移到下一行
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return mImageInfos;
    }

    /**
     * 判断某草稿组中是否存在相同的图片
     */
    public synchronized boolean isExistByFilePathAndDraftNameAndGroupName(ImageInfo mImageInfo) {
        // True as soon as one row shares all three keys; false also when the cursor is null.
        boolean isExist = false;
        String mSql = "select * from t_image where filepath=? and draftname=? and groupname=?";
        Cursor mCursor = mDBHelper.getReadableDatabase().rawQuery(mSql, new String[]{mImageInfo.mFilePath, mImageInfo.mDraftName, mImageInfo.mGroupName});
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                isExist = true;
            } else {
                isExist = false;
            }
            mCursor.close();
        }
        return isExist;
    }
}
