/*
 * Gathers audio files in two passes into one list. The first pass reads rows from MediaStore's
 * external audio table, ordered by path, and takes title and artist from its columns. The second
 * pass, run only if a fixed drafts music folder exists, scans it recursively and reads title and
 * artist from each file's embedded metadata through MediaMetadataRetriever. Results from the
 * second pass are appended after the MediaStore rows.
 */
package com.norrorix.ly.store.utils.diy;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.norrorix.ly.store.bean.MusicInfo;
import com.norrorix.ly.store.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicUtil {
	public static MusicUtil mIntance;
	
	public static MusicUtil getIntance(){
		if(mIntance==null){
			mIntance = new MusicUtil();
		}
		return mIntance;
	}
	
	/**
	 * Skips missing or empty files, paths containing "ly/musics", and paths Util.isMusic rejects.
	 * getColumnIndexOrThrow throws if a column is absent, and an empty list is returned when no
	 * row qualifies.
	 */
	public ArrayList<MusicInfo> getMusics(Context context) {
		ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.DATA);
		if (cursor != null) {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (true) {
					if (cursor.isAfterLast()) {
						break;
					}
					
					String filePath = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					File file = new File(filePath);
					if (!file.exists()
							|| file.length() == 0
							|| filePath.contains("ly/musics")
							|| !Util.isMusic(filePath)) {
						cursor.moveToNext();
						continue;
					}
					String musicAuthor = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					String musicTitle = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					MusicInfo musicInfo = new MusicInfo();
					musicInfo.mFilePath = filePath;
					musicInfo.mSongName = musicTitle;
					musicInfo.mSingerName = musicAuthor;
					musicList.add(musicInfo);
					cursor.moveToNext();// 移动到下一首音频
				}

			}
			cursor.close();
		}
		
		File musicDir = new File("/mnt/sdcard/9man/ly/drafts/musics/");
		if(musicDir.exists()){
			musicList = simpleScanning(musicDir, musicList);
		}
		
		return musicList;
	}
	
	/**
	 * Depth-first walk in which subfolders append into the same musicList, so the recursive call's
	 * return value can be ignored. Returns the list unchanged when folder.list gives null.
	 */
	public ArrayList<MusicInfo> simpleScanning(File folder,ArrayList<MusicInfo> musicList){

        // Matches names with exactly one dot, and group 2 is the extension: "song.mp3" yields
        // "mp3", while "a.b.mp3" does not match and is skipped.
        Pattern pattern = Pattern.compile("([^\\.]*)\\.([^\\.]*)");
        String[] filenames = folder.list(); //Get all the filenames inside the folder
        if(filenames==null)
        	return musicList;

        for(String name : filenames){
            File f = new File(folder,name);
            if(f.isDirectory()){
            	simpleScanning(f,musicList);
            }else{
            	
                Matcher matcher = pattern.matcher(name);
                // Here Util.isMusic is given only the extension, whereas getMusics passes it the
                // whole path.
                if(matcher.matches() && Util.isMusic(matcher.group(2))){
                	String filePath=f.getAbsolutePath();
        			MusicInfo musicInfo =new MusicInfo();
                	MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                	// setDataSource may throw on an unreadable file; such a file is skipped.
                	try {
                		mmr.setDataSource(filePath);
                	} catch (RuntimeException e) {
                		continue;
                	}
        			musicInfo.mFilePath=filePath;
        			// Title and artist come back null when the file carries no such tags.
        			musicInfo.mSongName=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        			musicInfo.mSingerName=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        			musicList.add(musicInfo);
                }
            }
        }
        
        return musicList;
    }
}
