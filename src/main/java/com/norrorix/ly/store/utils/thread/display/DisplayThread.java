/*
 * Opens the chapter display screen for a ChapterInfo, choosing the activity by its mHvFlag, and
 * does nothing when the context is null or its activity is finishing.
 */
package com.norrorix.ly.store.utils.thread.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.display.Cocos2dxDisplayActivity;
import com.norrorix.ly.store.display.Cocos2dxDisplayPortraitActivity;

public class DisplayThread {

	private Context mContext;

	private ChapterInfo mChapterInfo;

	public DisplayThread(Context context, ChapterInfo chapterInfo) {

		this.mContext = context;

		this.mChapterInfo = chapterInfo;

	}

	public void start() {

		if (mContext != null && !((Activity) mContext).isFinishing()) {

			// An mHvFlag below 1, for example 0, picks Cocos2dxDisplayActivity; 1 or more picks
			// Cocos2dxDisplayPortraitActivity.
			Intent intent = new Intent(mContext, mChapterInfo.mHvFlag < 1 ? Cocos2dxDisplayActivity.class : Cocos2dxDisplayPortraitActivity.class);

			intent.putExtra("chapterInfo", mChapterInfo);

			mContext.startActivity(intent);

		}

	}

}
