/*
 * Turns server JSON arrays into the app's bean objects, and builds and edits the JSON document of
 * a DIY work that DiyInfo holds. Most parse methods share one contract: each array element is read
 * into a new or passed-in bean and added to the caller's list, and the method returns the element
 * count. On the first bad element they return -1, usually after showing the error, and the
 * elements before it stay in the list. The DIY methods assume a root object whose "datas" array
 * holds groups, where each group's "udatas" array holds scenes and each scene holds "imgdatas"
 * entries of {"img"} and "textdatas" entries of {"word"}. Most DIY methods find the current scene
 * through the group index DiyInfo derives from the Context and the scene index DiyInfo stores, so
 * both must be set and in range first.
 */
package com.norrorix.ly.store.utils.json;

import android.content.Context;
import android.util.Log;

import com.norrorix.ly.store.bean.BackInfo;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.CommentInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.DynamicInfo;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.bean.MessionInfo;
import com.norrorix.ly.store.bean.MusicInfo;
import com.norrorix.ly.store.bean.NotifyInfo;
import com.norrorix.ly.store.bean.ProductInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.bean.VoiceInfo;
import com.norrorix.ly.store.db.Mp4Dao;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.file.MD5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getIntance. The class keeps no state of its own besides that instance, so all
 * working data lives in the arguments and in DiyInfo.
 */
public class JsonDataUtil {

	/**
	 * Created by getIntance on first use and reused afterwards. The field is public, so code that
	 * assigns it directly changes what every later getIntance call returns.
	 */
	public static JsonDataUtil mIntance;

	public static JsonDataUtil getIntance() {
		// Creates the instance only when the field is still null, and returns that same object on
		// every later call.
		if (mIntance == null) {
			mIntance = new JsonDataUtil();
		}
		return mIntance;
	}

	/**
	 * 解析动态信息
	 * 
	 * @param context
	 * @param checkUserInfoArray
	 * @param dynamicInfo
	 * @return
	 */
	public int jsonDynamicApiData(Context context, JSONArray checkUserInfoArray, DynamicInfo dynamicInfo) {
		// Only the first element is read. Success returns the array length, so a two-element array
		// yields 2 even though its second element is ignored. An empty array or a missing key
		// gives -1 and an error dialog.
		int mReturnStatus = -1;
		if (checkUserInfoArray.length() > 0) {
			try {
				JSONObject checkUserinfObject = checkUserInfoArray.getJSONObject(0);
				// Every key is required. getString throws at the first missing one, so the fields
				// before it are already set on dynamicInfo and the rest keep their old values. The
				// file keys fill the voice fields and the work keys fill the zip fields.
				dynamicInfo.mCheckImage = checkUserinfObject.getString("checkimage");
				dynamicInfo.mUploadImage = checkUserinfObject.getString("uploadimage");
				dynamicInfo.mCheckMusic = checkUserinfObject.getString("checkmusic");
				dynamicInfo.mUploadMusic = checkUserinfObject.getString("uploadmusic");
				dynamicInfo.mCheckVideo = checkUserinfObject.getString("checkvideo");
				dynamicInfo.mUploadVideo = checkUserinfObject.getString("uploadvideo");
				dynamicInfo.mCheckVoice = checkUserinfObject.getString("checkfile");
				dynamicInfo.mUploadVoice = checkUserinfObject.getString("uploadfile");
				dynamicInfo.mUpdateUser = checkUserinfObject.getString("updateuser");
				dynamicInfo.mUploadZip = checkUserinfObject.getString("uploadwork");
				dynamicInfo.mUpdateZip = checkUserinfObject.getString("updatework");
				mReturnStatus = checkUserInfoArray.length();
			} catch (JSONException e) {
				Util.toastDialogMessage(context, e.toString());
			}
		} else {
			Util.toastDialogMessage(context, "data is empty");
		}
		return mReturnStatus;
	}

	/**
	 * 解析单个用户信息
	 * 
	 * @param context
	 * @param checkUserInfoArray
	 * @param userInfo
	 * @return
	 */
	public int jsonUserData(Context context, JSONArray checkUserInfoArray, UserInfo userInfo, int fromType) {
		// Fills userInfo from the first element only. Returns the array length, or -1 with an
		// error dialog when the array is empty or a required top-level key is missing.
		int mReturnStatus = -1;
		if (checkUserInfoArray.length() > 0) {
			try {
				JSONObject checkUserinfObject = checkUserInfoArray.getJSONObject(0);
				userInfo.mUserId = checkUserinfObject.getInt("userid");
				userInfo.mName = checkUserinfObject.getString("name");
				// The avatar path is the prefix, the user id, a file separator and the image name.
				// For example, prefix "p/", id 42 and name "a.png" give "p/42/a.png" where the
				// separator is "/".
				userInfo.mAvatarImage = checkUserinfObject.getString("avatarimgprefix") + userInfo.mUserId + File.separator
						+ checkUserinfObject.getString("avatarimgname");
				userInfo.mAddress = checkUserinfObject.getString("address");
				userInfo.mSex = checkUserinfObject.getString("sex");
				userInfo.mBirthDay = checkUserinfObject.getString("birthday");
				userInfo.mSign = checkUserinfObject.getString("sign");
				userInfo.mVisitsCount = checkUserinfObject.getInt("visits");
				userInfo.mFansCount = checkUserinfObject.getInt("fanscount");
				userInfo.mConcernCount = checkUserinfObject.getInt("concerncount");
				// The wealth, vip, level and account blocks are each optional. Any exception
				// inside a block is swallowed, so a missing block leaves its fields at their
				// earlier values and the overall parse still counts as a success.
				try {
					JSONObject wealthObject = checkUserinfObject.getJSONObject("wealthinfo");
					userInfo.mWealth = wealthObject.getInt("wealth");
				} catch (Exception e) {

				}
				// Assignments run in order, so a vip block that has totaltime but no deadline
				// still sets mTotalTime and leaves mDeadLine as it was.
				try {
					JSONObject vipObject = checkUserinfObject.getJSONObject("vipinfo");
					userInfo.mTotalTime = vipObject.getInt("totaltime");
					userInfo.mDeadLine = vipObject.getString("deadline");
				} catch (Exception e) {

				}
				try {
					JSONObject levelObject = checkUserinfObject.getJSONObject("levelinfo");
					userInfo.mTalentLevel = levelObject.getInt("level");

				} catch (Exception e) {

				}
				try {
					JSONObject accountObject = checkUserinfObject.getJSONObject("accountinfo");
					userInfo.mAccount = accountObject.getString("account");
					userInfo.mPassword = accountObject.getString("password");

				} catch (Exception e) {

				}
				mReturnStatus = checkUserInfoArray.length();
			} catch (JSONException e) {
				Util.toastDialogMessage(context, e.toString());
			}
		} else {
			Util.toastDialogMessage(context, "data is empty");
		}
		return mReturnStatus;
	}

	/**
	 * 用户新接口
	 * 
	 * @param context
	 * @param checkUserInfoArray
	 * @param userInfo
	 * @return
	 */
	public int jsonUserVipData(Context context, JSONArray checkUserInfoArray, UserInfo userInfo, int fromType) {
		// Reads the user id and the flat totaltime and deadline keys from the first element.
		// jsonUserData reads the same vip values from a nested vipinfo object instead.
		int mReturnStatus = -1;
		if (checkUserInfoArray.length() > 0) {
			try {
				JSONObject checkUserinfObject = checkUserInfoArray.getJSONObject(0);
				userInfo.mUserId = checkUserinfObject.getInt("userid");
				userInfo.mTotalTime = checkUserinfObject.getInt("totaltime");
				userInfo.mDeadLine = checkUserinfObject.getString("deadline");
				mReturnStatus = checkUserInfoArray.length();
			} catch (JSONException e) {
				Util.toastDialogMessage(context, e.toString());
			}
		} else {
			Util.toastDialogMessage(context, "data is empty");
		}
		return mReturnStatus;
	}

	/**
	 * 解析用户列表数据
	 * 
	 * @param context
	 * @param queryArray
	 * @param userList
	 * @return
	 */
	public int jsonUserListDatas(Context context, JSONArray queryArray, ArrayList<UserInfo> userList) {
		// Starts at 0 and has no empty check. An empty array therefore returns 0 with no message.
		// A bad element returns -1, with the users before it already in userList.
		int mReturnStatus = 0;
		for (int i = 0; i < queryArray.length(); i++) {
			try {
				JSONObject dataObject = queryArray.getJSONObject(i);
				UserInfo userInfo = new UserInfo();
				userInfo.mUserId = dataObject.getInt("userid");
				userInfo.mName = dataObject.getString("name");
				userInfo.mAvatarImage = dataObject.getString("avatarimgprefix") + userInfo.mUserId + File.separator
						+ dataObject.getString("avatarimgname");
				// concernstatus is optional; when it is absent the new UserInfo keeps its default
				// value.
				try {
					userInfo.mConcernStatus = dataObject.getInt("concernstatus");
				} catch (Exception e) {

				}
				// The fanscount key goes into mFansStatus here, whereas jsonUserData stores the
				// same key into mFansCount.
				userInfo.mFansStatus = dataObject.getInt("fanscount");
				userList.add(userInfo);
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				mReturnStatus = -1;
				return mReturnStatus;
			}
		}
		mReturnStatus = queryArray.length();
		return mReturnStatus;
	}

	/**
	 * 解析用户财富类数据
	 * 
	 * @param context
	 * @param wealthArray
	 * @param userInfo
	 * @return
	 */
	public int jsonWealthData(Context context, JSONArray wealthArray, UserInfo userInfo) {
		// Reads wealth from the first element only. Returns the array length, or -1 with a toast
		// when the array is empty or the key is missing.
		int mReturnStatus = -1;
		if (wealthArray.length() > 0) {
			try {
				JSONObject dataObject = wealthArray.getJSONObject(0);
				userInfo.mWealth = dataObject.getInt("wealth");
				mReturnStatus = wealthArray.length();
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
			}
		} else {
			Util.toastMessage(context, "data is empty");
		}

		return mReturnStatus;
	}

	/**
	 * 解析商品数据
	 * 
	 * @param context
	 * @param productArray
	 * @param productList
	 * @return
	 */
	public int jsonProductDatas(Context context, JSONArray productArray, ArrayList<ProductInfo> productList,
			int loginUserId, int mProductType) {
		// Each product takes the caller's login user id and product type, not values from the
		// JSON. Returns the element count. An empty array, or the first element missing a required
		// key, gives -1, with earlier products already added.
		int mReturnStatus = -1;
		if (productArray.length() > 0) {
			for (int i = 0; i < productArray.length(); i++) {
				try {
					JSONObject productObject = productArray.getJSONObject(i);
					ProductInfo productInfo = new ProductInfo();
					productInfo.mUserId = loginUserId;
					productInfo.mType = mProductType;
					productInfo.mProductId = productObject.getInt("productid");
					productInfo.mSpendMoney = productObject.getDouble("spendmoney");
					productInfo.mCoin = productObject.getInt("coin");
					productInfo.mName = productObject.getString("name");
					productInfo.mDescription = productObject.getString("description");
					productInfo.mTip = productObject.getString("tip");
					// 会员商品的天数，其余商品没有时为 0
					productInfo.mExtraParam = productObject.optInt("extraparam");
					productList.add(productInfo);
				} catch (JSONException e) {
					Util.toastMessage(context, e.toString());
					return mReturnStatus;
				}
			}
			mReturnStatus = productArray.length();
		} else {
			Util.toastMessage(context, "data is empty");
		}
		return mReturnStatus;
	}

	/**
	 * 解析任务数据
	 * 
	 * @param context
	 * @param messionArray
	 * @param messionList
	 * @return
	 */
	public int jsonMessionDatas(Context context, JSONArray messionArray, ArrayList<MessionInfo> messionList) {
		int mReturnStatus = -1;
		if (messionArray.length() > 0) {
			for (int i = 0; i < messionArray.length(); i++) {
				try {
					JSONObject messionDataObject = messionArray.getJSONObject(i);
					MessionInfo messionInfo = new MessionInfo();
					messionInfo.mName = messionDataObject.getString("name");
					// Each task's "rules" array becomes child MessionInfo entries on the parent's
					// mMessionList. A rule missing any key aborts the whole parse, and the parent
					// being built at that point is not added.
					JSONArray ruleArray = messionDataObject.getJSONArray("rules");
					for (int j = 0; j < ruleArray.length(); j++) {
						JSONObject ruleoObject = ruleArray.getJSONObject(j);
						MessionInfo childMessionInfo = new MessionInfo();
						childMessionInfo.mDescription = ruleoObject.getString("description");
						childMessionInfo.mInCome = ruleoObject.getInt("income");
						// Both counts are scaled by income. Income 10 with limittimespercycle 3
						// gives a maximum of 30, and timescurcycle 2 in messionstatus gives a
						// current value of 20. Both values are therefore income totals, not counts
						// of times.
						childMessionInfo.mMaxCount = childMessionInfo.mInCome
								* ruleoObject.getInt("limittimespercycle");
						JSONObject messionStatusObject = ruleoObject.getJSONObject("messionstatus");
						childMessionInfo.mCurrentCount = childMessionInfo.mInCome
								* messionStatusObject.getInt("timescurcycle");
						messionInfo.mMessionList.add(childMessionInfo);
					}
					messionList.add(messionInfo);
				} catch (JSONException e) {
					Util.toastMessage(context, e.toString());
					return mReturnStatus;
				}
			}
			mReturnStatus = messionArray.length();
		} else {
			Util.toastMessage(context, "data is empty");
		}
		return mReturnStatus;
	}

	/**
	 * 解析作品数据
	 * 
	 * @param context
	 * @param queryArray
	 * @param chapterList
	 * @return
	 */
	public int jsonChapterDatas(Context context, JSONArray queryArray, ArrayList<ChapterInfo> chapterList) {
		// No empty check, so an empty array returns 0. A required key missing from an element
		// returns -1 after the elements before it were added.
		int mReturnStatus = -1;
		for (int i = 0; i < queryArray.length(); i++) {
			try {
				JSONObject dataObject = queryArray.getJSONObject(i);
				ChapterInfo chapterInfo = new ChapterInfo();
				chapterInfo.mChapterId = dataObject.getInt("workid");
				chapterInfo.mUserId = dataObject.getInt("userid");
				chapterInfo.mTitle = dataObject.getString("title");
				chapterInfo.mContent = dataObject.getString("content");
				chapterInfo.mSoFile = dataObject.getString("sofile");
				chapterInfo.mSoFilePrefix = dataObject.getString("sofileprefix");
				chapterInfo.mMusicInfo.mSongName = dataObject.getString("songname");
				chapterInfo.mMusicInfo.mSingerName = dataObject.getString("singername");
				chapterInfo.mHvFlag = dataObject.getInt("hvflag");
				// The cover path joins coverimgprefix, the work's user id and coverimg with a file
				// separator, the same layout used for avatar paths.
				chapterInfo.mCoverImage = dataObject.getString("coverimgprefix") + String.valueOf(chapterInfo.mUserId)
						+ File.separator + dataObject.getString("coverimg");
				chapterInfo.mCoverImageWidth = dataObject.getInt("coverimgwidth");
				chapterInfo.mCoverImageHeight = dataObject.getInt("coverimgheight");
				chapterInfo.mAddress = dataObject.getString("address");
				chapterInfo.mIsPublic = dataObject.getInt("ispublic");
				chapterInfo.mType = dataObject.getInt("type");
				// commentcount, the supportcount and supportstatus pair, and viewcount are each
				// optional. In the support block, a missing supportstatus still leaves the
				// supportcount already read.
				try {
					chapterInfo.mCommentsCount = dataObject.getInt("commentcount");
				} catch (Exception e) {

				}
				try {
					chapterInfo.mSupportsCount = dataObject.getInt("supportcount");
					chapterInfo.mSupportstatus = dataObject.getInt("supportstatus");
				} catch (Exception e) {

				}
				try {
					chapterInfo.mWatchsCount = dataObject.getInt("viewcount");
				} catch (Exception e) {

				}
				// The share link appends the work id and user id as query parameters to
				// shareprefix. For example, prefix "s?", work 7 and user 3 give
				// "s?workid=7&userid=3".
				chapterInfo.mShareUrl = dataObject.getString("shareprefix") + "workid=" + chapterInfo.mChapterId + "&"
						+ "userid=" + chapterInfo.mUserId;
				chapterInfo.mUploadTime = dataObject.getString("uploadtime");
				// The nested user is optional as a whole: any failure inside it shows a toast, but
				// the chapter is still added. Within it, concernstatus, levelinfo and vipinfo are
				// each optional on their own.
				try {
					JSONObject userObject = dataObject.getJSONObject("user");
					chapterInfo.mUserInfo.mUserId = userObject.getInt("userid");
					chapterInfo.mUserInfo.mName = userObject.getString("name");
					try {
						chapterInfo.mUserInfo.mConcernStatus = userObject.getInt("concernstatus");
					} catch (Exception e) {

					}
					chapterInfo.mUserInfo.mAvatarImage = userObject.getString("avatarimgprefix")
							+ String.valueOf(chapterInfo.mUserInfo.mUserId) + File.separator
							+ userObject.getString("avatarimgname");
					try {
						JSONObject levelObject = userObject.getJSONObject("levelinfo");
						chapterInfo.mUserInfo.mTalentLevel = levelObject.getInt("level");
					} catch (Exception e) {

					}
					try {
						JSONObject vipObject = userObject.getJSONObject("vipinfo");
						chapterInfo.mUserInfo.mTotalTime = vipObject.getInt("totaltime");
						chapterInfo.mUserInfo.mDeadLine = vipObject.getString("deadline");
					} catch (Exception e) {

					}
				} catch (Exception e) {
					Util.toastMessage(context, e.toString());
				}
				// A missing supportlist is ignored. If the support parse returns a negative value,
				// the whole call returns -1 at once and this chapter is not added.
				try {
					JSONArray supportListArray = dataObject.getJSONArray("supportlist");
					int support = jsonChapterSupportDatas(context, supportListArray, chapterInfo);
					if (support < 0) {
						return -1;
					}
				} catch (Exception e) {

				}
				chapterList.add(chapterInfo);
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				return -1;
			}
		}
		mReturnStatus = queryArray.length();
		return mReturnStatus;
	}

	/**
	 * 解析喜欢作品的用户数据
	 * 
	 * @param context
	 * @param supportDataArray
	 * @param chapterInfo
	 * @return
	 */
	public int jsonChapterSupportDatas(Context context, JSONArray supportDataArray, ChapterInfo chapterInfo) {
		// Appends one UserInfo per element to chapterInfo.mSupportList. An empty array returns 0.
		// A bad element returns -1 with the earlier supporters kept, which makes jsonChapterDatas
		// stop.
		int mReturnStatus = -1;
		for (int i = 0; i < supportDataArray.length(); i++) {
			try {
				JSONObject supportObject = supportDataArray.getJSONObject(i);
				UserInfo userInfo = new UserInfo();
				userInfo.mUserId = supportObject.getInt("userid");
				userInfo.mName = supportObject.getString("name");
				userInfo.mAvatarImage = supportObject.getString("avatarimgprefix") + userInfo.mUserId
						+ File.separator + supportObject.getString("avatarimgname");
				chapterInfo.mSupportList.add(userInfo);
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				return mReturnStatus;
			}
		}
		mReturnStatus = supportDataArray.length();
		return mReturnStatus;
	}

	/**
	 * 解析作品评论数据
	 * 
	 * @param context
	 * @param commentArray
	 * @param chapterInfo
	 * @return
	 */
	public int jsonChapterCommentDatas(Context context, JSONArray commentArray, ChapterInfo chapterInfo) {
		// Unlike the other parsers, a bad element returns -1 without any message, and
		// mCommentsCount is then left unchanged.
		int mReturnStatus = -1;
		for (int i = 0; i < commentArray.length(); i++) {
			try {
				JSONObject commentObject = commentArray.getJSONObject(i);
				CommentInfo commentInfo = new CommentInfo();
				commentInfo.mWorkId = commentObject.getInt("workid");

				commentInfo.mContent = commentObject.getString("content");
				commentInfo.mCommentTime = commentObject.getString("commenttime");
				commentInfo.mUserAvatarImgName = commentObject.getString("useravatarimgname");
				commentInfo.mToUserNickname = commentObject.getString("tousernickname");
				commentInfo.mAvatarImgPrefix = commentObject.getString("avatarimgprefix");
				commentInfo.mUserId = commentObject.getInt("userid");
				commentInfo.mToUserId = commentObject.getInt("touserid");
				commentInfo.mWorkCommentId = commentObject.getInt("workcommentid");
				commentInfo.mParentCommentId = commentObject.getInt("parentcommentid");
				commentInfo.mUserNickname = commentObject.getString("usernickname");
				commentInfo.mToUserAvatarImgName = commentObject.getString("touseravatarimgname");
				// Both avatar paths share the single avatarimgprefix and differ only by user id
				// and image name. User 5 with "a.png" and target 9 with "b.png" give
				// prefix+"5/a.png" and prefix+"9/b.png" where the separator is "/".
				commentInfo.mUserAvatarImgPath = commentInfo.mAvatarImgPrefix + commentInfo.mUserId + File.separator
						+ commentInfo.mUserAvatarImgName;
				commentInfo.mToUserAvatarImgPath = commentInfo.mAvatarImgPrefix + commentInfo.mToUserId + File.separator
						+ commentInfo.mToUserAvatarImgName;
				chapterInfo.mCommentList.add(commentInfo);
			} catch (JSONException e) {
				return mReturnStatus;
			}
		}
		// On success the comment count is overwritten with the number of parsed comments,
		// replacing any count read earlier from a work list.
		chapterInfo.mCommentsCount = commentArray.length();
		mReturnStatus = commentArray.length();
		return mReturnStatus;
	}

	/**
	 * 解析下载数据
	 * 
	 * @param context
	 * @param downloadArray
	 * @param chapterList
	 * @param isTalentShow
	 * @return
	 */
	public int jsonDownloadDatas(Context context, JSONArray downloadArray, ArrayList<ChapterInfo> chapterList,
			int isTalentShow) {
		// Builds one ChapterInfo per download record, stores it through Mp4Dao, then adds it to
		// chapterList. Returns the record count, or -1 at the first bad record; records before it
		// are already stored and listed.
		int mReturnStatus = -1;
		for (int i = 0; i < downloadArray.length(); i++) {
			try {
				JSONObject downloadObject = downloadArray.getJSONObject(i);
				ChapterInfo chapterInfo = new ChapterInfo();
				chapterInfo.mMp4Info.mUserId = downloadObject.getInt("userid");
				chapterInfo.mMp4Info.mChapterId = downloadObject.getInt("workid");
				chapterInfo.mMp4Info.mStatus = downloadObject.getInt("status");
				chapterInfo.mMp4Info.mFileSize = downloadObject.getLong("filesize");
				chapterInfo.mMp4Info.mDownloadUrl = downloadObject.getString("downloadurl");
				// The local file name is the last "/" segment of the download URL, placed in a
				// fixed download folder. A URL ending in "/v/clip.mp4" maps to that folder plus
				// "clip.mp4".
				String[] split = chapterInfo.mMp4Info.mDownloadUrl.split("/");
				chapterInfo.mMp4Info.mFilePath = "/mnt/sdcard/9manDownload/" + split[split.length - 1];
				File file = new File(chapterInfo.mMp4Info.mFilePath);
				// File.length returns 0 for a file that does not exist yet, so a download that has
				// not started shows zero progress.
				chapterInfo.mMp4Info.mCompleteSize = file.length();
				try {
					// Progress is completed bytes times 100 divided by the total. The arithmetic
					// is done in long so the product cannot overflow before the division; 2500000
					// of 10000000 bytes gives 25. A filesize of 0 throws ArithmeticException,
					// which the catch turns into 0.
					chapterInfo.mMp4Info.mProValue = (int) ((chapterInfo.mMp4Info.mCompleteSize * 100L) / chapterInfo.mMp4Info.mFileSize);
				} catch (Exception e) {
					chapterInfo.mMp4Info.mProValue = 0;
				}

				chapterInfo.mMp4Info.mFromType = isTalentShow;
				// The work and its user are required. A missing one aborts the parse before this
				// record reaches Mp4Dao or the list.
				JSONObject workObject = downloadObject.getJSONObject("work");
				chapterInfo.mChapterId = workObject.getInt("workid");
				chapterInfo.mUserId = workObject.getInt("userid");
				chapterInfo.mTitle = workObject.getString("title");
				chapterInfo.mContent = workObject.getString("content");
				chapterInfo.mCoverImage = workObject.getString("coverimgprefix") + chapterInfo.mUserId
						+ File.separator + workObject.getString("coverimg");
				chapterInfo.mShareUrl = downloadObject.getString("shareurl");
				JSONObject userObject = workObject.getJSONObject("user");
				chapterInfo.mUserInfo.mUserId = userObject.getInt("userid");
				chapterInfo.mUserInfo.mName = userObject.getString("name");
				Mp4Dao.getInstan(context).insertMp4(chapterInfo);
				chapterList.add(chapterInfo);
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				return mReturnStatus;
			}
		}
		mReturnStatus = downloadArray.length();
		return mReturnStatus;
	}

	/**
	 * 解析建议
	 * 
	 * @param context
	 * @param queryArray
	 * @param stringlist
	 * @return
	 */
	public int JsonExportAdviceData(Context context, JSONArray queryArray, ArrayList<String> stringlist) {
		// Collects each element's content string. An empty array gives -1 with a toast, whereas
		// the image and music parsers below return 0 for an empty array.
		int mReturnStatus = -1;
		if (queryArray.length() > 0) {
			for (int i = 0; i < queryArray.length(); i++) {
				try {
					JSONObject dataObject = queryArray.getJSONObject(i);
					stringlist.add(dataObject.getString("content"));
				} catch (JSONException e) {
					Util.toastMessage(context, e.toString());
					return mReturnStatus;
				}
			}
			mReturnStatus = queryArray.length();
		} else {
			Util.toastMessage(context, "data is empty");
		}
		return mReturnStatus;
	}

	/**
	 * 解析网络数据的图片数据
	 * 
	 * @param context
	 * @return
	 */
	public int jsonOnlineImageDatas(Context context, JSONArray bgArray, ArrayList<ImageInfo> imageList) {
		// No empty check, so an empty array returns 0. mMd5Path joins the prefix directly to the
		// file name with no separator added: prefix "p/" and name "x.jpg" give "p/x.jpg". The
		// bgimgid key is stored as mPosition.
		int mReturnStatus = -1;
		for (int i = 0; i < bgArray.length(); i++) {
			try {
				ImageInfo imageInfo = new ImageInfo();
				JSONObject imageObject = bgArray.getJSONObject(i);
				imageInfo.mFileName = imageObject.getString("filename");
				imageInfo.mFilePath = imageObject.getString("fileprefix");
				imageInfo.mPosition = imageObject.getInt("bgimgid");
				imageInfo.mMd5Path = (imageInfo.mFilePath) + imageInfo.mFileName;
				imageList.add(imageInfo);
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				return mReturnStatus;
			}
		}
		mReturnStatus = bgArray.length();
		return mReturnStatus;
	}

	/**
	 * 解析网络音乐的数据
	 * 
	 * @param context
	 * @param musicArray
	 * @param musicList
	 * @return
	 */
	public int jsonOnlineMusicDatas(Context context, JSONArray musicArray, ArrayList<MusicInfo> musicList) {
		// Same contract as jsonOnlineImageDatas: an empty array returns 0, and a bad element
		// returns -1 with earlier songs kept. The prefix is kept apart in mFilePath rather than
		// joined to the name.
		int mReturnStatus = -1;
		for (int i = 0; i < musicArray.length(); i++) {
			try {
				JSONObject infoObject = musicArray.getJSONObject(i);
				MusicInfo musicInfo = new MusicInfo();
				musicInfo.mSongName = infoObject.getString("songname");
				musicInfo.mSingerName = infoObject.getString("singername");
				musicInfo.mFileName = infoObject.getString("filename");
				musicInfo.mFilePath = infoObject.getString("fileprefix");
				musicList.add(musicInfo);
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				return mReturnStatus;
			}
		}
		mReturnStatus = musicArray.length();
		return mReturnStatus;
	}

	/**
	 * 上报JSON数据
	 * 
	 * @param mType
	 *            1、6 签名上报，2 用户通知，3 反馈信息
	 */
	public String packetNotifyJSON(int mType, int mLoginUid, NotifyInfo notifyInfo, BackInfo backInfo) {
		// Returns the JSON text of the packet. A type other than 1, 2, 3 or 6 yields "{}". Because
		// JSONException is swallowed, a failed put returns whatever keys were added before it.
		JSONObject mJsonObject = new JSONObject();
		try {
			if (mType == 1 || mType == 6) {
				// For types 1 and 6, the md5 field is MD5Util.encode of the type, the user id and
				// a fixed key joined by "-". So type 1 and user 42 hash "1-42-" followed by that
				// key.
				mJsonObject.put("md5", MD5Util.encode(mType + "-" + mLoginUid + "-" + "SAFE_KEY_PLACEHOLDER"));
				mJsonObject.put("type", mType);
				mJsonObject.put("uid", mLoginUid);
			} else if (mType == 3) {
				mJsonObject.put("stype", backInfo.mStype);
				if (backInfo.mStype == 5) {
					mJsonObject.put("lasttime", backInfo.mLastTime);
				}
				if (backInfo.mStype != 5) {
					mJsonObject.put("id", backInfo.mId);
				}
				mJsonObject.put("md5", backInfo.mMd5);
				mJsonObject.put("type", 4);
				mJsonObject.put("uid", mLoginUid);
			} else if (mType == 2) {
				// Type 2 always sends id 0 and takes every other field from notifyInfo. The target
				// avatar key is spelled "Toavatarimage" with a capital T, and the receiver must
				// match that spelling.
				mJsonObject.put("id", 0);
				mJsonObject.put("md5", notifyInfo.mMD5);
				mJsonObject.put("type", mType);
				mJsonObject.put("fromuserid", notifyInfo.mFromUserId);
				mJsonObject.put("touserid", notifyInfo.mToUserId);
				mJsonObject.put("fromusername", notifyInfo.mFromUserName);
				mJsonObject.put("tousername", notifyInfo.mToUserName);
				mJsonObject.put("fromavatarimage", notifyInfo.mFromAvatarImage);
				mJsonObject.put("Toavatarimage", notifyInfo.mToAvatarImage);
				mJsonObject.put("content", notifyInfo.mContent);
				mJsonObject.put("notifytime", notifyInfo.mNotifyTime);
			}
		} catch (JSONException e) {

		}
		return mJsonObject.toString();
	}

	/*****************************************************
	 * 导入大接口 <br>
	 * DIY使用
	 ********************************************************/
	/**
	 * 创建Jso
	 * 
	 * @param mChapterType
	 *            作品类型
	 * @param mChapterNames
	 *            作品名称
	 * @param mTemplateDictId
	 *            DIY目录
	 * @return JSONObject 类型
	 */
	public JSONObject jsonCreateSoObject(int mChapterType, String mChapterNames, int mTemplateDictId) {
		// Creates the root of a new DIY work. It starts with an empty "datas" group array, the
		// given name, hvflag set to mChapterType, the template dictionary id, worktype -1 and
		// public 1. The music, cover, time, info and address fields start blank for the setters
		// below to fill.
		JSONObject mJSONObject = new JSONObject();
		JSONArray mDataJSONArray = new JSONArray();
		try {
			mJSONObject.put("datas", mDataJSONArray);
			mJSONObject.put("groupedit", 0);
			mJSONObject.put("name", mChapterNames);
			mJSONObject.put("music", "");
			mJSONObject.put("hvflag", mChapterType);
			mJSONObject.put("time", "");
			mJSONObject.put("singername", "");
			mJSONObject.put("coverimg", "");
			mJSONObject.put("songname", "");
			mJSONObject.put("worktype", -1);
			mJSONObject.put("info", "");
			mJSONObject.put("public", 1);
			mJSONObject.put("address", "");
			mJSONObject.put("templatedictid", mTemplateDictId);
		} catch (JSONException e) {
			Log.i("JsonDataUtil.jsonCreateSoObject", e.toString());
		}
		return mJSONObject;
	}

	/**
	 * 创建场景数据
	 * 
	 * @param categoryInfos
	 *            场景数据
	 * @return JSONArray类型
	 */
	public JSONArray jsonCreateSenceArrayObject(ArrayList<CategoryInfo> categoryInfos) {
		// Converts each CategoryInfo in list order through jsonCreateSenceObject, so scene order
		// matches the list; an empty list gives an empty array.
		JSONArray mSenceJSONArray = new JSONArray();
		for (int i = 0; i < categoryInfos.size(); i++) {
			mSenceJSONArray.put(jsonCreateSenceObject(categoryInfos.get(i)));
		}
		return mSenceJSONArray;
	}

	/**
	 * 创建分组
	 * 
	 * @param mGroupType
	 *            分组类型
	 * @param categoryInfos
	 *            场景数组信息
	 * @param mChapterName
	 *            作品名称
	 * @param mJSONObject
	 *            JSON对象数据
	 * @return JSONObject类型
	 */
	public JSONObject jsonCreateGroupObject(int mGroupType, ArrayList<CategoryInfo> categoryInfos, String mChapterName,
			JSONObject mJSONObject) {
		// Builds a group with the given gtype, selected 0, an empty record and the scenes made
		// from categoryInfos. It appends that group to the "datas" array inside mJSONObject, and
		// mJSONObject itself is what gets returned.
		JSONObject mJsonObject = new JSONObject();
		JSONArray mDataJSONArray = new JSONArray();
		JSONArray mSenceJsonArray = jsonCreateSenceArrayObject(categoryInfos);
		try {
			mJsonObject.put("gtype", mGroupType);
			mJsonObject.put("selected", 0);
			mJsonObject.put("record", "");
			mJsonObject.put("udatas", mSenceJsonArray);
			// The fresh array is replaced by the document's existing "datas" array, so the put
			// below edits mJSONObject in place. mJSONObject must therefore already hold a datas
			// array, such as the one jsonCreateSoObject creates.
			mDataJSONArray = (JSONArray) mJSONObject.get("datas");
			mDataJSONArray.put(mJsonObject);
		} catch (JSONException e) {
			Log.i("JsonDataUtil.jsonCreateGroupObject", e.toString());
		}
		return mJSONObject;
	}

	/**
	 * 创建一个场景数据
	 * 
	 * @param categoryInfo
	 *            分类数据
	 * @return JSON对象数据
	 */
	public JSONObject jsonCreateSenceObject(CategoryInfo categoryInfo) {
		JSONObject mSenceObject = new JSONObject();
		try {
			JSONArray mImageJSONArray = new JSONArray();
			JSONArray mTextJsonArray = new JSONArray();
			mSenceObject.put("title", categoryInfo.mTitle);
			mSenceObject.put("ac", categoryInfo.mFilename);
			mSenceObject.put("acprefix", categoryInfo.mFileprefix);
			mSenceObject.put("bgprefix", categoryInfo.mBgimgprefix);
			mSenceObject.put("bg", categoryInfo.mBgimgname);
			// dfbg and dfbgprefix start as copies of bg and bgprefix. Later background changes
			// update only bg, bgprefix and bgtype, so these two keep the template's default.
			mSenceObject.put("dfbg", categoryInfo.mBgimgname);
			mSenceObject.put("dfbgprefix", categoryInfo.mBgimgprefix);
			mSenceObject.put("bgtype", categoryInfo.mBgType);
			mSenceObject.put("type", categoryInfo.mCategoryType);
			mSenceObject.put("combitype", categoryInfo.mCombinationType);
			int i = 0;
			// Each image string is wrapped as {"img": value} and each text as {"word": value}. A
			// null or empty list still writes its key, with an empty array.
			if ((categoryInfo.mImageInfos != null) && (categoryInfo.mImageInfos.size() > 0)) {
				for (i = 0; i < categoryInfo.mImageInfos.size(); i++) {
					JSONObject mImageObject = new JSONObject();
					mImageObject.put("img", categoryInfo.mImageInfos.get(i));
					mImageJSONArray.put(mImageObject);
				}
			}
			if ((categoryInfo.mTextList != null) && (categoryInfo.mTextList.size() > 0)) {
				for (i = 0; i < categoryInfo.mTextList.size(); i++) {
					JSONObject mTextJSONObject = new JSONObject();
					mTextJSONObject.put("word", categoryInfo.mTextList.get(i));
					mTextJsonArray.put(mTextJSONObject);
				}
			}
			// A null or blank combination text is written as "", so a later getString("combitext")
			// on scenes built here does not throw.
			if ((categoryInfo.mCombinationText != null) && categoryInfo.mCombinationText.trim().length() > 0) {
				mSenceObject.put("combitext", categoryInfo.mCombinationText);
			} else {
				mSenceObject.put("combitext", "");
			}
			mSenceObject.put("imgdatas", mImageJSONArray);
			mSenceObject.put("textdatas", mTextJsonArray);
		} catch (JSONException e) {
			Log.i("JsonDataUtil.jsonCreateSenceObject", e.toString());
		}
		return mSenceObject;
	}

	/**
	 * 删除一个分组
	 * 
	 * @param mGroupIndex
	 *            分组下标
	 * @param mJSONObject
	 *            JSONObject 类型
	 * @return
	 */
	public boolean jsonDeleteGroup(int mGroupIndex, JSONObject mJSONObject) {
		// Copies every group except the one at mGroupIndex into a new array and stores the
		// document into DiyInfo. An index outside the array keeps all groups. An empty datas array
		// returns true without storing anything.
		JSONArray mGroupArrayLater = new JSONArray();
		try {
			JSONArray mGroupArrayBefore = mJSONObject.getJSONArray("datas");
			if ((mGroupArrayBefore == null) || (mGroupArrayBefore.length() < 1)) {
				return true;
			}
			for (int i = 0; i < mGroupArrayBefore.length(); i++) {
				if (i != mGroupIndex) {
					mGroupArrayLater.put(mGroupArrayBefore.get(i));
				}
			}
			mJSONObject.put("datas", mGroupArrayLater);
			DiyInfo.setmChapterJson(mJSONObject);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 添加新场景
	 * 
	 * @param context
	 *            Context类型
	 * @param mNewSenceJson
	 *            JSONObject类型
	 * @return 总是返回true
	 */
	public boolean jsonAddSence(Context context, JSONObject mNewSenceJson) {
		// Appends the scene to the current group's udatas and points the scene index at it: with 3
		// scenes before, the new one sits at index 3. Errors are only logged, and the method
		// returns true either way.
		try {
			JSONObject mGroupObject = (JSONObject) ((JSONArray) DiyInfo.getmChapterJson().get("datas"))
					.get(DiyInfo.getmGroupIndex(context));
			((JSONArray) mGroupObject.get("udatas")).put(mNewSenceJson);
			DiyInfo.setmSceneIndex(jsonGetSenceArray(DiyInfo.getmGroupIndex(context)).length() - 1);
		} catch (JSONException e) {
			Log.i("JsonDataUtil.jsonAddSenceArray", e.toString());
		}
		return true;
	}

	/**
	 * 新增场景数据（向导）
	 * 
	 * @param context
	 * @param mNewGruopArrayJson
	 * @return
	 */
	public boolean jsonAddSenceArray(Context context, JSONArray mNewGruopArrayJson) {
		// Works on the current group from DiyInfo, and appends the elements of mNewGruopArrayJson
		// to that group's scenes in their given order.
		int mGroupIndex = DiyInfo.getmGroupIndex(context);
		try {
			JSONObject mJSONObject = (JSONObject) ((JSONArray) DiyInfo.getmChapterJson().get("datas"))
					.get(mGroupIndex);
			int mOldSenceArrayLength = jsonGetSenceArray(mGroupIndex).length();
			// The new scene index is the old length, computed before appending, which is the
			// index of the first new scene. For example, old length 4 and 2 added gives index 4.
			DiyInfo.setmSceneIndex(mOldSenceArrayLength);
			for (int i = 0; i < mNewGruopArrayJson.length(); i++) {
				((JSONArray) mJSONObject.get("udatas")).put(mNewGruopArrayJson.get(i));
			}
			// The group is written back into the same slot of datas. It is the same object whose
			// udatas was just extended.
			DiyInfo.getmChapterJson().getJSONArray("datas").put(mGroupIndex, mJSONObject);
			return true;
		} catch (JSONException e) {
			Log.i("JsonDataUtil.jsonAddSenceArray", e.toString());
		}
		return true;
	}

	/**
	 * 保存场景
	 * 
	 * @param context
	 *            Context 类型
	 * @param mNewSenceJson
	 *            JSONObject类型
	 */
	public void jsonUpdateSence(Context context, JSONObject mNewSenceJson) {
		// Replaces the scene at the stored scene index in the current group. JSONArray.put with an
		// index past the end pads with nulls, so an index beyond the scene count leaves null gaps.
		try {
			JSONArray mSenceArray = DiyInfo.getmChapterJson().getJSONArray("datas")
					.getJSONObject(DiyInfo.getmGroupIndex(context)).getJSONArray("udatas");
			mSenceArray.put(DiyInfo.getmSceneIndex(), mNewSenceJson);
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
		}
	}

	/**
	 * 获取场景 JSON数据
	 * 
	 * @param context
	 *            Context 类型
	 * @return JSONObject类型
	 */
	public JSONObject jsonGetSenceJson(Context context) {
		// Returns the scene object held inside the document, so edits to it change DiyInfo's
		// chapter JSON. Returns null after a toast if any step of the path is missing.
		JSONObject mJsonObject = null;
		try {
			mJsonObject = DiyInfo.getmChapterJson().getJSONArray("datas")
					.getJSONObject(DiyInfo.getmGroupIndex(context)).getJSONArray("udatas")
					.getJSONObject(DiyInfo.getmSceneIndex());
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
		}
		return mJsonObject;
	}

	/**
	 * 获取场景所有的图片
	 * 
	 * @param context
	 *            Context类型
	 * @param arrayList
	 *            图片数组
	 * @return arrayList 的长度
	 */
	public int jsonGetAllPhoto(Context context, ArrayList<String> arrayList) {
		// The list is cleared first, so the result reflects only the current scene. Returns the
		// number of image names, or -1 after a toast, with any names read before the failure left
		// in the list.
		if ((arrayList != null) && (arrayList.size() > 0)) {
			arrayList.clear();
		}
		try {
			// 先获取场景数据
			JSONArray jsonImageArray = DiyInfo.getmChapterJson().getJSONArray("datas")
					.getJSONObject(DiyInfo.getmGroupIndex(context)).getJSONArray("udatas")
					.getJSONObject(DiyInfo.getmSceneIndex()).getJSONArray("imgdatas");
			for (int i = 0; i < jsonImageArray.length(); i++) {
				arrayList.add(jsonImageArray.getJSONObject(i).getString("img"));
			}
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			return -1;
		}
		return arrayList.size();
	}

	/**
	 * 获取场景所有的文本
	 * 
	 * @param context
	 *            Context类型
	 * @param arrayList
	 *            文本数组
	 * @return arrayList 的长度
	 */
	public int jsonGetAllText(Context context, ArrayList<String> arrayList) {
		// Same steps as jsonGetAllPhoto, but collects the "word" values of textdatas.
		if ((arrayList != null) && (arrayList.size() > 0)) {
			arrayList.clear();
		}
		try {
			// 先获取场景数据
			JSONArray arrayText = DiyInfo.getmChapterJson().getJSONArray("datas")
					.getJSONObject(DiyInfo.getmGroupIndex(context)).getJSONArray("udatas")
					.getJSONObject(DiyInfo.getmSceneIndex()).getJSONArray("textdatas");
			for (int i = 0; i < arrayText.length(); i++) {
				arrayList.add(arrayText.getJSONObject(i).getString("word"));
			}
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			return -1;
		}
		return arrayList.size();
	}

	/**
	 * 更新图片数据
	 * 
	 * @param context
	 *            Context类型
	 * @param mImageIndex
	 *            图片数据下标
	 * @param mImageByte
	 *            图片MD5
	 * @return
	 */
	public boolean jsonUpDatePhoto(Context context, int mImageIndex, String mImageByte) {
		// Overwrites the img value of the existing entry at mImageIndex in the current scene. An
		// index outside imgdatas fails with a toast and returns false; it never appends.
		try {
			// 先获取场景数据
			DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(DiyInfo.getmGroupIndex(context))
					.getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex())
					.getJSONArray("imgdatas").getJSONObject(mImageIndex)
					.put("img", mImageByte);
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			return false;
		}
		return true;
	}

	/**
	 * 删除一张图片
	 * 
	 * @param context
	 *            Context类型
	 * @param mImageIndex
	 *            图片下标
	 * @param from
	 *            是否是删除文本 2文本 1图片
	 */
	public boolean jsonDeletePhoto(Context context, int mImageIndex, int from) {
		// Rebuilds imgdatas without the entry at mImageIndex. When from is 2, the same index is
		// also removed from textdatas, so image i keeps text i.
		int groupIndex = DiyInfo.getmGroupIndex(context);
		try {
			// 先获取图片数组
			JSONObject sence = DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(groupIndex)
					.getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex());
			JSONArray image = sence.getJSONArray("imgdatas");
			JSONArray imageAB = new JSONArray();
			for (int i = 0; i < image.length(); i++) {
				if (i != mImageIndex) {
					imageAB.put(image.get(i));
				}
			}
			// The scene is fetched again by path and is the same object as sence, so sence still
			// sees the live textdatas below.
			DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(groupIndex)
					.getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex())
					.put("imgdatas", imageAB);

			if (from == 2) {
				JSONArray Text = sence.getJSONArray("textdatas");
				JSONArray TextAB = new JSONArray();

				// The texts are first padded with empty words up to the old image count so that
				// indexes line up. Example: 4 images and 2 texts, deleting index 1, pads the texts
				// to 4 and then keeps 3, matching the 3 images left.
				int dValue = image.length() - Text.length();
				if (dValue > 0) {
					for (int i = 0; i < dValue; i++) {
						JSONObject mTextJSONObject = new JSONObject();
						mTextJSONObject.put("word", "");
						Text.put(mTextJSONObject);
					}
				}

				for (int i = 0; i < Text.length(); i++) {
					if (i != mImageIndex) {
						TextAB.put(Text.get(i));
					}
				}
				DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(groupIndex)
						.getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex())
						.put("textdatas", TextAB);
				return true;
			}

		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			return false;
		}

		return true;
	}

	/**
	 * 图片排序
	 * 
	 * @param context
	 *            Context类型
	 * @param fromPosition
	 *            从位置
	 * @param toPositon
	 *            到位置
	 * @param from
	 *            是否同时排序文本 2文本 1图片
	 * @return 是否排序成功
	 */
	public boolean jsonSortPhoto(Context context, int fromPosition, int toPositon, int from) {
		// Moves the image at fromPosition to toPositon and shifts the entries in between by one.
		// When from is 2, the same move is applied to textdatas so each text follows its image.
		int groupIndex = DiyInfo.getmGroupIndex(context);
		try {
			JSONArray jsonImageArrayAfter = new JSONArray();
			JSONObject fromJSONObject = null;
			// 先获取图片数组
			JSONArray jsonImageArray = DiyInfo.getmChapterJson().getJSONArray("datas")
					.getJSONObject(groupIndex).getJSONArray("udatas")
					.getJSONObject(DiyInfo.getmSceneIndex()).getJSONArray("imgdatas");
			// Picks out the entry being moved before the new order is built, since the loops below
			// read the old array by shifted indexes.
			for (int i = 0; i < jsonImageArray.length(); i++) {
				if (i == fromPosition) {
					fromJSONObject = jsonImageArray.getJSONObject(i);
				}
			}
			// Moving backwards, for example [A,B,C,D] from 3 to 1: index 1 takes D, and indexes 2
			// and 3 take the element one before them, giving [A,D,B,C]. Indexes outside the range
			// keep their element.
			if (fromPosition > toPositon) {
				for (int i = 0; i < jsonImageArray.length(); i++) {
					if ((i >= toPositon) && (i <= fromPosition)) {
						if (i == toPositon) {
							jsonImageArrayAfter.put(fromJSONObject);
						} else if ((i > toPositon) && (i <= fromPosition)) {
							jsonImageArrayAfter.put(jsonImageArray.get(i - 1));
						}
					} else {
						jsonImageArrayAfter.put(jsonImageArray.get(i));
					}
				}
			} else {
				// Moving forwards, for example [A,B,C,D] from 1 to 3: indexes 1 and 2 take the
				// element one after them and index 3 takes B, giving [A,C,D,B]. Equal positions
				// land here and leave the order unchanged.
				for (int i = 0; i < jsonImageArray.length(); i++) {
					if ((i >= fromPosition) && (i <= toPositon)) {
						if ((i >= fromPosition) && (i < toPositon)) {
							jsonImageArrayAfter.put(jsonImageArray.get(i + 1));
						} else if (i == toPositon) {
							jsonImageArrayAfter.put(fromJSONObject);
						}
					} else {
						jsonImageArrayAfter.put(jsonImageArray.get(i));
					}
				}
			}
			DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(groupIndex)
					.getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex())
					.put("imgdatas", jsonImageArrayAfter);

			if (from == 2) {
				JSONArray jsonTextAfterArray = new JSONArray();

				JSONArray arrayText = DiyInfo.getmChapterJson().getJSONArray("datas")
						.getJSONObject(groupIndex).getJSONArray("udatas")
						.getJSONObject(DiyInfo.getmSceneIndex()).getJSONArray("textdatas");

				// Texts are padded with empty words up to the image count first, so every position
				// used by the image move also exists in the text array.
				int dValue = jsonImageArray.length() - arrayText.length();
				if (dValue > 0) {
					for (int i = 0; i < dValue; i++) {
						JSONObject mTextJSONObject = new JSONObject();
						mTextJSONObject.put("word", "");
						arrayText.put(mTextJSONObject);
					}
				}

				JSONObject fromTextJSONObject = arrayText.getJSONObject(fromPosition);
				if (fromPosition > toPositon) {
					for (int i = 0; i < arrayText.length(); i++) {
						if ((i >= toPositon) && (i <= fromPosition)) {
							if (i == toPositon) {
								jsonTextAfterArray.put(fromTextJSONObject);
							} else if ((i > toPositon) && (i <= fromPosition)) {
								jsonTextAfterArray.put(arrayText.get(i - 1));
							}
						} else {
							jsonTextAfterArray.put(arrayText.get(i));
						}
					}
				} else {
					for (int i = 0; i < arrayText.length(); i++) {
						if ((i >= fromPosition) && (i <= toPositon)) {
							if ((i >= fromPosition) && (i < toPositon)) {
								jsonTextAfterArray.put(arrayText.get(i + 1));
							} else if (i == toPositon) {
								jsonTextAfterArray.put(fromTextJSONObject);
							}
						} else {
							jsonTextAfterArray.put(arrayText.get(i));
						}
					}
				}
				DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(groupIndex)
						.getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex())
						.put("textdatas", jsonTextAfterArray);
			}
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			return false;
		}
		return true;
	}

	/**
	 * 给场景添加一张新图片
	 * 
	 * @param context
	 *            Context类型
	 * @param fileName
	 *            文件名称
	 * @return 是否添加成功
	 */
	public boolean jsonAddPhoto(Context context, String fileName) {
		// Appends a new {"img": fileName} entry after the current scene's existing images.
		// textdatas is not extended here; jsonDeletePhoto, jsonSortPhoto and
		// jsonRecoverCategoryInfo pad it when they need it.
		JSONObject mImageJson = new JSONObject();
		try {
			mImageJson.put("img", fileName);
			DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(DiyInfo.getmGroupIndex(context))
					.getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex())
					.getJSONArray("imgdatas").put(mImageJson);
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			return false;
		}
		return true;
	}

	/**
	 * 更新文本
	 * 
	 * @param context
	 *            Context类型
	 * @param textlList
	 *            文本数组
	 * @return 是否更新成功
	 */
	public boolean jsonUpdateText(Context context, ArrayList<String> textlList) {
		// Replaces the scene's textdatas with a new array built from the list in order, so an
		// empty list clears every text.
		try {
			// 先获取场景数据
			JSONObject jsonObject = DiyInfo.getmChapterJson().getJSONArray("datas")
					.getJSONObject(DiyInfo.getmGroupIndex(context)).getJSONArray("udatas")
					.getJSONObject(DiyInfo.getmSceneIndex());
			JSONArray jsonTextArray = new JSONArray();
			for (int i = 0; i < textlList.size(); i++) {
				JSONObject textObject = new JSONObject();
				textObject.put("word", textlList.get(i));
				jsonTextArray.put(textObject);
			}
			jsonObject.put("textdatas", jsonTextArray);
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			return false;
		}
		return true;
	}

	/**
	 * 修改背景
	 * 
	 * @param context
	 *            Context类型
	 * @param mBg_bgType
	 *            背景Type
	 * @param mBg_bgImgPrefix
	 *            背景前缀
	 * @param mBg_bgNames
	 *            背景名称
	 */
	public boolean jsonChangesSenceBG(Context context, int mBg_bgType, String mBg_bgImgPrefix, String mBg_bgNames) {
		// Changes only bgtype, bgprefix and bg on the current scene, keeping dfbg and dfbgprefix
		// as the default to go back to. Returns true even when the scene path fails.
		JSONObject mJsonObject = DiyInfo.getmChapterJson();
		try {
			JSONObject mSenceJsonObject = mJsonObject.getJSONArray("datas")
					.getJSONObject(DiyInfo.getmGroupIndex(context)).getJSONArray("udatas")
					.getJSONObject(DiyInfo.getmSceneIndex());
			mSenceJsonObject.put("bgtype", mBg_bgType);
			mSenceJsonObject.put("bgprefix", mBg_bgImgPrefix);
			mSenceJsonObject.put("bg", mBg_bgNames);
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
		}
		return true;
	}

	/**
	 * 删除一个场景
	 * 
	 * @param context
	 *            Context类型
	 * @param mSceneIndex
	 *            场景下标
	 * @param mJSONObejct
	 *            JSONObject类型
	 * @return
	 */
	public boolean jsonDeleteScene(Context context, int mSceneIndex, JSONObject mJSONObejct) {
		// Removes the scene at mSceneIndex from the current group of the passed document, rebuilds
		// datas with that group in its old slot, and stores the document in DiyInfo. The stored
		// scene index is not changed here.
		JSONArray mSenceArrayLater = new JSONArray();
		JSONArray mDataArrayLater = new JSONArray();
		try {
			JSONArray mSenceArrayBefore = mJSONObejct.getJSONArray("datas");
			// An empty datas array, or an empty udatas array just below, returns true without
			// touching the document or DiyInfo.
			if ((mSenceArrayBefore == null) || (mSenceArrayBefore.length() < 1)) {
				return true;
			}
			// 讲原有的DATAS取出
			JSONObject jsonGroupObject = (JSONObject) mSenceArrayBefore.get(DiyInfo.getmGroupIndex(context));
			JSONArray mArrayBefore = jsonGroupObject.getJSONArray("udatas");
			if ((mArrayBefore == null) || (mArrayBefore.length() < 1)) {
				return true;
			}
			// 将原有的DATAS --> UDATAS 减去一个场景
			for (int i = 0; i < mArrayBefore.length(); i++) {
				if (i != mSceneIndex) {
					mSenceArrayLater.put(mArrayBefore.get(i));
				}
			}
			// 将新的UDATAS 放入原有的 JSONObject中
			jsonGroupObject.put("udatas", mSenceArrayLater);
			// 讲新的JSONObject放入原有的JSONObject中
			for (int i = 0; i < mSenceArrayBefore.length(); i++) {
				// The edited group takes its old slot, so group order is kept; every other group
				// is copied unchanged.
				if (i == DiyInfo.getmGroupIndex(context)) {
					mDataArrayLater.put(jsonGroupObject);
				} else {
					mDataArrayLater.put(mSenceArrayBefore.get(i));
				}
			}
			// 讲新的JSONObject放入原有的JSONObject中
			mJSONObejct.put("datas", mDataArrayLater);
			DiyInfo.setmChapterJson(mJSONObejct);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 根据场景ID和分组ID来重新获得更新类数据
	 * 
	 * @param context
	 *            Context类型
	 * @return CategoryInfo
	 */
	public CategoryInfo jsonRecoverCategoryInfo(Context context) {
		// Rebuilds a CategoryInfo from the current scene, reversing jsonCreateSenceObject.
		// bgprefix, bg, dfbg, dfbgprefix, ac, bgtype and type are required. On a failure it toasts
		// and returns the info filled so far.
		CategoryInfo mCategoryInfo = new CategoryInfo();
		try {
			JSONObject mJSONObject = DiyInfo.getmChapterJson().getJSONArray("datas")
					.getJSONObject(DiyInfo.getmGroupIndex(context)).getJSONArray("udatas")
					.getJSONObject(DiyInfo.getmSceneIndex());
			mCategoryInfo.mBgimgprefix = mJSONObject.getString("bgprefix");
			mCategoryInfo.mBgimgname = mJSONObject.getString("bg");
			mCategoryInfo.mBgNameDefault = mJSONObject.getString("dfbg");
			mCategoryInfo.mBgPreFixDefault = mJSONObject.getString("dfbgprefix");
			mCategoryInfo.mFilename = mJSONObject.getString("ac");
			mCategoryInfo.mBgType = mJSONObject.getInt("bgtype");
			mCategoryInfo.mCategoryType = mJSONObject.getInt("type");
			JSONArray mImageJSONArray = new JSONArray();
			JSONArray mTextJSONArray = new JSONArray();
			// mCanEdit starts true. It turns false only for a type 2 scene that has images but no
			// combitype key.
			mCategoryInfo.mCanEdit = true;
			try {
				mCategoryInfo.mFileprefix = mJSONObject.getString("acprefix");
			} catch (Exception e) {
				// A scene without acprefix gets a fixed default prefix instead of failing.
				mCategoryInfo.mFileprefix = "http://img.app.example/jmcomicv2/moban/newmodel/";
			}
			try {
				mCategoryInfo.mCombinationText = mJSONObject.getString("combitext");
			} catch (Exception e) {
				mCategoryInfo.mCombinationText = "";
			}
			try {
				mCategoryInfo.mTitle = mJSONObject.getString("title");
			} catch (Exception e) {
				mCategoryInfo.mTitle = "";
			}
			try {
				mImageJSONArray = mJSONObject.getJSONArray("imgdatas");
			} catch (Exception e) {
			}
			try {
				mTextJSONArray = mJSONObject.getJSONArray("textdatas");
			} catch (Exception e) {
			}
			try {
				mCategoryInfo.mCombinationType = mJSONObject.getInt("combitype");
			} catch (Exception e) {
				mCategoryInfo.mCombinationType = 0;
				if ((mCategoryInfo.mCategoryType == 2) && (mImageJSONArray.length() > 0)) {
					mCategoryInfo.mCanEdit = false;
				}
			}
			for (int i = 0; i < mImageJSONArray.length(); i++) {
				mCategoryInfo.mImageInfos.add(mImageJSONArray.getJSONObject(i).getString("img"));
			}
			for (int i = 0; i < mTextJSONArray.length(); i++) {
				mCategoryInfo.mTextList.add(mTextJSONArray.getJSONObject(i).getString("word"));
			}
			// For type 2 scenes that have both images and texts, the text list is padded with
			// empty strings up to the image count. For example, 3 images and 1 text add 2 empty
			// strings, giving one text per image.
			if ((mCategoryInfo.mCategoryType == 2) && (mImageJSONArray.length() > 0)
					&& (mTextJSONArray.length() > 0)) {
				int dValue = mImageJSONArray.length() - mTextJSONArray.length();
				if (dValue > 0) {
					for (int i = 0; i < dValue; i++) {
						mCategoryInfo.mTextList.add("");
					}
				} else {
					for (int i = 0; i < dValue; i++) {
						mCategoryInfo.mTextList.remove(i);
					}
				}
			}

			// mImgscount is the number of images read from the scene, not the size of the padded
			// text list.
			mCategoryInfo.mImgscount = mImageJSONArray.length();
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
		}
		return mCategoryInfo;
	}

	/**
	 * 获取分组JSONArray对象
	 * 
	 * @return JSONArray类型
	 */
	public JSONArray jsonGetGroupArray() {
		// Returns the document's own datas array, so appending to it changes the chapter. Returns
		// a new empty array if the key is missing.
		JSONArray mGroupArray = new JSONArray();
		try {
			mGroupArray = DiyInfo.getmChapterJson().getJSONArray("datas");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mGroupArray;
	}

	/**
	 * 获取当前分组的场景个数
	 * 
	 * @param context
	 *            Context类型
	 * @return int类型
	 */
	public int jsonGetSenceCount(Context context) {
		// Returns 0 after a toast when the current group or its udatas cannot be read, the same
		// value as for a group with no scenes.
		int mnumCount = 0;
		try {
			JSONArray sence = DiyInfo.getmChapterJson().getJSONArray("datas")
					.getJSONObject(DiyInfo.getmGroupIndex(context)).getJSONArray("udatas");
			mnumCount = sence.length();
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
		}
		return mnumCount;
	}

	/**
	 * 获取场景数组
	 * 
	 * @param position
	 *            分组下标
	 * @return JSONArray类型
	 */
	public JSONArray jsonGetSenceArray(int position) {
		// Uses the given group position, not DiyInfo's group index. Returns an empty array, and
		// only logs, when the path fails.
		JSONArray udatas = new JSONArray();
		JSONArray mArray = new JSONArray();
		try {
			udatas = DiyInfo.getmChapterJson().getJSONArray("datas");
			mArray = ((JSONObject) udatas.get(position)).getJSONArray("udatas");
		} catch (JSONException e) {
			Log.i("JsonDataUtil.jsonGetSenceArray", e.toString());
		}
		return mArray;
	}

	/**
	 * 获取当前场景的所有数据
	 * 
	 * @param context
	 *            Context类型
	 * @return JSONObject类型
	 */
	public JSONObject jsonGetSenceNow(Context context) {
		// Follows the same path as jsonGetSenceJson, but returns an empty object instead of null
		// when a step fails.
		JSONArray mDataArray = new JSONArray();
		JSONArray mSenceArray = new JSONArray();
		JSONObject mCurrentSenceJSONObject = new JSONObject();
		try {
			mDataArray = DiyInfo.getmChapterJson().getJSONArray("datas");
			JSONObject mGroupObject = (JSONObject) mDataArray.get(DiyInfo.getmGroupIndex(context));
			mSenceArray = mGroupObject.getJSONArray("udatas");
			mCurrentSenceJSONObject = mSenceArray.getJSONObject(DiyInfo.getmSceneIndex());
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
		}
		return mCurrentSenceJSONObject;
	}

	/**
	 * 获取场景的文字或者图片数据
	 * 
	 * @param context
	 *            Context类型
	 * @param mSceneObject
	 *            场景JSonObject类型
	 * @param mCategoryType
	 *            1 文字，其他 图片
	 * @return
	 */
	public ArrayList<String> jsonGetSenceImageOrText(Context context, JSONObject mSceneObject, int mCategoryType) {
		// Category type 1 returns texts; any other type returns image names. Returns null after a
		// toast when a required array or key is missing.
		ArrayList<String> mImageOrTextList = new ArrayList<String>();
		try {
			if (mCategoryType == 1) {// 文字
				int mCombinationType = 0;
				try {
					mCombinationType = mSceneObject.getInt("combitype");
				} catch (Exception e) {

				}
				// A scene without combitype counts as type 0. Type 1 means the scene's text is the
				// single combitext, so the list then holds one element instead of the per-item
				// words.
				if (mCombinationType == 1) {
					mImageOrTextList.add(mSceneObject.getString("combitext"));
				} else {
					JSONArray mTextJSONArray = mSceneObject.getJSONArray("textdatas");
					for (int i = 0; i < mTextJSONArray.length(); i++) {
						mImageOrTextList.add(mTextJSONArray.getJSONObject(i).getString("word"));
					}
				}
			} else {
				JSONArray mImageJSONArray = mSceneObject.getJSONArray("imgdatas");
				for (int i = 0; i < mImageJSONArray.length(); i++) {
					mImageOrTextList.add(mImageJSONArray.getJSONObject(i).getString("img"));
				}
			}
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			return null;
		}
		return mImageOrTextList;
	}

	/**
	 * 获取当前模板的DIY目录ID
	 * 
	 * @param context
	 *            Context类型
	 * @return int 类型
	 */
	public int jsonGetTemplatedictId(Context context) {
		// Falls back to 3 when the chapter has no templatedictid; the exception is not shown.
		int mTemplatedictId = 3;
		try {
			mTemplatedictId = DiyInfo.getmChapterJson().getInt("templatedictid");
		} catch (JSONException e) {

		}
		return mTemplatedictId;
	}

	/**
	 * 获取或者设置语音文件MD5值
	 * 
	 * @param context
	 *            Context;
	 * @param typeFlag
	 *            1=get,其他=set;
	 * @param fileNames
	 *            设置的选项值
	 * @return
	 */
	public String jsonGetOrSetVoiceMD5(Context context, int typeFlag, String fileNames) {
		// typeFlag 1 reads the current group's record into fileNames; any other value writes
		// fileNames into it. Either way the return is that record value, or null after a toast on
		// failure.
		try {
			if (typeFlag == 1) {// get
				JSONArray mGroupArray = DiyInfo.getmChapterJson().getJSONArray("datas");
				JSONObject mGroupObject = mGroupArray.getJSONObject(DiyInfo.getmGroupIndex(context));
				fileNames = mGroupObject.getString("record");
			} else {// set
				DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(DiyInfo.getmGroupIndex(context))
						.put("record", fileNames);
			}
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			fileNames = null;
		}
		return fileNames;
	}

	/**
	 * 获取人Json总的分组数
	 * 
	 * @param mSoJSONObject
	 *            // So的Json数据
	 * @return int
	 */
	public int jsonGetGroupNum(JSONObject mSoJSONObject) {
		// Returns -1 when the object has no datas array, so 0 means a work that has no groups.
		int mNum = -1;
		try {
			mNum = mSoJSONObject.getJSONArray("datas").length();
		} catch (JSONException e) {

		}
		return mNum;
	}

	/**
	 * 更新音乐数据
	 * 
	 * @param context
	 *            Context类型
	 * @param mSingerName
	 *            表演者名称
	 * @param mSongName
	 *            音乐名称
	 * @param mMusicName
	 *            音乐MD5
	 * @return true成功，false失败
	 */
	public boolean jsonUpdateMusic(Context context, String mSingerName, String mSongName, String mMusicName) {
		// Writes three root keys. songname is what jsonGetBackGroundMusicName returns, and a
		// non-blank music value is what jsonIsHadVoiceAndMusic counts.
		try {
			DiyInfo.getmChapterJson().put("singername", mSingerName);
			DiyInfo.getmChapterJson().put("songname", mSongName);
			DiyInfo.getmChapterJson().put("music", mMusicName);
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			return false;
		}
		return true;
	}

	/**
	 * 设置作品名称和作品描述
	 * 
	 * @param context
	 *            Context类型
	 * @param mCoverImg
	 *            封面图片
	 * @param mChapterName
	 *            作品名称
	 * @param mInfo
	 *            作品描述
	 * @param mSelectSpotName
	 *            景点
	 * @param mTalent
	 *            作品类型
	 * @param mPublic
	 *            是否公开
	 */
	public void jsonSetChapterNameAndInfo(Context context, String mCoverImg, String mChapterName, String mInfo,
			String mSelectSpotName, int mTalent, int mPublic) {
		// mSelectSpotName is stored under address and mTalent under worktype. Each call replaces
		// time with the current value from Util.getTimeNow.
		try {
			DiyInfo.getmChapterJson().put("coverimg", mCoverImg);
			DiyInfo.getmChapterJson().put("info", mInfo);
			DiyInfo.getmChapterJson().put("address", mSelectSpotName);
			DiyInfo.getmChapterJson().put("name", mChapterName);
			DiyInfo.getmChapterJson().put("public", mPublic);
			DiyInfo.getmChapterJson().put("worktype", mTalent);
			DiyInfo.getmChapterJson().put("time", Util.getTimeNow(context));
		} catch (Exception e) {
			Util.toastMessage(context, e.toString());
		}
	}

	/**
	 * 获取作品所有图片（含自定义背景）
	 * 
	 * @param context
	 *            Context类型
	 * @param arrayList
	 *            图片对象数组，mHttpLoadType为1时使用
	 * @param mMd5s
	 *            图片MD5数组，其他类型时使用
	 * @return 所用数组的长度
	 */
	public int jsonGetImageInfos(Context context, ArrayList<ImageInfo> arrayList, ArrayList<String> mMd5s,
			int mHttpLoadType) {
		// Walks every group and scene in order. A scene with bgtype 2 contributes its bg name
		// before its images. With mHttpLoadType 1, each name becomes an ImageInfo whose mMd5Path
		// is DiyInfo's image path plus the name; otherwise only the names go to mMd5s.
		String mImagePath = DiyInfo.getmImgPath(context);
		int mGroupSize = 0;
		JSONObject mChapterJson = DiyInfo.getmChapterJson();
		try {
			JSONArray mGroupArray = mChapterJson.getJSONArray("datas");
			for (int i = 0; i < mGroupArray.length(); i++) {
				JSONObject mGroupObject = mGroupArray.getJSONObject(i);
				JSONArray mSenceArray = mGroupObject.getJSONArray("udatas");
				for (int j = 0; j < mSenceArray.length(); j++) {
					JSONObject mSenceObject = mSenceArray.getJSONObject(j);
					JSONArray mImageArray = mSenceObject.getJSONArray("imgdatas");
					int mBgType = mSenceObject.getInt("bgtype");
					if (mBgType == 2) {
						String mMd5 = mSenceObject.getString("bg");
						if (mHttpLoadType == 1) {
							ImageInfo mImgageInfo = new ImageInfo();
							mImgageInfo.mFileName = mMd5;
							mImgageInfo.mMd5Path = mImagePath + mMd5;
							arrayList.add(mImgageInfo);
						} else {
							mMd5s.add(mMd5);
						}
					}
					for (int k = 0; k < mImageArray.length(); k++) {
						JSONObject mImageJsonOject = mImageArray.getJSONObject(k);
						String fileName = mImageJsonOject.getString("img");
						if (mHttpLoadType == 1) {
							ImageInfo mImageInfo = new ImageInfo();
							mImageInfo.mFileName = fileName;
							mImageInfo.mMd5Path = mImagePath + fileName;
							arrayList.add(mImageInfo);
						} else {
							mMd5s.add(fileName);
						}
					}
				}
			}
			// Neither list is cleared, so the count includes entries the caller already had.
			// Example: a bgtype 2 scene with 2 images and a bgtype 0 scene with 1 image add 4
			// entries.
			mGroupSize = mHttpLoadType == 1 ? arrayList.size() : mMd5s.size();
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			mGroupSize = -1;
		}
		return mGroupSize;
	}

	/**
	 * 判断作品中时候有语音或者音乐
	 * 
	 * @param context
	 *            Context 类型
	 * @return
	 */
	public int jsonIsHadVoiceAndMusic(Context context) {
		// Counts groups whose record is not blank, plus one if the root music is not blank. So 3
		// groups with 2 recordings, plus a music name, give 3. Returns -1 after a toast when a key
		// is missing.
		JSONObject mChapterJson = DiyInfo.getmChapterJson();
		try {
			int mCount = 0;
			JSONArray mGroupArray = mChapterJson.getJSONArray("datas");
			for (int i = 0; i < mGroupArray.length(); i++) {
				JSONObject mGroupObject = mGroupArray.getJSONObject(i);
				String mVoiceName = mGroupObject.getString("record");
				if ((mVoiceName == null) || mVoiceName.trim().equals("")) {

				} else {
					mCount++;
				}
			}
			String mMusicName = mChapterJson.getString("music");
			if ((mMusicName == null) || mMusicName.trim().equals("")) {

			} else {
				mCount++;
			}
			return mCount;
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
		}
		return -1;
	}

	/**
	 * 获取所有的语音
	 * 
	 * @param context
	 * @param mVoiceList
	 * @return
	 */
	public int jsonGetAllVoices(Context context, ArrayList<VoiceInfo> mVoiceList) {
		// Adds one VoiceInfo per group with a non-blank record, in group order, with its path
		// under DiyInfo's voice directory. Returns the whole list size including any earlier
		// entries, or -1 after a toast.
		String mVoicePath = DiyInfo.getmVoicePath(context);
		JSONObject mChapterJson = DiyInfo.getmChapterJson();
		try {
			JSONArray mDatasArray = mChapterJson.getJSONArray("datas");
			for (int i = 0; i < mDatasArray.length(); i++) {
				JSONObject mDatasObject = mDatasArray.getJSONObject(i);
				String mGroup_record = mDatasObject.getString("record");
				if ((mGroup_record == null) || mGroup_record.trim().equals("")) {

				} else {
					VoiceInfo mVoice = new VoiceInfo();
					mVoice.mFileName = mGroup_record;
					mVoice.mMd5Path = mVoicePath + mGroup_record;
					mVoiceList.add(mVoice);
				}
			}
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			return -1;
		}
		return mVoiceList.size();
	}

	/**
	 * 更新分组类型
	 * 
	 * @param context
	 *            Context类型
	 * @param mGroupList
	 *            分组数据
	 * @return 是否添加成功
	 */
	public boolean jsonUpdateGroups(Context context, JSONArray mGroupList) {
		// Replaces the chapter's groups with the passed array, which then becomes part of the
		// document. Returns true even when the put fails.
		try {
			DiyInfo.getmChapterJson().put("datas", mGroupList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 获取分类信息
	 * 
	 * @param context
	 *            Context 类型
	 * @param queryArray
	 *            JSONArray类型
	 * @param TemplateList
	 *            返回的列表信息
	 * @return
	 */
	public int jsonTemplateCategory(Context context, JSONArray queryArray,
			ArrayList<HashMap<String, String>> TemplateList) {
		// Each map holds templatedictid as a string, plus name. An empty array returns 0. A bad
		// element returns -1 after a toast, with earlier maps kept.
		int mReturnStatus = -1;
		for (int i = 0; i < queryArray.length(); i++) {
			try {
				JSONObject dataObject = queryArray.getJSONObject(i);
				HashMap<String, String> mMap = new HashMap<String, String>();
				mMap.put("templatedictid", dataObject.getInt("templatedictid") + "");
				mMap.put("name", dataObject.getString("name"));
				TemplateList.add(mMap);
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				return mReturnStatus;
			}
		}
		mReturnStatus = queryArray.length();
		return mReturnStatus;
	}

	/***********************************
	 * 以图写话
	 *****************************************/
	/**
	 * RandomTemplate模板 + 图片 向导
	 * 
	 * @param context
	 * @param mImageEditJSONArray
	 * @param mImageEditInfo
	 * @return
	 */
	public boolean jsonImageEditRandomTemplate(Context context, JSONArray mImageEditJSONArray,
			CategoryInfo mImageEditInfo) {
		// Copies the first template of the array into mImageEditInfo and into the current scene.
		// bgtype is reset to 0, and bg and dfbg both become the template's background; acprefix is
		// not written. Returns true even on failure.
		try {
			JSONObject mImageEditObject = mImageEditJSONArray.getJSONObject(0);
			mImageEditInfo.mBgimgname = mImageEditObject.getString("bgimgname");
			mImageEditInfo.mBgimgprefix = mImageEditObject.getString("bgimgprefix");
			mImageEditInfo.mFilename = mImageEditObject.getString("filename");
			mImageEditInfo.mTitle = mImageEditObject.getString("title");
			mImageEditInfo.mBgType = 0;

			JSONObject mJSONObject = DiyInfo.getmChapterJson().getJSONArray("datas")
					.getJSONObject(DiyInfo.getmGroupIndex(context)).getJSONArray("udatas")
					.getJSONObject(DiyInfo.getmSceneIndex());
			mJSONObject.put("title", mImageEditInfo.mTitle);
			mJSONObject.put("ac", mImageEditInfo.mFilename);
			mJSONObject.put("bg", mImageEditInfo.mBgimgname);
			mJSONObject.put("dfbg", mImageEditInfo.mBgimgname);
			mJSONObject.put("dfbgprefix", mImageEditInfo.mBgimgprefix);
			mJSONObject.put("bgprefix", mImageEditInfo.mBgimgprefix);
			mJSONObject.put("bgtype", 0);
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
		}
		return true;
	}

	/**
	 * 以图写话随机替换模板信息
	 * 
	 * @param context
	 * @param mImageJSONArray
	 * @param mImageMD5List
	 * @param mImageTextList
	 * @param mCategoryInfo
	 * @return
	 */
	public boolean jsonTextEditRandomTemplate(Context context, JSONArray mImageJSONArray,
			ArrayList<String> mImageMD5List, ArrayList<String> mImageTextList, CategoryInfo mCategoryInfo) {
		// Fills mCategoryInfo from the first template as a type 2 category and rebuilds its image
		// and text lists from the caller's lists. The scene document is not touched here;
		// jsonReplaceTextTemplate does that.
		try {
			JSONObject mImageEditObject = mImageJSONArray.getJSONObject(0);
			mCategoryInfo.mCategoryType = 2;
			mCategoryInfo.mTitle = mImageEditObject.getString("title");
			mCategoryInfo.mBgimgname = mImageEditObject.getString("bgimgname");
			mCategoryInfo.mBgimgprefix = mImageEditObject.getString("bgimgprefix");
			mCategoryInfo.mBgNameDefault = mImageEditObject.getString("bgimgname");
			mCategoryInfo.mBgPreFixDefault = mImageEditObject.getString("bgimgprefix");
			mCategoryInfo.mFilename = mImageEditObject.getString("filename");
			mCategoryInfo.mBgType = 0;
			mCategoryInfo.mImgscount = mImageMD5List.size();
			Util.clearArrayList(mCategoryInfo.mImageInfos);
			Util.clearArrayList(mCategoryInfo.mTextList);
			// Both lists are sized by the image list, so mImageTextList must have at least as many
			// entries. A null text becomes "".
			for (int i = 0; i < mCategoryInfo.mImgscount; i++) {
				mCategoryInfo.mImageInfos.add(mImageMD5List.get(i));
			}
			for (int i = 0; i < mCategoryInfo.mImgscount; i++) {
				mCategoryInfo.mTextList.add((mImageTextList.get(i) == null) ? "" : mImageTextList.get(i));
			}
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
		}
		return true;
	}

	/**
	 * RandomTemplate模板 + 图片
	 * 
	 * @param context
	 * @param mCategoryInfo
	 */
	public void jsonReplaceTextTemplate(Context context, CategoryInfo mCategoryInfo) {
		// Writes the template fields of mCategoryInfo into the current scene. bg and dfbg are both
		// set to its background, and bgtype is reset to 0.
		try {
			JSONObject mJSONObject = DiyInfo.getmChapterJson().getJSONArray("datas")
					.getJSONObject(DiyInfo.getmGroupIndex(context)).getJSONArray("udatas")
					.getJSONObject(DiyInfo.getmSceneIndex());
			mJSONObject.put("ac", mCategoryInfo.mFilename);
			mJSONObject.put("title", mCategoryInfo.mTitle);
			mJSONObject.put("bg", mCategoryInfo.mBgimgname);
			mJSONObject.put("dfbg", mCategoryInfo.mBgimgname);
			mJSONObject.put("dfbgprefix", mCategoryInfo.mBgimgprefix);
			mJSONObject.put("bgprefix", mCategoryInfo.mBgimgprefix);
			mJSONObject.put("bgtype", 0);
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
		}
	}

	/**
	 * 以图写话 模板列表 -- Tag模板
	 * 
	 * @param context
	 * @param mJSONArray
	 * @param mList
	 * @return
	 */
	public int jsonGetAllTextCategory(Context context, JSONArray mJSONArray, ArrayList<Map<String, Object>> mList) {
		// Clears mList, then adds name and templatedictid (as an Integer here) for each element.
		// Returns the list size, or -1 after a toast with earlier maps kept.
		String mName = null;
		if ((mList != null) && (mList.size() > 0)) {
			mList.clear();
		}
		Map<String, Object> mMap = null;
		try {
			for (int i = 0; i < mJSONArray.length(); i++) {
				mMap = new HashMap<String, Object>();
				mName = ((JSONObject) mJSONArray.get(i)).getString("name");
				mMap.put("name", mName);
				mMap.put("templatedictid", ((JSONObject) mJSONArray.get(i)).getInt("templatedictid"));
				mList.add(mMap);
			}
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			return -1;
		}
		return mList.size();
	}

	/**
	 * RandomTemplate模板 + 图片
	 * 
	 * @param context
	 * @param queryArray
	 * @param categoryList
	 * @return
	 */
	public int jsonCategoryDatas(Context context, JSONArray queryArray, ArrayList<CategoryInfo> categoryList) {
		// Parses templates as category type 2, with mFilePathSo made by joining fileprefix and
		// filename directly. Returns the element count, or -1 at the first bad element.
		int mReturnStatus = -1;
		for (int i = 0; i < queryArray.length(); i++) {
			try {
				JSONObject dataObject = queryArray.getJSONObject(i);
				CategoryInfo categoryInfo = new CategoryInfo();
				categoryInfo.mCategoryType = 2;
				categoryInfo.mAddtime = dataObject.getString("addtime");
				categoryInfo.mBgimgname = dataObject.getString("bgimgname");
				categoryInfo.mTitle = dataObject.getString("title");
				categoryInfo.mBgimgprefix = dataObject.getString("bgimgprefix");
				categoryInfo.mCoverimgname = dataObject.getString("coverimgname");
				categoryInfo.mCoverimgprefix = dataObject.getString("coverimgprefix");
				categoryInfo.mFilename = dataObject.getString("filename");
				categoryInfo.mFileprefix = dataObject.getString("fileprefix");
				categoryInfo.mHvFlag = dataObject.getLong("hvflag");
				categoryInfo.mImgscount = dataObject.getInt("imgscount");
				categoryInfo.mTemplateid = dataObject.getInt("templateid");
				categoryInfo.mIsChoose = 0;
				categoryInfo.mFilePathSo = categoryInfo.mFileprefix + categoryInfo.mFilename;
				categoryList.add(categoryInfo);
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				return mReturnStatus;
			}
		}
		mReturnStatus = queryArray.length();
		return mReturnStatus;
	}

	/**
	 * 随机获取一个场景
	 * 
	 * @param context
	 * @param mJSONArray
	 * @param mCategoryInfo
	 */
	public void jsonRandomGetSence(Context context, JSONArray mJSONArray, CategoryInfo mCategoryInfo) {
		// Copies the first element into mCategoryInfo, with the default background fields set
		// equal to the current ones. A failure toasts and keeps the fields read so far.
		try {
			JSONObject dataObject = mJSONArray.getJSONObject(0);
			mCategoryInfo.mTitle = dataObject.getString("title");
			mCategoryInfo.mBgimgname = dataObject.getString("bgimgname");
			mCategoryInfo.mBgimgprefix = dataObject.getString("bgimgprefix");
			mCategoryInfo.mBgNameDefault = dataObject.getString("bgimgname");
			mCategoryInfo.mBgPreFixDefault = dataObject.getString("bgimgprefix");
			mCategoryInfo.mFilename = dataObject.getString("filename");
			mCategoryInfo.mFileprefix = dataObject.getString("fileprefix");
			mCategoryInfo.mImgscount = dataObject.getInt("imgscount");
			mCategoryInfo.mFilePathSo = mCategoryInfo.mFileprefix + mCategoryInfo.mFilename;
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
		}
	}

	/**
	 * RandomTemplate模板 + 图片
	 * 
	 * @param context
	 * @param queryArray
	 * @param categoryList
	 * @param imgList
	 * @return
	 */
	public ArrayList<CategoryInfo> jsonCategoryData(Context context, JSONArray queryArray,
			ArrayList<CategoryInfo> categoryList, ArrayList<ImageInfo> imgList) {
		// Parses type 1 categories and hands out image names from imgList in sequence. Returns the
		// list, or null after a toast at the first bad element.
		int mImgCount = 0;
		for (int i = 0; i < queryArray.length(); i++) {
			try {
				JSONObject dataObject = queryArray.getJSONObject(i);
				CategoryInfo categoryInfo = new CategoryInfo();
				categoryInfo.mCategoryType = 1;
				categoryInfo.mAddtime = dataObject.getString("addtime");
				categoryInfo.mBgimgname = dataObject.getString("bgimgname");
				categoryInfo.mTitle = dataObject.getString("title");
				categoryInfo.mBgimgprefix = dataObject.getString("bgimgprefix");
				categoryInfo.mFilename = dataObject.getString("filename");
				categoryInfo.mFileprefix = dataObject.getString("fileprefix");
				categoryInfo.mHvFlag = dataObject.getLong("hvflag");
				categoryInfo.mImgscount = dataObject.getInt("imgscount");
				categoryInfo.mTemplateid = dataObject.getInt("templateid");
				categoryInfo.mIsChoose = 0;
				categoryInfo.mFilePathSo = categoryInfo.mFileprefix + categoryInfo.mFilename;
				// mImgCount carries over between elements, so imgList must hold the sum of all
				// imgscount values. Counts 2 and 3 give the first category imgList[0..1] and the
				// second imgList[2..4].
				for (int j = 0; j < categoryInfo.mImgscount; j++) {
					categoryInfo.mImageInfos.add(imgList.get(mImgCount).mFileName);
					mImgCount++;
				}
				categoryList.add(categoryInfo);
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				categoryList = null;
				break;
			}
		}
		return categoryList;
	}

	/**
	 * 以图写话 TagTemplate
	 * 
	 * @param context
	 * @param queryArray
	 * @param Title
	 * @param categoryList
	 * @return
	 */
	public int jsonGetTitleCategory(Context context, JSONArray queryArray, String Title,
			ArrayList<CategoryInfo> categoryList) {
		// Parses type 3 templates and seeds each text list with the given Title. Returns the total
		// size of categoryList, which also counts entries already in it.
		int mReturnStatus = -1;
		for (int i = 0; i < queryArray.length(); i++) {
			try {
				JSONObject dataObject = queryArray.getJSONObject(i);
				CategoryInfo mCategoryInfo = new CategoryInfo();
				mCategoryInfo.mCategoryType = 3;
				mCategoryInfo.mTitle = dataObject.getString("title");
				mCategoryInfo.mAddtime = dataObject.getString("addtime");
				mCategoryInfo.mBgimgname = dataObject.getString("bgimgname");
				mCategoryInfo.mBgimgprefix = dataObject.getString("bgimgprefix");
				mCategoryInfo.mFilename = dataObject.getString("filename");
				mCategoryInfo.mFileprefix = dataObject.getString("fileprefix");
				mCategoryInfo.mHvFlag = dataObject.getLong("hvflag");
				mCategoryInfo.mImgscount = dataObject.getInt("imgscount");
				mCategoryInfo.mTemplateid = dataObject.getInt("templateid");
				mCategoryInfo.mTextList.add(Title);
				mCategoryInfo.mFilePathSo = mCategoryInfo.mFileprefix + mCategoryInfo.mFilename;
				categoryList.add(mCategoryInfo);
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				return mReturnStatus;
			}
		}
		mReturnStatus = categoryList.size();
		return mReturnStatus;
	}

	/**
	 * 解析作品类型列表
	 * 
	 * @param context
	 * @param queryArray
	 * @param workTypeList
	 * @return
	 */
	public int jsonQueryWorkType(Context context, JSONArray queryArray, ArrayList<Map<String, Object>> workTypeList) {
		// Each map holds name and the int type. An empty array returns 0. A bad element returns -1
		// after a toast, with earlier maps kept.
		int mReturnStatus = -1;
		for (int i = 0; i < queryArray.length(); i++) {
			try {
				Map<String, Object> mWorkTypeInfo = new HashMap<String, Object>();
				JSONObject dataObject = queryArray.getJSONObject(i);
				mWorkTypeInfo.put("name", dataObject.getString("name"));
				mWorkTypeInfo.put("type", dataObject.getInt("type"));
				workTypeList.add(mWorkTypeInfo);
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				return mReturnStatus;
			}
		}
		mReturnStatus = queryArray.length();
		return mReturnStatus;
	}

	/**
	 * 以图写话 模板列表 -- RandomTemplate模板
	 * 
	 * @param context
	 * @param queryArray
	 * @param type
	 * @param mMainTitle
	 * @return
	 */
	public ArrayList<CategoryInfo> jsonCategoryInfos(Context context, JSONArray queryArray, int type,
			String mMainTitle) {
		// When type is 1, the list starts with a header entry that carries only mMainTitle, so
		// parsed templates begin at index 1. title is optional and defaults to ""; any other
		// failure returns null.
		ArrayList<CategoryInfo> categoryList = new ArrayList<CategoryInfo>();
		if (type == 1) {
			CategoryInfo categoryInfo = new CategoryInfo();
			categoryInfo.mTitle = mMainTitle;
			categoryList.add(categoryInfo);
		}
		for (int i = 0; i < queryArray.length(); i++) {
			try {
				JSONObject dataObject = queryArray.getJSONObject(i);
				CategoryInfo categoryInfo = new CategoryInfo();
				categoryInfo.mAddtime = dataObject.getString("addtime");
				categoryInfo.mBgimgname = dataObject.getString("bgimgname");
				categoryInfo.mBgNameDefault = dataObject.getString("bgimgname");
				try {
					categoryInfo.mTitle = dataObject.getString("title");
				} catch (Exception e) {
					categoryInfo.mTitle = "";
				}
				categoryInfo.mBgimgprefix = dataObject.getString("bgimgprefix");
				categoryInfo.mBgPreFixDefault = dataObject.getString("bgimgprefix");
				categoryInfo.mFilename = dataObject.getString("filename");
				categoryInfo.mFileprefix = dataObject.getString("fileprefix");
				categoryInfo.mHvFlag = dataObject.getLong("hvflag");
				categoryInfo.mImgscount = dataObject.getInt("imgscount");
				categoryInfo.mTemplateid = dataObject.getInt("templateid");
				categoryInfo.mIsChoose = 0;
				categoryInfo.mFilePathSo = categoryInfo.mFileprefix + categoryInfo.mFilename;
				categoryList.add(categoryInfo);
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				categoryList = null;
				break;
			}
		}
		return categoryList;
	}

	/**
	 * 往集合添加 图片或者文本集合
	 * 
	 * @param context
	 * @param queryArray
	 * @param categoryInfo
	 * @return
	 */
	public int jsonCategoryNum(Context context, JSONArray queryArray, CategoryInfo categoryInfo) {
		// Rebuilds the category's text list from the template entries whose imagetext is 1, and
		// sets mCategoryType to 3 if any such entry has texttitle 1, otherwise 2. Returns that
		// type, or -1 after a toast with mCategoryType left unchanged.
		Util.clearArrayList(categoryInfo.mTextList);
		int mReturnStatus = 2;
		for (int i = 0; i < queryArray.length(); i++) {
			try {
				JSONObject dataObject = queryArray.getJSONObject(i);
				int Type = dataObject.getInt("imagetext");
				if (Type == 1) {
					// texttitle is optional. Its absence is only logged, and the entry's text is
					// still added.
					try {
						int Title = dataObject.getInt("texttitle");
						if (Title == 1) {
							mReturnStatus = 3;
						}
					} catch (Exception e) {
						Log.i("JsonData jsonCategoryNum", e.toString());
					}
					String ItemText = dataObject.getString("text");
					categoryInfo.mTextList.add(ItemText);
				}
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				return -1;
			}
		}
		categoryInfo.mCategoryType = mReturnStatus;
		return mReturnStatus;
	}

	/**
	 * 获取Json数据中所有图片的个数
	 * 
	 * @param context
	 *            Context类型
	 * @return 获取图片的个数
	 */
	public int jsonGetAllImagesCount(Context context) {
		// A first-time creation counts as 0 without reading the document. Otherwise the count is
		// the sum of the imgdatas lengths over all scenes of all groups, or -1 after a toast.
		int mCount = 0;
		boolean isFirstCreate = DiyInfo.getmIsFirstCreate(context);
		if (isFirstCreate) {
			mCount = 0;
		} else {
			try {
				JSONArray mGroupArray = DiyInfo.getmChapterJson().getJSONArray("datas");
				for (int i = 0; i < mGroupArray.length(); i++) {
					JSONObject mGroupObject = mGroupArray.getJSONObject(i);
					JSONArray mSenceArray = mGroupObject.getJSONArray("udatas");
					for (int j = 0; j < mSenceArray.length(); j++) {
						JSONObject mSenceObject = mSenceArray.getJSONObject(j);
						JSONArray mImageArray = mSenceObject.getJSONArray("imgdatas");
						mCount += mImageArray.length();
					}
				}
			} catch (JSONException e) {
				Util.toastMessage(context, e.toString());
				mCount = -1;
			}
		}
		return mCount;
	}

	/**
	 * 获取背景音乐名称
	 * 
	 * @param context
	 *            Context类型
	 * @return String类型
	 */
	public String jsonGetBackGroundMusicName(Context context) {
		// Returns "" after a toast when the chapter has no songname.
		String mMuciName = "";
		try {
			mMuciName = DiyInfo.getmChapterJson().getString("songname");
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
		}
		return mMuciName;
	}

	/**
	 * 根据文件名称返回DIY数据中匹配的项
	 * 
	 * @param context
	 *            Context类型
	 * @param fileName
	 *            文件名称
	 * @return String类型
	 */
	public String jsonGetMessage(Context context, String fileName) {
		// Reads the DIY file and keeps the datas entries whose img equals fileName. Returns them
		// with a fixed preurl as JSON text; on a JSON failure it returns a literal object with an
		// empty datas array.
		String getjson = FileUtil.getIntance().readFile(DiyInfo.getmDiyPath(context));
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			JSONArray allArray = new JSONObject(getjson).getJSONArray("datas");
			for (int i = 0; i < allArray.length(); i++) {
				JSONObject object = allArray.getJSONObject(i);
				String md5 = object.getString("img");
				if (fileName.equals(md5)) {
					array.put(object);
				}
			}
			json.put("datas", array);
			json.put("preurl", "http://www.app.example:8080/jmcomicv2/comics/moban/");
		} catch (JSONException e) {
			e.printStackTrace();
			Util.toastMessage(context, e.toString());
			return "{'datas' :[]}";
		}
		return json.toString();
	}

	/**
	 * 用新数据替换DIY文件中与文件名匹配的项，文件不存在时直接写入
	 * 
	 * @return 新数据的条数，失败返回-1
	 */
	public int jsonUpdateDiyAfterEdit(Context context, String json, String string) {
		// When the DIY file exists, entries whose img equals string are dropped and all datas
		// entries of json are appended. The file is then rewritten with a fixed preurl, and the
		// return is the number of entries appended.
		int length = 0;
		File file = new File(DiyInfo.getmDiyPath(context));
		try {
			if (file.exists()) {
				String getString = FileUtil.getIntance().readFile(file);
				JSONObject object = new JSONObject();
				JSONArray array = new JSONArray();
				JSONArray array2 = new JSONObject(getString).getJSONArray("datas");
				// Example: with file entries x, y, x and string x, only y is kept. Appending 2 new
				// entries then writes y plus those 2 and returns 2.
				for (int i = 0; i < array2.length(); i++) {
					JSONObject object2 = array2.getJSONObject(i);
					String md5 = object2.getString("img");
					if (!string.equals(md5)) {
						array.put(object2);
					}
				}
				JSONArray array3 = new JSONObject(json).getJSONArray("datas");
				length = array3.length();
				for (int i = 0; i < length; i++) {
					array.put(array3.get(i));
				}
				object.put("datas", array);
				object.put("preurl", "http://www.app.example:8080/jmcomicv2/comics/moban/");
				// The old file is deleted before writeFile writes the merged text to the same
				// path.
				file.delete();
				FileUtil.getIntance().writeFile(DiyInfo.getmDiyPath(context), object.toString());
				return length;
			}
			// A missing file is created from json as given, and the method then returns 0, because
			// length is set only in the branch above.
			FileUtil.getIntance().writeFile(file, json);
			return length;
		} catch (Exception e) {
			System.out.println("JsonDataUtil.jsonUpdateDiyAfterEdit() Exception " + e.toString());
			Util.toastMessage(context, e.toString());
			return -1;
		}
	}

	/**
	 * 大接口解析 跟多数据
	 * 
	 * @param context
	 *            Context类型
	 * @param jsonArray
	 *            JSONArray类型
	 * @param allTypeData
	 *            ArrayList<HashMap<String, Object>> 类型
	 */
	public void jsonGetMoreTypes(Context context, JSONArray jsonArray, ArrayList<HashMap<String, Object>> allTypeData) {
		// Each map holds name, type and maintype. A bad element stops the loop with a toast and
		// leaves earlier maps in allTypeData; nothing is returned to signal it.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("name", object.getString("name"));
				hashMap.put("type", object.getInt("type"));
				hashMap.put("maintype", object.getInt("maintype"));
				allTypeData.add(hashMap);
			}
		} catch (JSONException e) {
			System.out.println("JsonDataUtil.jsonGetMoreTypes() " + e.toString());
			Util.toastMessage(context, e.toString());
		}
	}

	/**
	 * 获取Json文本数据
	 * 
	 * @param context
	 *            Context类型
	 * @param ItemTitle
	 *            ArrayList<String> 类型
	 */
	public void jsonGetTextTemaplateTextList(Context context, ArrayList<String> ItemTitle) {
		// Removes from ItemTitle, in order, the entries that still equal the template's default
		// texts. The template is read from the file named by the current scene's ac under the
		// chapter's drafts folder.
		try {
			// 先获取场景数据
			JSONArray mGroupArray = DiyInfo.getmChapterJson().getJSONArray("datas");
			JSONObject groupObject = mGroupArray.getJSONObject(DiyInfo.getmGroupIndex(context));
			JSONArray senceArray = groupObject.getJSONArray("udatas");
			JSONObject senceObject = senceArray.getJSONObject(DiyInfo.getmSceneIndex());
			String filePath = "/mnt/sdcard/9man/ly/drafts/" + DiyInfo.getmChapter(context) + File.separator
					+ senceObject.getString("ac");
			String json = FileUtil.getIntance().readFile(filePath).trim();
			JSONArray aArray = new JSONObject(json).getJSONArray("datas");
			int number = 0;
			// number is the list position being compared. A match removes that entry and the next
			// one slides in; a mismatch moves on. ItemTitle [T1, "mine", T3] checked against
			// template texts T1, T2, T3 ends as ["mine"].
			for (int i = 0; i < aArray.length(); i++) {
				JSONObject object = aArray.getJSONObject(i);
				int mFlag = object.getInt("imagetext");
				if (mFlag == 1) {
					String name = object.getString("text");
					if (ItemTitle.get(number).equals(name)) {
						ItemTitle.remove(number);
					} else {
						number++;
					}
				}
			}
		} catch (Exception e) {
			// Catching Exception also covers ItemTitle running out of entries before the
			// template's texts end; that case shows a toast too.
			Util.toastMessage(context, e.toString());
		}
	}

	/**
	 * Re-derives the current scene's type from its template file by the same rule as
	 * jsonCategoryNum: 3 if any text entry has texttitle 1, otherwise 2. The result is written to
	 * the scene's type key.
	 */
	public void jsonIsTitleTemplate(Context context) {
		try {
			// 先获取场景数据
			int mCategoryType = 2;
			JSONArray mGroupArray = DiyInfo.getmChapterJson().getJSONArray("datas");
			JSONObject groupObject = mGroupArray.getJSONObject(DiyInfo.getmGroupIndex(context));
			JSONArray senceArray = groupObject.getJSONArray("udatas");
			JSONObject senceObject = senceArray.getJSONObject(DiyInfo.getmSceneIndex());
			String filePath = "/mnt/sdcard/9man/ly/drafts/" + DiyInfo.getmChapter(context) + File.separator
					+ senceObject.getString("ac");
			String json = FileUtil.getIntance().readFile(filePath).trim();
			JSONArray aArray = new JSONObject(json).getJSONArray("datas");
			for (int i = 0; i < aArray.length(); i++) {
				JSONObject object = aArray.getJSONObject(i);
				int type = object.getInt("imagetext");
				if (type == 1) {
					try {
						int Title = object.getInt("texttitle");
						if (Title == 1) {
							mCategoryType = 3;
						}
					} catch (Exception e) {
						Log.i("JsonData jsonCategoryNum", e.toString());
					}
				}
			}
			// The type is written only after the whole file has been read, so a JSON failure
			// leaves the scene's type unchanged.
			senceObject.put("type", mCategoryType);
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
		}
	}

	/**
	 * 获取分组图片路径
	 * 
	 * @param context
	 *            Context类型
	 * @param groupObject
	 *            JSONObject类型
	 * @param mPreString
	 *            String类型
	 * @return String类型
	 */
	public String jsonGetFirstBgOfGroup(Context context, JSONObject groupObject, String mPreString) {
		// Only groups with gtype 1 are searched. The result is mPreString plus the first img of
		// the first scene of type 1 or 2 that has images. Otherwise it is "", which is also what a
		// JSON failure returns after a toast.
		try {
			String mFirstPath = "";
			JSONArray senceArray = groupObject.getJSONArray("udatas");
			int mGroupType = groupObject.getInt("gtype");
			if (mGroupType == 1) {
				for (int i = 0; i < senceArray.length(); i++) {
					int mSenceType = senceArray.getJSONObject(i).getInt("type");
					if ((mSenceType == 1) || (mSenceType == 2)) {
						if (senceArray.getJSONObject(i).getJSONArray("imgdatas").length() > 0) {
							mFirstPath = mPreString
									+ senceArray.getJSONObject(i).getJSONArray("imgdatas")
											.getJSONObject(0).getString("img");
							break;
						}
					}
				}
			}
			return mFirstPath;
		} catch (JSONException e) {
			Util.toastMessage(context, e.toString());
			return "";
		}
	}
}
