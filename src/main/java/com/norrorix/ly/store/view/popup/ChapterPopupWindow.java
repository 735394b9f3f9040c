/*
 * Pops up the action menu for one of the user's own chapters and turns each of its four text items
 * into an action: share opens a share dialog, edit and delete report back through
 * ChapterCustomFilter, and export starts UserExportActivity with the chapter id. onClick drops any
 * click that Util.isFastDoubleClick rejects, closes the popup first, then dispatches on the view
 * id. The chapter, its list position and the filter are fixed at construction and used by every
 * action.
 */
package com.norrorix.ly.store.view.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.user.UserExportActivity;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.dialog.user.ShareDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.thread.user.DeleteChapterThread;

/**
 * 用户-作品pop
 * 
 */
@SuppressLint("ViewConstructor")
public class ChapterPopupWindow extends BasePopupWindow implements View.OnClickListener,PopupWindow.OnDismissListener{

	private Context mContext;
	private ChapterInfo mChapterInfo;
	/**
	 * Receives edit requests and the closePopup notice, and is also handed to the delete thread.
	 */
	private ChapterCustomFilter mCustomFilter;
	/**
	 * Index of the chapter in the caller's list, passed unchanged to the delete thread.
	 */
	private int mPosition;
	
	private TextView mShare_Text;
	private TextView mEdit_Text;
	private TextView mExport_Text;
	private TextView mDelete_Text;
	
	public interface ChapterCustomFilter{
		public void deleteChapterSuccess(int position);
		public void editMyChapter(ChapterInfo chapterInfo);
		public void closePopup();
	}
	
	public ChapterPopupWindow(Context context, ChapterCustomFilter filter, ChapterInfo chapterInfo,int position,int width) {
		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup is as tall as its content and as
		// wide as the width given.
		super(LayoutInflater.from(context).inflate(R.layout.layout_user_chapter_popup, null),width,-2);
		this.mContext = context;
		this.mCustomFilter = filter;
		this.mChapterInfo = chapterInfo;
		this.mPosition = position;
		setAnimationStyle(R.style.Popup_Animation_Alpha);
	}
	
	@Override
	public void initViews() {
		mShare_Text = (TextView) this.findViewById(R.id.share_text);
		mEdit_Text = (TextView) this.findViewById(R.id.edit_text);
		mExport_Text = (TextView) this.findViewById(R.id.export_text);
		mDelete_Text = (TextView) this.findViewById(R.id.delete_text);
	}

	@Override
	public void initEvents() {
		mShare_Text.setOnClickListener(this);
		mEdit_Text.setOnClickListener(this);
		mExport_Text.setOnClickListener(this);
		mDelete_Text.setOnClickListener(this);
		
		setOnDismissListener(this);
	}

	@Override
	public void onClick(View v) {
		
		if (!Util.isFastDoubleClick()) {
			
			// Closing happens before the switch, so the popup is dismissed and the caller's
			// closePopup hook has run before any dialog, activity or thread is started.
			onDismiss();
			
			switch (v.getId()) {
			case R.id.share_text:
				//分享
				new ShareDialog(mContext, mChapterInfo, 1).setTitle(R.string.jm_share_detail_str);;
				break;
			case R.id.edit_text:
				//修改作品内容
				mCustomFilter.editMyChapter(mChapterInfo);
				break;
			case R.id.export_text:
				//导出
				Intent intent = new Intent(mContext, UserExportActivity.class);
				intent.putExtra("chapterId", mChapterInfo.mChapterId);
				mContext.startActivity(intent);
				Util.openActivity(mContext);
				break;
			case R.id.delete_text:
				//删除
				new DeleteChapterThread(mContext,mCustomFilter, mChapterInfo.mChapterId, mPosition).start();
				break;

			default:
				break;
			}
		}
		
	}

	@Override
	public void onDismiss() {
		
		dismiss();
		mCustomFilter.closePopup();
	}

}
