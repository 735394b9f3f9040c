/*
 * Asks the server whether an image file already exists before a DIY upload goes on. start posts
 * the file name, the login user id and fixed platform and version values to the image-check URL
 * held in DynamicInfo. A code of 0 ends the flow: the upload dialog is closed and the server's msg
 * is shown. Any other code passes the exist flag of the first data entry, together with the
 * ImageInfo, to DiyCustomFilter.checkImageExist, which decides the next step while the dialog
 * stays open. Network and JSON errors close the dialog and show the exception text.
 */
package com.norrorix.ly.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.ly.store.bean.DynamicInfo;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.dialog.diy.UploadDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.customfilter.DiyCustomFilter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckImageThread implements DialogInterface.OnCancelListener {
	
	/**
	 * The timestamp suffix keeps the tag distinct per instance, so cancelTag only aborts this
	 * request.
	 */
	private final String mTAG = CheckImageThread.class.getSimpleName()+System.currentTimeMillis();
	
	private Context mContext;
	
	private DiyCustomFilter mCustomFilter;
	
	private UploadDialog mUploadDialog;
	
	private DynamicInfo mDynamicInfo;
	
	private ImageInfo mImageInfo;
	
	private int mLoginUid;
	
	public CheckImageThread(Context context,DiyCustomFilter customFilter,UploadDialog dialog,DynamicInfo dynamicInfo,ImageInfo imageInfo,int loginUid){

		this.mContext = context;
		
		this.mCustomFilter = customFilter;
		
		this.mUploadDialog = dialog;
		
		this.mDynamicInfo = dynamicInfo;
		
		this.mImageInfo = imageInfo;
		
		this.mLoginUid = loginUid;
	}
	
	public void start(){
		
		HashMap<String,String> paramsMap = new HashMap<String, String>();
		// The server reads the file name under this key; only the name is sent, not the file
		// itself.
		paramsMap.put("uploadfilename", mImageInfo.mFileName);
		paramsMap.put("loginuserid", String.valueOf(mLoginUid));
		paramsMap.put("platform", "Android - 1.1.2");
		paramsMap.put("version", "1");
		
		OkHttpUtils.post().url(mDynamicInfo.mCheckImage).params(paramsMap).tag(mTAG).build().execute(new StringCallback(){

			@Override
			public void onError(Call call, Exception e) {
				
				// The callback does nothing once the activity is finishing, so no toast or dialog
				// call reaches a closing window; the cast requires an Activity context.
				if(mContext!=null&&!((Activity)mContext).isFinishing()){
					
					mUploadDialog.closeDialog();
					
					Util.toastMessage(mContext, e.toString());
					
				}
				
			}

			@Override
			public void onResponse(String response) {
				
				if(mContext!=null&&!((Activity)mContext).isFinishing()){

					try {
						
						JSONObject jsonObject = new JSONObject(response);
						
						// A missing code key or a body that is not JSON throws JSONException and
						// goes to the catch below.
						if (jsonObject.getInt("code") == 0) {

							mUploadDialog.closeDialog();

							Util.toastMessage(mContext,
									jsonObject.getString("msg"));

						} else {
							
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							
							// Only the first entry is read; an empty data array throws
							// JSONException and lands in the catch, which closes the dialog.
							JSONObject checkImageObject = jsonArray.getJSONObject(0);

							mCustomFilter.checkImageExist(checkImageObject.getInt("exist"),mImageInfo);

						}
						
					} catch (JSONException e) {

						mUploadDialog.closeDialog();

						Util.toastMessage(mContext,e.toString());
					}
					
				}
				
			}
			
		});
		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
		// Aborts the tagged request but leaves the upload dialog to its caller.
		OkHttpUtils.getInstance().cancelTag(mTAG);
		
	}
}
