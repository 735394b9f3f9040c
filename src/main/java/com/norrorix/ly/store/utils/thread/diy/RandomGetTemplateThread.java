/*
 * Fetches a random template from the server and hands the filled CategoryInfo to a
 * RandomGetTemplateFilter. start posts the form parameters to one of three endpoints chosen by the
 * request type, and the reply's data array is parsed into mCategoryInfo, either together with the
 * caller's images and texts or on its own. For types 1 and 2 the callback fires as soon as the
 * request finishes. Type 3 first downloads a file named by the parsed info and parses its datas
 * array on a background task before calling back. The wait dialog in mWaitDialog is shared by
 * every path and is closed before each callback.
 */
package com.norrorix.ly.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随机模板或看场景3请求线程
 */

public class RandomGetTemplateThread implements DialogInterface.OnCancelListener
{
	/**
	 * Static, so every instance shares one tag: the class name plus the time the class was loaded.
	 */
	private final static String mTAG = RandomGetTemplateThread.class.getSimpleName() + System.currentTimeMillis();
	private Context mContext;
	private int mCombinationType;
	private RandomGetTemplateFilter mFilter; // 回调接口
	private WaitDialog mWaitDialog;
	private int mFromType;
	/**
	 * Filled in place by the JsonDataUtil parsers and passed to the filter, so the callback sees
	 * whatever was parsed before a failure.
	 */
	private CategoryInfo mCategoryInfo = new CategoryInfo();
	private ArrayList<String> mImageList = new ArrayList<String>(); // 本地图片链接
	private ArrayList<String> mTextList = new ArrayList<String>(); // 文本信息
	private String mUrl = "";
	private int mImageCount;

	public interface RandomGetTemplateFilter
	{
		void afterGetTemplate(CategoryInfo categoryInfo);
	}

	/**
	 * The image and text lists are stored by reference, replacing the empty lists the fields start
	 * with, so they may be null here.
	 */
	public RandomGetTemplateThread(Context context, RandomGetTemplateFilter filter, ArrayList<String> imageLink, ArrayList<String> mTextContent, int getTemplateType, int imageCount, int mCombinationType)
	{
		mContext = context;
		mFilter = filter;
		mImageList = imageLink;
		mTextList = mTextContent;
		mFromType = getTemplateType;
		mImageCount = imageCount;
		this.mCombinationType = mCombinationType;
	}

	public void start()
	{
		Map<String, String> params = DiyInfo.getHashMap(mContext);
		params.put("imgscount", String.valueOf(mImageCount));
		params.put("flag", String.valueOf(mCombinationType));
		JsonDataUtil jsonDataUtil = JsonDataUtil.getIntance();
		params.put("templatedictid", String.valueOf(jsonDataUtil.jsonGetTemplatedictId(mContext)));
		// Type 1, 2 or 3 selects the endpoint; any other value leaves mUrl at its initial value.
		switch (mFromType)
		{
		case 1:
			mUrl = "http://store.example:8080/travel/json/queryrandtemplate";
			break;
		case 2:
			mUrl = "http://store.example:8080/travel/json/queryrandimagetexttemplate";
			break;
		case 3:
			mUrl = "http://store.example:8080/travel/json/queryrandtexttemplate";
			break;
		}
		OkHttpUtils.post()
				.url(mUrl)
				.params(params)
				.tag(mTAG)
				.build()
				.execute(new StringCallback() {

					// The dialog is built non-cancelable, so the user cannot dismiss it while the
					// request runs.
					@Override
					public void onBefore(Request request)
					{
						mWaitDialog = new WaitDialog(mContext);
						mWaitDialog.setMessage(R.string.jm_please_wait_str);
						mWaitDialog.setCancelable(false);
					}

					@Override
					public void onError(Call call, Exception e)
					{
						Util.closeDialog(mWaitDialog);
						// mContext must be an Activity, because the check casts it.
						if (mContext != null && !((Activity) mContext).isFinishing())
						{
							Util.toastMessage(mContext, e.toString());
						}
					}

					@Override
					public void onResponse(String result)
					{
						try
						{
							JSONObject ja = new JSONObject(result);
							JSONArray jsonArray = ja.getJSONArray("data");
							// The caller's images and texts are merged only for type 2 with at
							// least one image; a null or empty list falls back to plain scene
							// parsing.
							if (mFromType == 2 && mImageList != null && mImageList.size() > 0)
							{
								JsonDataUtil.getIntance().jsonTextEditRandomTemplate(mContext, jsonArray, mImageList, mTextList, mCategoryInfo);
							}
							else
							{
								JsonDataUtil.getIntance().jsonRandomGetSence(mContext, jsonArray, mCategoryInfo);
							}
						}
						catch (JSONException e)
						{
							Util.toastMessage(mContext, e.toString());
						}
					}

					// The library calls onAfter after onResponse or onError, so the filter is
					// called even when the request or parsing failed.
					@Override
					public void onAfter()
					{
						if (mFromType != 3)
						{
							Util.closeDialog(mWaitDialog);
							mFilter.afterGetTemplate(mCategoryInfo);
						}
						else
						{
							downloadCategory();
						}
					}
				});
	}

	private void downloadCategory()
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				// The download address and the file name both come from fields the type 3 response
				// filled into mCategoryInfo.
				String urlDownload = mCategoryInfo.mFilePathSo;
				String dirName = "/mnt/sdcard/9man/ly/drafts/" + DiyInfo.getmChapter(mContext);
				File f = new File(dirName);
				if (!f.exists())
				{
					// mkdir creates only the last directory, so the drafts folder above it must
					// already exist.
					f.mkdir();
				}
				String newFileName = dirName + File.separator + mCategoryInfo.mFilename;
				File file = new File(newFileName);
				// A file name containing path segments could resolve outside the chapter
				// directory; such a download is skipped, but onPostExecute still calls back.
				if (!isInsideDir(f, file))
				{
					return null;
				}
				if (file.exists())
				{
					file.delete();
				}
				try
				{
					URL url = new URL(urlDownload);
					URLConnection con = url.openConnection();
					InputStream is = con.getInputStream();
					byte[] bs = new byte[1024];
					int len;
					OutputStream os = new FileOutputStream(newFileName);
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while ((len = is.read(bs)) != -1)
					{
						os.write(bs, 0, len);
					}
					os.close();
					is.close();
					FileUtil fileUtil = FileUtil.getIntance();
					// The saved file is read back and must hold a JSON object with a datas array.
					JSONObject jsonObject = new JSONObject(fileUtil.readFile(file).trim());
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					JsonDataUtil.getIntance().jsonCategoryNum(mContext, jsonArray, mCategoryInfo);
				}
				catch (Exception e)
				{
					// Any network, file or JSON error is only logged, and the callback still runs
					// with partly filled info.
					Log.i("DiyTemplateActivity  downloadCategory", e.toString());
				}
				return null;
			}

			// Runs on the UI thread after doInBackground returns on every path.
			@Override
			protected void onPostExecute(Void result)
			{
				Util.closeDialog(mWaitDialog);
				RandomGetTemplateThread.this.mFilter.afterGetTemplate(mCategoryInfo);
			}
		};
		task.execute();
	}

	/**
	 * Both paths are canonicalized first, so segments such as ".." are resolved before the prefix
	 * test.
	 */
	private static boolean isInsideDir(File dir, File file)
	{
		try
		{
			// The trailing separator keeps a sibling directory from passing: for dir
			// ".../drafts/7", a file ".../drafts/70/a" does not start with ".../drafts/7/".
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		Util.closeDialog(mWaitDialog);
	}
}
