/*
 * Builds video lists from MediaStore's external video table. getVideos gives one entry per folder,
 * with a cover file and a video count. getVideosByDirPath lists every video directly inside one
 * folder, newest first. Both get rows from getCursor, which matches any row whose data path
 * contains the given text, and both skip rows whose file is empty or missing or whose duration is
 * zero.
 */
package com.norrorix.ly.store.utils.diy;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.norrorix.ly.store.bean.VideoInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.date.DateUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class VideoUtil {
	
	public static VideoUtil mIntance;
	
	public static VideoUtil getIntance(){
		if(mIntance==null){
			mIntance=new VideoUtil();
		}
		return mIntance;
	}
	
	/**
	 * Walks rows from last to first; since getCursor sorts by date added ascending, the cover
	 * chosen for each folder is its most recently added valid video. An exception anywhere ends
	 * the walk and returns the folders gathered so far.
	 */
	public ArrayList<VideoInfo> getVideos(Context context){
		HashMap<String, String> dirs = new HashMap<String, String>();
		ArrayList<VideoInfo> videoList=new ArrayList<VideoInfo>();
		
		try {
			// An empty dirPath makes the pattern "%%", which matches every row.
			Cursor cursor=getCursor(context,"");
			
			if(cursor!=null){
				
				if (cursor.getCount() > 0) {// 查询视频
					cursor.moveToLast();// 游标移动到最后
					while (true) {
						if (cursor.isBeforeFirst()) {
							break;
						}

						String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)); // 获取视频路径
						// Duration comes from MediaStore; rows reporting zero are treated as
						// invalid just like empty files.
						int fileTime= cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
						
						File file = new File(filePath);
						if (file == null || file.length()==0||!file.exists()||fileTime==0) {// 文件是否有效
							cursor.moveToPrevious();
							continue;
						}
						File parentFile=file.getParentFile();
						if (!Util.isVideo(file.getName()) || parentFile == null) {// 是否为视频类型
							cursor.moveToPrevious();
							continue;
						}
						String dirPath = parentFile.getAbsolutePath();// 视频目录路径
						
						// dirs keeps each folder to a single entry.
						if (dirs.containsKey(dirPath)) {// 若该主目录已经遍历过
							cursor.moveToPrevious();
							continue;
						}
						dirs.put(dirPath, dirPath);
						VideoInfo videoInfo =new VideoInfo();
						videoInfo.mDirPath=dirPath;
						videoInfo.mFilePath=filePath;
						videoInfo.mFolderName=parentFile.getName();
						// Counts the folder's names accepted by Util.isVideo; a folder with none
						// is skipped.
						videoInfo.mFileCounts=parentFile.list(
								new FilenameFilter() {
									@Override
									public boolean accept(File dir,
											String filename) {
										return Util.isVideo(filename);
									}
								}).length;
						if(videoInfo.mFileCounts==0){
							cursor.moveToPrevious();
							continue;
						}
						videoList.add(videoInfo);
						cursor.moveToPrevious();// 移动到前一个视频
					}
					
				}
				cursor.close();
				dirs.clear();
			}
			
		} catch (Exception e) {
			
		}
		
		
		return videoList;
	}
	
	/**
	 * getCursor's substring match also returns videos in subfolders and similarly named paths, so
	 * only rows whose parent path, with trailing separator, equals dirPath are kept. Results are
	 * sorted newest first by VideoComparator.
	 */
	public ArrayList<VideoInfo> getVideosByDirPath(Context context,String dirPath){
	
		ArrayList<VideoInfo> videoList=new ArrayList<VideoInfo>();
		Cursor cursor=getCursor(context, dirPath);
		if(cursor!=null){
			
			if (cursor.getCount() > 0) {// 查询视频目录下的视频
				cursor.moveToFirst();// 游标移动到最前
				while (true) {
					if (cursor.isAfterLast()) {
						break;
					}
					
					VideoInfo videoInfo =new VideoInfo();
					videoInfo.mFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)); // 获取视频路径
					videoInfo.mFileTime= cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
					
					File file = new File(videoInfo.mFilePath);
					if (file == null || file.length()==0||!file.exists()||videoInfo.mFileTime==0) {// 文件是否有效
						cursor.moveToNext();
						continue;
					}
					
					String fileName=file.getName();
					// For example, "/x/v/a.mp4" minus "a.mp4" gives "/x/v/", which must equal
					// dirPath exactly.
					String dirPaths=videoInfo.mFilePath.replace(fileName, "");// 视频目录路径
					if(!Util.isVideo(fileName)||!dirPath.equals(dirPaths)){
						cursor.moveToNext();
						continue;
					}
					long lastModified=file.lastModified();
					videoInfo.mAddTime=DateUtil.chageToDate(lastModified);
					videoInfo.mLastModified=lastModified;
					videoList.add(videoInfo);
					cursor.moveToNext();// 移动到下一个视频
				}
			}
			cursor.close();
			if(videoList.size()>0){
				System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
				Collections.sort(videoList,new VideoComparator());
			}
		}
		
		return videoList;
	}
	
	/**
	 * Rows come back in ascending DATE_ADDED order; the caller must close the cursor.
	 */
	public Cursor getCursor(Context context,String dirPath){

		Cursor mCursor = context.getContentResolver()
				.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						null, MediaStore.Video.Media.DATA+" like ?", new String[]{"%"+dirPath+"%"},
						MediaStore.Video.Media.DATE_ADDED);
		
		return mCursor;
	}
}
