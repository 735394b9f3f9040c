/*
 * Loads a local image and shrinks it so its longer side is at most 1000 pixels. Also builds image
 * lists from MediaStore cursors, in two forms: one entry per folder for a folder picker, or every
 * image in one folder sorted newest first. getIntance creates one shared instance on first call,
 * and its constructor prepares the 920x920 target size and the display options that clipPhoto
 * uses. getImagesByDirPath gets its cursor from getCursor, while getImages takes a cursor from the
 * caller and closes it itself.
 */
package com.norrorix.ly.store.utils.diy;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.date.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ImageUtil {
	
	public static ImageUtil mIntance;
	/**
	 * Upper bound in pixels for the longer side of the bitmap clipPhoto returns.
	 */
	private float mWIDTH = 1000.0f;
	/**
	 * Size handed to the image loader so decoding is subsampled toward 920x920 before clipPhoto
	 * applies its own scaling.
	 */
	private int mREQUIRED_SIZE = 920;
	private ImageSize mImageSize;
	private DisplayImageOptions mOptions;
	
	public ImageUtil(){
		mImageSize = new ImageSize(mREQUIRED_SIZE,mREQUIRED_SIZE);
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
	}
	
	/**
	 * Creates the instance on the first call and returns the same one on every later call.
	 */
	public static ImageUtil getIntance(){
		if(mIntance==null){
			mIntance = new ImageUtil();
		}
		return mIntance;
	}
	
	/**
	 * Returns null when the loader cannot decode the file. Scaling keeps the aspect ratio: a
	 * 2000x1500 bitmap gets width 1000 and height 1000*1500/2000 = 750, a scale of 0.5 on both
	 * axes, while a bitmap with both sides at most 1000 keeps scale 1.
	 */
	public Bitmap clipPhoto(String imagepath) {
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
				ImageDownloader.Scheme.FILE.wrap(imagepath), mImageSize, mOptions);
		if(bitmap==null){
			return bitmap;
		}
		float pheight = bitmap.getHeight() * 1.0f;
		float pwidth = bitmap.getWidth() * 1.0f;
		
		float newHeight = 0, newWidth = 0;
		if (pwidth > mWIDTH || pheight > mWIDTH) {
			if (pwidth > pheight) {
				newWidth = mWIDTH;
				newHeight = (newWidth * pheight) / pwidth;
			} else {
				newHeight = mWIDTH;
				newWidth = (newHeight * pwidth) / pheight;
			}
		} else {
			newWidth = pwidth;
			newHeight = pheight;
		}
		float scaleWidth = newWidth / pwidth;
		float scaleHeight = newHeight / pheight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// Copies the whole source rectangle through the scale matrix, with filtering on, to
		// produce the resized bitmap.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) pwidth, (int) pheight,
				matrix, true);
		
		return bitmap;
	}
	
	/**
	 * Walks the caller's cursor from the last row to the first and keeps the first valid image
	 * seen for each parent folder as that folder's cover, along with how many image files the
	 * folder holds. Closes the cursor. Returns at least the fixed first entry, even when the
	 * cursor is null or empty.
	 */
	public ArrayList<ImageInfo> getImages(Context context,Cursor cursor) {
		HashMap<String, String> dirs = new HashMap<String, String>();
		ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();
		// The fixed first entry takes its folder name from a string resource and has a file count
		// of zero; it stays at index 0 because DCIM folders are inserted starting at index 1.
		ImageInfo imageInfo = new ImageInfo();
		imageInfo.mFolderName = context.getString(R.string.jm_take_photo_str);
		imageInfo.mFileCounts = 0;
		imageInfo.mFilePath = "2130837774";
		imageList.add(imageInfo);
		
		if (cursor!=null) {
			
			if (cursor.getCount() > 0) {// 查送图片目录下的图片
				cursor.moveToLast();// 游标移动到最后
				int dcimCount = 1;
				// The loop ends only once moveToPrevious steps before the first row, so every
				// branch below must move the cursor before continuing.
				while (true) {
					if (cursor.isBeforeFirst()) {
						break;
					}

					String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // 获取照片路径
					File file = new File(filePath);
					// Skips rows whose file is empty or missing, has no parent folder, or has a
					// name Util.isImage rejects.
					if (file == null || file.length() == 0 || !file.exists()
							|| file.getParentFile() == null || !Util.isImage(file.getName())) {// 是否为图片类型
						cursor.moveToPrevious();
						continue;
					}

					String dirPath = file.getParentFile().getAbsolutePath();// 图片目录路径

					// dirs serves as a set of folders already listed, so each folder appears at
					// most once.
					if (dirs.containsKey(dirPath)) {// 若该主目录已经遍历过
						cursor.moveToPrevious();
						continue;
					}
					dirs.put(dirPath, dirPath);
					try {
						ImageInfo imageInfo1 = new ImageInfo();
						imageInfo1.mDirPath = dirPath;
						imageInfo1.mFilePath = filePath;
						imageInfo1.mFolderName=file.getParentFile().getName();
						// Counts the folder's entries that Util.isImage accepts; if list yields
						// null, the resulting exception reaches the catch, which skips the row.
						imageInfo1.mFileCounts = file.getParentFile().list(
								new FilenameFilter() {
									@Override
									public boolean accept(File dir,
											String filename) {
										return Util.isImage(filename);
									}

								}).length;
						if(imageInfo1.mFileCounts==0){
							cursor.moveToPrevious();
							continue;
						}
						// Folders whose path contains DCIM in upper or lower case go right after
						// the first entry, in the order they are found: the first at index 1, the
						// second at 2, and so on, while all other folders are appended at the end.
						if (filePath.contains("DCIM") || filePath.contains("dcim")) {
							imageList.add(dcimCount, imageInfo1);
							dcimCount++;
						}else{
							imageList.add(imageInfo1);
						}
						cursor.moveToPrevious();// 移动到前一张图片
						
					} catch (Exception e) {
						cursor.moveToPrevious();
						continue;
					}
				}
				
			}
			cursor.close();
			dirs.clear();
		}
		
		return imageList;
	}
	
	/**
	 * Lists images whose parent path equals dirPath exactly, leaving out imagePath, tags each one
	 * with the draft and group names, and sorts the list newest first by file modification time.
	 */
	public ArrayList<ImageInfo> getImagesByDirPath(Context context,String dirPath,String imagePath,String draftName, String groupName){
		ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();
		Cursor cursor = getCursor(context,dirPath);
		if(cursor!=null){
			
			if (cursor.getCount() > 0) {// 查送图片目录下的图片
				cursor.moveToFirst();// 游标移动到最前
				while (true) {
					if (cursor.isAfterLast()) {
						break;
					}
					
					ImageInfo imageInfo = new ImageInfo();
					
					imageInfo.mFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // 获取照片路径
					File file = new File(imageInfo.mFilePath);
					if (file == null || file.length() == 0 || !file.exists()
							|| imageInfo.mFilePath.equals(imagePath)) {
						cursor.moveToNext();
						continue;
					}
					String fileName=file.getName();
					// Removing the file name leaves the folder with its trailing separator;
					// "/a/b/c.jpg" minus "c.jpg" gives "/a/b/", so dirPath must end with a
					// separator to match.
					String dirPaths=imageInfo.mFilePath.replace(fileName, "");// 图片目录路径
					if(!Util.isImage(fileName)||!dirPath.equals(dirPaths)){
						cursor.moveToNext();
						continue;
					}
					// The file's own modification time drives both the sort order and the
					// displayed date.
					long lastModified=file.lastModified();
					imageInfo.mAddTime=DateUtil.chageToDate(lastModified);
					imageInfo.mLastModified=lastModified;
					imageInfo.mDraftName=draftName;
					imageInfo.mGroupName=groupName;
					imageList.add(imageInfo);
					cursor.moveToNext();// 移动到下一张图片
				}
			}
			
			cursor.close();
			if(imageList.size()>0){
				// Sets the legacy merge sort property, then sorts newest first with
				// ImageComparator.
				System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
				Collections.sort(imageList,new ImageComparator());
			}
		}
		
		
		return imageList;
	}
	
	/**
	 * Queries external MediaStore images of type JPEG or PNG whose data path contains dirPath
	 * anywhere, ordered by date added ascending; the caller must close the cursor.
	 */
	public Cursor getCursor(Context context,String dirPath){
		Cursor cursor=context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, "(mime_type=? or mime_type=?) and _data like ?",
				new String[] { "image/jpeg", "image/png", "%"+dirPath+"%" }, "date_added");
		
		return cursor;
	}
	
	
}
