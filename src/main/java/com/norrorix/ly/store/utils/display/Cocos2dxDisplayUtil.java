/*
 * Passes display settings to the cocos2d-x engine as string key/value pairs in its local storage.
 * Each public method opens storage on the same database and table before writing and sets
 * displaymode first. The wrap and edit modes then share setChapterParams to write the chapter's
 * fields. Numbers are stored through String.valueOf, and strings are stored as they are.
 */
package com.norrorix.ly.store.utils.display;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.norrorix.ly.store.bean.ChapterInfo;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 * 把显示参数交给 cocos2d-x 引擎：写进引擎的本地存储（jsb.sqlite 的 data 表），引擎显示前读取。
 * displaymode：wrap = 编辑页里的场景显示，edit = 继续编辑作品（引擎取回作品文件），editphoto = 装饰照片。
 */
public class Cocos2dxDisplayUtil {

	private static Cocos2dxDisplayUtil mIntance;

	public static Cocos2dxDisplayUtil getIntance() {
		if (mIntance == null) {
			mIntance = new Cocos2dxDisplayUtil();
		}
		return mIntance;
	}

	/** 编辑页（图片、文字、图文场景）里显示当前场景 */
	public void setWrapDisplayParams(Activity activity, ChapterInfo chapterInfo) {
		// Only wrap mode writes the screen size, taken in pixels from the activity's display
		// metrics.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Each public method calls init itself, so none depends on another having run first.
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		Cocos2dxLocalStorage.setItem("displaymode", "wrap");
		Cocos2dxLocalStorage.setItem("screenwidth", String.valueOf(dm.widthPixels));
		Cocos2dxLocalStorage.setItem("screenheight", String.valueOf(dm.heightPixels));
		setChapterParams(chapterInfo);
	}

	/**
	 * 继续编辑作品：引擎取回作品的文件，完成后把 downloadfilesfinished 写为 "1"
	 * （EditChapterUploadDialog 每秒读一次），这里先置为 "0"
	 */
	public void setEditDisplayParams(ChapterInfo chapterInfo) {
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		Cocos2dxLocalStorage.setItem("displaymode", "edit");
		setChapterParams(chapterInfo);
		// Reset on every call, so a "1" left over from an earlier edit is not mistaken for this
		// edit having finished.
		Cocos2dxLocalStorage.setItem("downloadfilesfinished", "0");
	}

	/**
	 * 装饰照片（Cocos2dxDisplayPSActivity）：filename 和 message 在关闭时由
	 * Cocos2dxDisplayPSActivity.GetCocosMessage 读回
	 */
	public void setEditPhotoParams(String photoPath, String fileName, String message, String yPhotoPath) {
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		Cocos2dxLocalStorage.setItem("displaymode", "editphoto");
		Cocos2dxLocalStorage.setItem("photopath", photoPath);
		Cocos2dxLocalStorage.setItem("filename", fileName);
		Cocos2dxLocalStorage.setItem("message", message);
		Cocos2dxLocalStorage.setItem("yphotopath", yPhotoPath);
	}

	// 章节信息：横竖版、作品、文件路径、播放方式
	private void setChapterParams(ChapterInfo chapterInfo) {
		// chapterInfo must not be null; every field is read directly.
		Cocos2dxLocalStorage.setItem("hvflag", String.valueOf(chapterInfo.mHvFlag));
		Cocos2dxLocalStorage.setItem("userid", String.valueOf(chapterInfo.mUserId));
		Cocos2dxLocalStorage.setItem("chapterid", String.valueOf(chapterInfo.mChapterId));
		Cocos2dxLocalStorage.setItem("sofileprefix", chapterInfo.mSoFilePrefix);
		Cocos2dxLocalStorage.setItem("sofile", chapterInfo.mSoFile);
		Cocos2dxLocalStorage.setItem("chapterpath", chapterInfo.mChapterPath);
		Cocos2dxLocalStorage.setItem("s0path", chapterInfo.mS0Path);
		Cocos2dxLocalStorage.setItem("s1path", chapterInfo.mS1Path);
		Cocos2dxLocalStorage.setItem("md5path", chapterInfo.mMd5Path);
		Cocos2dxLocalStorage.setItem("playflag", String.valueOf(chapterInfo.mPlayFlag));
		Cocos2dxLocalStorage.setItem("displaytype", String.valueOf(chapterInfo.mDisplayType));
	}
}
