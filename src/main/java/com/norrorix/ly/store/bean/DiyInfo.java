/*
 * Keeps the chapter editor's session state in static fields, so every screen in the process reads
 * and writes one shared copy. Some values live only in memory (chapter and scene JSON, selected
 * images, scene and image indexes, open popups, activities, music animation), while others are
 * persisted through SharedPreferenceUtil under fixed keys (chapter type, group index, first-create
 * flag, chapter id, base directory, whichinto). createAllMessage starts a session: it stores the
 * chapter JSON, persists its hvflag, resets the indexes and builds the base directory from which
 * the so, image and voice paths are derived. clearAllMessage resets part of that state.
 */
package com.norrorix.ly.store.bean;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.PopupWindow;

import com.norrorix.ly.store.adapter.diy.MusicAdapter;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyInfo {

	public static final int HORIZONTAL = 0;// 水平
	public static final int VERTICAL = 1;// 垂直

	/** 切换场景类型分隔值 */
	public static final int SWITCHTYPEDIVIDE = 90;
	/** DIY编辑页面切换场景类型_IMAGECHANGEBACKG_TYPE = 1 */
	public static final int IMAGECHANGEBACKG_TYPE = 1 + SWITCHTYPEDIVIDE;
	/** DIY编辑页面切换场景类型_TEXTCHANGEBACKG_TYPE = 2 */
	public static final int TEXTCHANGEBACKG_TYPE = 2 + SWITCHTYPEDIVIDE;
	/** DIY编辑页面切换场景类型_TEXTANDIMAGECHANGEBACKG = 3 */
	public static final int TEXTANDIMAGECHANGEBACKG = 3 + SWITCHTYPEDIVIDE;

	/** DiyEditActivity返回类型_DiyEditActivity的返回类型_IMAGESENCEADDIMAGE_TYPE = 5 */
	public static final int IMAGESENCEADDIMAGE_TYPE = 5;
	/** DiyEditActivity的返回类型_TEXTSENCEADDIMAGE_TYPE = 4 */
	public static final int TEXTSENCEADDIMAGE_TYPE = 4;
	/** DiyEditActivity的返回类型_IMAGEREPLACEIMAGE_TYPE = 9 */
	public static final int IMAGEREPLACEIMAGE_TYPE = 9 + SWITCHTYPEDIVIDE;
	/** DiyEditActivity的返回类型_TEXTREPLACEIMAGE_TYPE = 8 */
	public static final int TEXTREPLACEIMAGE_TYPE = 8 + SWITCHTYPEDIVIDE;

	/** EditChapterActivity跳转类型_EditChapterActivity的跳转类型_FIRSTEDITGROUP_TYPE = 6 */
	public static final int FIRSTEDITGROUP_TYPE = 6;
	/** ChapterEditActivity返回类型_ChapterEditActivity的返回类型_EDITGROUP_TYPE = 3 */
	public static final int EDITGROUP_TYPE = 3;
	/** DiyEditActivity返回类型_DiyEditActivity的返回类型_ADDGROUP_TPPE = 2 */
	public static final int ADDGROUP_TPPE = 2;
	/** AddTextSenceActivity返回类型_AddTextSenceActivity的返回类型_ADDTEXTSENCE_TYPE = 7 */
	public static final int ADDTEXTSENCE_TYPE = 7;

	/** MainActivity跳转类型_MainActivity的跳转类型_CREATECHAPTER_TYPE = 1 */
	public static final int CREATECHAPTER_TYPE = 1;

	/**
	 * Same value as EDITGROUP_TYPE; setmAllPath_DirCreate treats it like CREATECHAPTER_TYPE and
	 * builds the drafts directory.
	 */
	public static final int CREATECHAPTER = 3;

	/**
	 * For this value setmAllPath_DirCreate builds the per-user recorder directory from loginuserid
	 * and mCreateId.
	 */
	public static final int EDITMYCHAPTER = 2; // 从我的章回页面进布局编辑页面

	/**
	 * Equal to CREATECHAPTER_TYPE (both 1), so in setmAllPath_DirCreate this value takes the same
	 * drafts-directory case as a new chapter.
	 */
	public static final int EDITDRAFTS = 1; // 从草稿箱进布局编辑页面

	/**
	 * Set by createAllMessage and setmChapterJson and set to null by clearAllMessage, so
	 * getmChapterJson can return null after a session is cleared.
	 */
	public static JSONObject mChapterJson = new JSONObject(); // 这章回Json

	public static JSONObject mSenceJson = new JSONObject();

	public static int mIslocalPreview = 0; // 0=不从本地开启 1=从本地打开

	/**
	 * Selection is keyed by ImageInfo.mFilePath: isExist and deleteImage compare paths, not object
	 * identity.
	 */
	public static ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>(); // 所有选中图片

	/**
	 * Filled by addmActivity; clearmActivityList finishes each non-null entry.
	 */
	public static ArrayList<Activity> mActivityList = new ArrayList<Activity>(); // 所有实例的activity

	/**
	 * -1 is the reset value; setmChapterType sets it to 1, and createAllMessage and
	 * clearAllMessage put it back to -1.
	 */
	public static int mSwitchType = -1; // 进编辑页类型

	/**
	 * createAllMessage starts it at 0 and clearAllMessage returns it to -1.
	 */
	public static int mSceneIndex = -1; // 当前场景索引

	public static int mImageIndex = -1;

	public static int mImgMaxNum = -1; // 每个场景能加的最大图片

	public static int mImgCanAddNum = -1; // 还能添加的图片数量

	/**
	 * Popups registered here are dismissed together by clearPopupWindow.
	 */
	public static ArrayList<PopupWindow> mPopupWindows = new ArrayList<PopupWindow>();

	/**
	 * In-memory copy of the base directory; getmAllPath_Dir falls back to the persisted copy when
	 * this is null or blank, as it is after static fields are reinitialised.
	 */
	public static String mAllPath_Dir; // 所有路径的父亲路径

	/**
	 * setmAnimationDrawable records the music name here and deletemAnimationDrawable resets it to
	 * empty.
	 */
	public static String mMusicName_Before = ""; // 播放音乐页面判断声音动画

	public static int mMusicType = -1;

	/**
	 * Last adapter passed to setmAnimationDrawable; musicAdapterNotify and
	 * deletemAnimationDrawable refresh it when it is non-null.
	 */
	public static MusicAdapter mAdapter;

	public static AnimationDrawable mAnimationDrawable;

	public static int mAllImageCount = 0;// 总共需要上传多少张图片

	/** 获取章回的横竖屏标记 (hvflag) */
	public static int getmChapterType(Context mContext){
		// Read from key mChapterType, defaulting to 0 when nothing was stored.
		return SharedPreferenceUtil.getIntance().getIntegerData(mContext, "mChapterType", 0);
	}

	public static void setmChapterType(Context mContext, int mChapterType) {
		// Changing the chapter type also sets the switch type to 1; createAllMessage resets it to
		// -1 right after calling this.
		DiyInfo.mSwitchType = 1;
		SharedPreferenceUtil.getIntance().insertIntegerData(mContext, "mChapterType", mChapterType);
	}

	/** 获取这一章的json */
	public static JSONObject getmChapterJson() {
		return mChapterJson;
	}

	public static void setmChapterJson(JSONObject mChapterJson) {
		DiyInfo.mChapterJson = mChapterJson;
	}

	/** 获取所有选中的图片的集合 */
	public static ArrayList<ImageInfo> getmImageList() {
		return mImageList;
	}

	/** 获取上传图片数 */
	public static int getmAllImageCount() {
		return mAllImageCount;
	}

	/**
	 * addorminus 1 decrements and 2 increments, ignoring allcount; any other value sets the count
	 * to allcount. Example: from 5, (1, 0) gives 4, (2, 0) gives 6 and (0, 12) gives 12. There is
	 * no floor at zero.
	 */
	public static void setmAllImageCount(int addorminus, int allcount) {
		if (addorminus == 1) {
			mAllImageCount--;
		} else if (addorminus == 2) {
			mAllImageCount++;
		} else {
			mAllImageCount = allcount;
		}
	}

	/** 选中图片的路径集合添加图片 */
	public static void addImage(ImageInfo mImageInfo) {
		mImageList.add(mImageInfo);
	}

	/** 删除选中图片的路径集合中的图片 */
	public static void deleteImage(ImageInfo mImageInfo) {
		// Scans the whole list and keeps the last index with a matching path, so with duplicates
		// at 0 and 2 only index 2 is removed; no match leaves the list unchanged.
		int mIndex = -1;
		for (int i = 0; i < mImageList.size(); i++) {
			if (mImageList.get(i).mFilePath.equals(mImageInfo.mFilePath)) {
				mIndex = i;
			}
		}
		if (mIndex != -1) {
			mImageList.remove(mIndex);
		}
	}

	/** 清空所选图片的集合 */
	public static void clearImageList() {
		if (mImageList != null && mImageList.size() > 0) {
			mImageList.clear();
		}
	}

	/** 图片是否在图片标识集合中存在 */
	public static boolean isExist(ImageInfo mImageInfo) {
		boolean mIsHas = false;
		// Stops at the first entry with an equal mFilePath; distinct objects with the same path
		// count as the same image.
		for (int i = 0; i < mImageList.size(); i++) {
			if (mImageList.get(i).mFilePath.equals(mImageInfo.mFilePath)) {
				mIsHas = true;
				break;
			}
		}
		return mIsHas;
	}

	public static int getmGroupIndex(Context mContext) {
		// Persisted under key mGroupIndex, default 0; createAllMessage resets it to 0.
		return SharedPreferenceUtil.getIntance().getIntegerData(mContext, "mGroupIndex", 0);
	}

	public static void setmGroupIndex(Context mContext, int mGroupIndex) {
		SharedPreferenceUtil.getIntance().insertIntegerData(mContext, "mGroupIndex", mGroupIndex);
	}

	public static int getmSceneIndex() {
		return mSceneIndex;
	}

	public static void setmSceneIndex(int mSceneIndex) {
		DiyInfo.mSceneIndex = mSceneIndex;
	}

	public static boolean getmIsFirstCreate(Context mContext) {
		// Defaults to true when never written; createAllMessage writes false and clearAllMessage
		// writes true.
		return SharedPreferenceUtil.getIntance().getBooleanData(mContext, "mIsFirstCreate", true);
	}

	public static void setmIsFirstCreate(Context mContext, boolean mIsFirstCreate) {
		SharedPreferenceUtil.getIntance().insertBooleanData(mContext, "mIsFirstCreate", mIsFirstCreate);
	}

	public static int getmSwitchType() {
		return mSwitchType;
	}

	public static void setmSwitchType(int mSwitchType) {
		DiyInfo.mSwitchType = mSwitchType;
	}

	public static int getmChapter(Context mContext) {
		// Chapter id under key mChapter, default 0; the drafts case of setmAllPath_DirCreate reads
		// it back.
		return SharedPreferenceUtil.getIntance().getIntegerData(mContext, "mChapter", 0);
	}

	public static void setmChapter(Context mContext, int mChapter) {
		SharedPreferenceUtil.getIntance().insertIntegerData(mContext, "mChapter", mChapter);
	}

	public static String getmAllPath_Dir(Context mContext) {
		// Prefers the in-memory value when it is non-null and not blank after trimming; otherwise
		// reads key mAllPath_Dir, which yields an empty string if never saved.
		return (mAllPath_Dir != null && mAllPath_Dir.trim().length() != 0 && !mAllPath_Dir.equals("")) ? mAllPath_Dir : SharedPreferenceUtil
				.getIntance().getStringData(mContext, "mAllPath_Dir", "");
	}

	public static void setmAllPath_Dir(Context mContext, String mAllPath_Dir) {
		// Writes both copies so the directory survives a reset of the static field.
		DiyInfo.mAllPath_Dir = mAllPath_Dir;
		SharedPreferenceUtil.getIntance().insertStringData(mContext, "mAllPath_Dir", mAllPath_Dir);
	}

	/** 获取S0文件路径 */
	public static String getSoPath(Context mContext) {
		// Plain concatenation, so the base directory must end with a separator: a base ending in
		// drafts/7/ gives drafts/7/s0.so, while an empty base gives just s0.so.
		return getmAllPath_Dir(mContext) + "s0.so";
	}

	/** 获取dsp文件 */
	public static String getmDiyPath(Context mContext) {
		return getmAllPath_Dir(mContext) + "diy.so";
	}

	/** 获取S1文件路径 */
	public static String getS1Path(Context mContext) {
		return getmAllPath_Dir(mContext) + "s1.so";
	}

	public static String getmImgPath(Context mContext) {
		return getmAllPath_Dir(mContext) + "images" + File.separator;
	}

	/** 获取所有音频的地址 */
	public static String getmVoicePath(Context mContext) {
		return getmAllPath_Dir(mContext) + "voices" + File.separator;
	}

	/**
	 * Builds a new map on each call holding the logged-in user id, fixed platform and version
	 * strings, and the persisted chapter type as hvflag, all as strings.
	 */
	public static HashMap<String, String> getHashMap(Context context){
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("loginuserid", String.valueOf(Util.getLoginUserId(context)));
		mHashMap.put("platform", "Android - 1.1.2");
		mHashMap.put("version", "1");
		mHashMap.put("hvflag", String.valueOf(getmChapterType(context)));
		return mHashMap;
	}

	/** 当前场景图片上限 */
	public static int getmImgMaxNum() {
		return mImgMaxNum;
	}

	public static void setmImgMaxNum(int mImgMaxNum) {
		DiyInfo.mImgMaxNum = mImgMaxNum;
	}

	public static int getmImageIndex() {
		return mImageIndex;
	}

	public static void setmImageIndex(int mImageIndex) {
		DiyInfo.mImageIndex = mImageIndex;
	}

	/** 还能添加图片数量 */
	public static int getmImgCanAddNum() {
		return mImgCanAddNum;
	}

	public static void setmImgCanAddNum(int mImgCanAddNum) {
		DiyInfo.mImgCanAddNum = mImgCanAddNum;
	}

	/** 装着所有popupWindow 好退出 */
	public static void addPopupWindow(PopupWindow mPopupWindow) {
		mPopupWindows.add(mPopupWindow);
	}

	/** 清空pop */
	public static void clearPopupWindow() {
		// Dismisses only popups that are non-null and showing, then empties the list so later
		// calls do not see them again.
		for (int i = 0; i < mPopupWindows.size(); i++) {
			if (mPopupWindows.get(i) != null) {
				if (mPopupWindows.get(i).isShowing()) {
					mPopupWindows.get(i).dismiss();
				}
			}
		}
		mPopupWindows.clear();
	}

	/** 只要页面退出 直接清掉动画 */
	public static void deletemAnimationDrawable() {
		// The music name and type are reset first, whether or not an animation exists.
		mMusicName_Before = "";
		mMusicType = -1;
		if (mAnimationDrawable == null) {
		} else {
			// The drawable is stopped and its reference dropped only when it is running; a stopped
			// drawable stays referenced.
			if (mAnimationDrawable.isRunning()) {
				mAnimationDrawable.stop();
				mAnimationDrawable = null;
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/** 切换音乐 */
	public static void setmAnimationDrawable(String mMusicName, AnimationDrawable mAnimDrawable, MusicAdapter mAdapter) {
		mMusicName_Before = mMusicName;
		if (mAnimationDrawable == null) {
		} else {
			// The previous drawable is stopped before the new one replaces it, so this holder does
			// not leave an old animation running.
			if (mAnimationDrawable.isRunning()) {
				mAnimationDrawable.stop();
				mAnimationDrawable = null;
			}
		}
		// The parameter shadows the static field, so the class name is needed to assign the
		// static.
		DiyInfo.mAdapter = mAdapter;
		mAnimationDrawable = mAnimDrawable;
	}

	public static String getmMusicName_Before() {
		return mMusicName_Before;
	}

	public static void setmMusicName_Before(String mMusicName_Before) {
		DiyInfo.mMusicName_Before = mMusicName_Before;
	}

	/** 获取音乐类型 */
	public static int getmMusicType() {
		return mMusicType;
	}

	public static void setmMusicType(int mMusicType) {
		DiyInfo.mMusicType = mMusicType;
	}

	/** 统一刷新Music页面所有图标 */
	public static void musicAdapterNotify() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/** 添加所有实例活动 */
	public static void addmActivity(Activity mActivity) {
		mActivityList.add(mActivity);
	}

	/** 销毁集合中所有实例活动 */
	public static void clearmActivityList() {
		// Finishes each non-null activity in registration order.
		for (int i = 0; i < mActivityList.size(); i++) {
			Activity activity = mActivityList.get(i);
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/** 打包过程中 判断是否打开本地 */
	public static int getmIslocalPreview() {
		return mIslocalPreview;
	}

	public static void setmIslocalPreview(int mIslocalPreview) {

		DiyInfo.mIslocalPreview = mIslocalPreview;
	}

	public static JSONObject getmSenceJson() {
		return mSenceJson;
	}

	public static void setmSenceJson(JSONObject mSenceJson) {
		DiyInfo.mSenceJson = mSenceJson;
	}

	/** 创建章回所有需要初始化的数据 */
	public static void createAllMessage(Context mContext, JSONObject mJson, int whichinto,int loginuserid, int mCreateId) {
		// Order matters: setmChapterType sets mSwitchType to 1, so the reset to -1 below must
		// follow it. A missing or non-integer hvflag is caught and printed, leaving the stored
		// chapter type unchanged while the rest of the setup still runs.
		mChapterJson = mJson;
		try {
			setmChapterType(mContext, mJson.getInt("hvflag"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DiyInfo.mSwitchType = -1;
		DiyInfo.setmIsFirstCreate(mContext, false);
		DiyInfo.setmGroupIndex(mContext, 0);
		DiyInfo.mSceneIndex = 0;
		// The chapter id must be stored before setmAllPath_DirCreate, whose drafts case reads it
		// back.
		DiyInfo.setmChapter(mContext, mCreateId);
		setmAllPath_DirCreate(mContext, whichinto, loginuserid, mCreateId);
	}

	/** 进入页面的时候生成所有路径的那个字段 */
	public static void setmAllPath_DirCreate(Context mContext, int whichinto, int loginuserid, int mCreateId) {
		// Values 1 (CREATECHAPTER_TYPE, also EDITDRAFTS) and 3 choose the drafts directory named
		// by the stored chapter id; 2 chooses the recorder directory. Example: whichinto 2, user
		// 15, id 40 gives a directory ending in recorder/15/40/. Any other value leaves the base
		// directory as it was.
		switch (whichinto) {
			case DiyInfo.CREATECHAPTER_TYPE:// 新建时生成地址
			case DiyInfo.CREATECHAPTER:
				DiyInfo.setmAllPath_Dir(mContext, "/mnt/sdcard/9man/ly/drafts/" + DiyInfo.getmChapter(mContext) + File.separator);
				break;
			case DiyInfo.EDITMYCHAPTER:// 编辑我的章回时生成地址
				DiyInfo.setmAllPath_Dir(mContext, "/mnt/sdcard/9man/ly/datas/recorder/" + loginuserid + File.separator + mCreateId + File.separator);
				break;
		}

		// whichinto is persisted even when no case matched.
		SharedPreferenceUtil.getIntance().insertIntegerData(mContext, "whichinto", whichinto);
	}

	/** 销毁数据 */
	public static void clearAllMessage(Context context) {
		// Only these four values are reset; the persisted group index, chapter id and base
		// directory, and the selected images, are left as they are.
		DiyInfo.mSwitchType = -1;
		setmIsFirstCreate(context, true);
		DiyInfo.mChapterJson = null;
		DiyInfo.mSceneIndex = -1;
	}

}
