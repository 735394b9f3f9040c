/*
 * Static helpers shared across screens. Messages reach the user either as a Toast or as a
 * ToastDialog reused per page, and both are moved to the main thread when called from another
 * thread. Login state is a single integer user id in SharedPreferenceUtil, with 0 meaning logged
 * out; isNeedOpenActivity updates the side menu and the login dialog through their static
 * instances after a login. Draft work keeps its current JSON in DiyInfo, writes it to the S0 file
 * and packs it into a ChapterInfo for the player, while getDraftNum picks new draft numbers from
 * both the drafts folder and the chapter table.
 */
package com.norrorix.ly.store.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.user.UserPerfectActivity;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.db.ChapterDao;
import com.norrorix.ly.store.dialog.ToastDialog;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.dialog.diy.SetChapterNameAndTypeDialog;
import com.norrorix.ly.store.dialog.diy.UploadDialog;
import com.norrorix.ly.store.dialog.user.LoginDialog;
import com.norrorix.ly.store.fragment.user.UserSlidMenuFragment;
import com.norrorix.ly.store.utils.file.FileUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：提示、点击防抖、页面切换动画、尺寸换算、登录用户、分页底部视图、DIY 草稿等静态方法。
 */
public class Util {

	/** 登录用户 id 在偏好设置中的键，0 表示未登录 */
	private static final String mLoginUserIdKey = "loginUserId";

	/** 两次点击的最小间隔（毫秒），间隔更短的点击视为快速重复点击 */
	private static final long mMinClickDelay = 500;

	/** 上一次有效点击的时间，-1 表示还没有点击过 */
	private static long mLastClickTime = -1;

	/** 分页列表每页请求的条数（各列表的 querynum 都是 20） */
	private static final int mPageNum = 20;

	/** 图片场景最多的图片数 */
	private static final int mImgMaxNum = 10;

	/** 图文场景最多的图片数 */
	private static final int mTextImgMaxNum = 5;

	/** 草稿目录，每个草稿一个以草稿编号命名的子目录 */
	private static final String mDraftsDir = "/mnt/sdcard/9man/ly/drafts/";

	/**
	 * A letter first, then 5 to 15 letters, digits or underscores: a12345 (6 characters) passes,
	 * 1abcde fails on the first character, and 17 characters fail on length.
	 */
	private static final Pattern mAccountPattern = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,15}$");

	/**
	 * Letters and digits only, so abc123 passes and abc_123 fails on the underscore.
	 */
	private static final Pattern mPasswordPattern = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	/** 复用的提示对话框及其所属页面 */
	private static ToastDialog mToastDialog;
	/**
	 * Compared by identity: a message from a different page throws the cached dialog away and
	 * builds a new one.
	 */
	private static Context mToastContext;

	// ------------------------------------------------------------------ 提示

	public static void toastMessage(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		// 子线程里调用时转到主线程显示
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// The posted Runnable calls this method again on the main thread, where the looper
			// check passes and the Toast is shown.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					toastMessage(context, msg);
				}
			});
			return;
		}
		// The application context keeps the Toast from holding on to a page that may close while
		// it is visible.
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastMessage(Context context, int resId) {
		if (context == null) {
			return;
		}
		toastMessage(context, context.getString(resId));
	}

	/**
	 * 在页面底部弹出提示对话框（dialog.ToastDialog，3 秒后自动关闭）。同一页面连续提示时复用同一个对话框；
	 * 不是页面或页面正在关闭时改用 Toast。
	 */
	public static void toastDialogMessage(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					toastDialogMessage(context, msg);
				}
			});
			return;
		}
		// A finishing Activity can no longer show a dialog window, so it and any non-Activity
		// context fall back to a Toast.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			toastMessage(context, msg);
			return;
		}
		if (mToastDialog == null || mToastContext != context) {
			// 旧页面还在时才关闭它的对话框（已销毁页面的窗口已经移除）
			if (mToastDialog != null && mToastContext instanceof Activity
					&& !((Activity) mToastContext).isFinishing() && !((Activity) mToastContext).isDestroyed()) {
				mToastDialog.closeDialog();
			}
			mToastDialog = new ToastDialog(context);
			mToastContext = context;
		}
		mToastDialog.showDialog(msg);
	}

	public static void toastDialogMessage(Context context, int resId) {
		if (context == null) {
			return;
		}
		toastDialogMessage(context, context.getString(resId));
	}

	// ------------------------------------------------------------------ 点击与页面

	/**
	 * 距上一次有效点击不到 500 毫秒时返回 true（调用方忽略这次点击）；否则记下这次点击并返回 false。
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		// mLastClickTime is updated only on accepted clicks, so taps at 1000, 1300 and 1600 ms
		// give false, true, false: the 1300 tap is 300 ms after 1000 and the 1600 tap is 600 ms
		// after it. The non-negative check lets a reading earlier than the stored one through as a
		// new click.
		if (mLastClickTime >= 0 && time - mLastClickTime >= 0 && time - mLastClickTime < mMinClickDelay) {
			return true;
		}
		mLastClickTime = time;
		return false;
	}

	/** 在 startActivity 之后调用：新页面的进入动画 */
	public static void openActivity(Context context) {
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/** 关闭页面并播放退出动画 */
	public static void closeActivity(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.finish();
			// Android applies overridePendingTransition only when it is called immediately after
			// finish or startActivity, which is why it follows finish here.
			activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	public static void closeDialog(WaitDialog dialog) {
		if (dialog != null) {
			dialog.closeDialog();
		}
	}

	public static void closeDialog(UploadDialog dialog) {
		if (dialog != null) {
			dialog.closeDialog();
		}
	}

	public static void closeDialog(SetChapterNameAndTypeDialog dialog) {
		if (dialog != null) {
			dialog.closeDialog();
		}
	}

	// ------------------------------------------------------------------ 尺寸

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// and adding 0.5 gives 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** 状态栏高度（像素），取系统的 status_bar_height 尺寸 */
	public static int getStatusHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system has no such dimension, and the height is then
		// reported as 0.
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * 按作品封面的宽高比把封面缩放到 maxWidth x maxHeight 以内，写进 params 并返回该尺寸。
	 * 封面宽高未知时用整个 maxWidth x maxHeight。
	 */
	public static Point calculateImageSize(ViewGroup.LayoutParams params, ChapterInfo chapterInfo, int maxWidth,
			int maxHeight) {
		int width = maxWidth;
		int height = maxHeight;
		if (chapterInfo != null && chapterInfo.mCoverImageWidth > 0 && chapterInfo.mCoverImageHeight > 0) {
			// The smaller of the two ratios makes the cover fit both limits: a 600x400 cover in a
			// 300x300 box has ratios 0.5 and 0.75, so 0.5 gives 300x200.
			float scale = Math.min((float) maxWidth / chapterInfo.mCoverImageWidth,
					(float) maxHeight / chapterInfo.mCoverImageHeight);
			width = Math.round(chapterInfo.mCoverImageWidth * scale);
			height = Math.round(chapterInfo.mCoverImageHeight * scale);
		}
		if (params != null) {
			params.width = width;
			params.height = height;
		}
		return new Point(width, height);
	}

	// ------------------------------------------------------------------ 登录

	public static int getLoginUserId(Context context) {
		// Before any login has been saved the key is absent, and 0, the logged-out value, is
		// returned.
		return SharedPreferenceUtil.getIntance().getIntegerData(context, mLoginUserIdKey, 0);
	}

	/** 保存登录用户 id；0 表示退出登录 */
	public static void setLoginUserId(Context context, int userId) {
		SharedPreferenceUtil.getIntance().insertIntegerData(context, mLoginUserIdKey, userId);
	}

	public static boolean isAlreadyLogin(Context context) {
		return getLoginUserId(context) > 0;
	}

	/**
	 * 登录成功后调用：刷新侧滑菜单的用户信息，关闭还开着的登录对话框；资料不完整（还没有账号或密码）时
	 * 打开完善资料页面（fromType 1，保存后自动关闭）。
	 */
	public static void isNeedOpenActivity(Context context, UserInfo userInfo) {
		// The menu instance exists only while its view does, so this refresh is skipped when the
		// menu has not been built.
		if (UserSlidMenuFragment.getIntance() != null) {
			UserSlidMenuFragment.getIntance().isLogin(userInfo);
		}
		if (LoginDialog.getIntance() != null) {
			LoginDialog.getIntance().closeDialog();
		}
		// A null user skips this, so only a known user with a missing account or password is sent
		// to the profile page.
		if (userInfo != null && (TextUtils.isEmpty(userInfo.mAccount) || TextUtils.isEmpty(userInfo.mPassword))) {
			Intent intent = new Intent(context, UserPerfectActivity.class);
			intent.putExtra("fromType", 1);
			if (!(context instanceof Activity)) {
				// Starting an Activity from a non-Activity context requires the new-task flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			openActivity(context);
		}
	}

	// ------------------------------------------------------------------ 分页底部视图

	/**
	 * 分页列表的“加载更多”底部视图：上一页返回了整页（20 条）时显示，高度为 height；否则隐藏且高度为 0。
	 * 调用方以它是否可见决定滑到底部时是否再请求下一页。
	 */
	public static void isShowFooterView(View footerView, int len, int height) {
		// A full page means more may follow: 20 returned items show the footer and 13 hide it;
		// with len 0 the footer stays hidden.
		setFooterSize(footerView, len >= mPageNum, false, height);
	}

	/** 图片场景横向图片条里的“添加图片”视图：图片不到 10 张时显示 */
	public static void isShowFooterViewImg(View footerView, int count, int height) {
		setFooterSize(footerView, count < mImgMaxNum, true, height);
	}

	/** 图文场景横向图片条里的“添加图片”视图：图片不到 5 张时显示 */
	public static void isShowFooterViewText(View footerView, int count, int height) {
		setFooterSize(footerView, count < mTextImgMaxNum, true, height);
	}

	/**
	 * RecyclerView 里 GONE 的子视图仍占位，所以同时把尺寸设为 0。已有的布局参数就地修改（保留
	 * RecyclerView/瀑布流的参数类型和整行标记），还没有时新建。
	 */
	private static void setFooterSize(View footerView, boolean isShow, boolean isHorizontal, int size) {
		if (footerView == null) {
			return;
		}
		ViewGroup.LayoutParams params = footerView.getLayoutParams();
		if (params == null) {
			// A new horizontal footer is a square with side size; a vertical one spans the full
			// width with height size.
			params = isHorizontal ? new RecyclerView.LayoutParams(size, size)
					: new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
		}
		if (isHorizontal) {
			params.width = isShow ? size : 0;
		} else {
			params.height = isShow ? size : 0;
		}
		// Setting the params back, even after editing them in place, makes the view request a new
		// layout so the size change takes effect.
		footerView.setLayoutParams(params);
		footerView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	// ------------------------------------------------------------------ 文本与校验

	/** 计数显示：一万以下原样，一万及以上显示为“1.2万” */
	public static String editCount(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		// Dividing by 10000 gives ten-thousands rounded to one decimal: 12345 becomes 1.2万 and
		// 99999 becomes 10.0万, and Locale.US keeps a dot as the separator.
		return String.format(Locale.US, "%.1f", count / 10000f) + "万";
	}

	/** 名称为空时显示默认名称 */
	public static String getDefaultName(Context context, String name) {
		if (name == null || name.trim().length() == 0) {
			return context.getString(R.string.jm_no_name_str);
		}
		return name;
	}

	/**
	 * 是否是可以加载的网络图片地址：http(s) 开头，且不以“/”结尾（服务端文件名为空时拼出的地址以“/”结尾）。
	 */
	public static boolean isAvailableImgUrl(String url) {
		if (url == null) {
			return false;
		}
		String path = url.trim();
		// Whitespace is trimmed before both checks, and the scheme check ignores case, so an
		// upper-case HTTPS prefix also passes.
		if (path.length() == 0 || path.endsWith("/")) {
			return false;
		}
		String lower = path.toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	public static boolean networkStatusOK(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network and a network that is not connected both count as offline; a missing
		// service also returns false.
		return info != null && info.isConnected();
	}

	/** 下载进度文字，例如“1.50MB/12.00MB” */
	public static String getDownloadText(long completeSize, long fileSize) {
		return formatSize(completeSize) + "/" + formatSize(fileSize);
	}

	/** 文件大小文字，例如“12.00MB” */
	public static String getDownloadText(long fileSize) {
		return formatSize(fileSize);
	}

	private static String formatSize(long size) {
		// Sizes below 1024 are shown in bytes, with negative values clamped to 0B; 1536 gives
		// 1.50KB and 1048576 gives 1.00MB.
		if (size < 1024) {
			return Math.max(size, 0) + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024f);
		}
		return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
	}

	/** 账号：字母开头，6 到 16 位字母、数字或下划线 */
	public static boolean isAccount(String account) {
		return account != null && mAccountPattern.matcher(account).matches();
	}

	/**
	 * 密码：6 到 16 位字母或数字。未修改的密码占位文字（jm_normal_password_str，调用方已转成小写）也算有效，
	 * 上传时它表示“密码不变”。
	 */
	public static boolean isPassword(Context context, String password) {
		if (password == null) {
			return false;
		}
		// The placeholder is compared ignoring case, so any casing of it counts as valid before
		// the pattern is tried.
		if (password.equalsIgnoreCase(context.getString(R.string.jm_normal_password_str))) {
			return true;
		}
		return mPasswordPattern.matcher(password).matches();
	}

	/** 有焦点的输入框时收起软键盘 */
	public static void hideSoftInputView(Activity activity) {
		if (activity == null) {
			return;
		}
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = activity.getCurrentFocus();
		if (manager != null && focusView != null) {
			// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
			manager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 不论焦点在哪，按页面窗口收起软键盘 */
	public static void hideSoftInputView2(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// peekDecorView returns null before the window content exists, and in that case nothing is
		// hidden.
		View decorView = activity.getWindow().peekDecorView();
		if (manager != null && decorView != null) {
			manager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		}
	}

	public static void clearArrayList(ArrayList<String> list) {
		if (list != null) {
			list.clear();
		}
	}

	/** null、空串或只有空白时为 true */
	public static boolean stringIsNull(String string) {
		return string == null || string.trim().length() == 0;
	}

	/** 参数可以是文件名、路径或只是扩展名 */
	public static boolean isImage(String name) {
		return isType(name, "jpg", "jpeg", "png");
	}

	public static boolean isVideo(String name) {
		return isType(name, "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb");
	}

	public static boolean isMusic(String name) {
		return isType(name, "mp3", "wav", "amr", "aac", "m4a", "ogg", "wma", "flac", "mid");
	}

	private static boolean isType(String name, String... extensions) {
		if (name == null) {
			return false;
		}
		// Everything after the last dot is compared in lower case. With no dot, lastIndexOf gives
		// -1, so the whole name is compared, which is how a bare extension such as png works;
		// photo.JPG yields jpg and a.tar.gz yields gz.
		String extension = name.substring(name.lastIndexOf('.') + 1).trim().toLowerCase(Locale.US);
		for (String type : extensions) {
			if (type.equals(extension)) {
				return true;
			}
		}
		return false;
	}

	/** 运行时权限从 Android 6.0 (API 23) 开始 */
	public static boolean canMakeSmores() {
		// LOLLIPOP_MR1 is API 22, so this is true from API 23 on.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	/** 把图片压成 PNG 字节（微信分享缩略图），needRecycle 时随后回收图片 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}
		// The compressed bytes are already in the stream, so recycling the bitmap before this line
		// does not affect them.
		return output.toByteArray();
	}

	// ------------------------------------------------------------------ DIY

	/**
	 * 新草稿的编号：比草稿目录下已有的数字目录和 t_chapter 里已有的草稿编号都大 1，从 1 开始。
	 */
	public static int getDraftNum(Context context) {
		int max = 0;
		// listFiles returns null when the folder is missing or cannot be read, and this part then
		// leaves max at 0.
		File[] files = new File(mDraftsDir).listFiles();
		if (files != null) {
			for (File file : files) {
				// At most nine digits keeps parseInt within int range, since 999999999 is below
				// Integer.MAX_VALUE.
				if (file.isDirectory() && file.getName().matches("\\d{1,9}")) {
					max = Math.max(max, Integer.parseInt(file.getName()));
				}
			}
		}
		// Ids from the chapter table also count, so a number stays taken even after its folder is
		// deleted: folders 1 and 3 with a table maximum of 5 give 6.
		for (ChapterInfo chapterInfo : ChapterDao.getInstan(context).getAllChapter()) {
			max = Math.max(max, chapterInfo.mChapterId);
		}
		return max + 1;
	}

	/** 作品 JSON 的 time 字段，格式 yyyy-MM-dd HH:mm:ss */
	public static String getTimeNow(Context context) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** 草稿箱列表显示的保存时间，格式 yyyy-MM-dd HH:mm */
	public static String getTimeNow2(Context context) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	/**
	 * 本地预览/编辑前准备播放信息：先把内存中的作品 JSON 写进 S0，再用当前草稿的数据填 ChapterInfo。
	 *
	 * @param playFlag
	 *            写入 mPlayFlag：1 播放（组或整部作品的预览），2 静态显示（编辑页当前场景）
	 * @param displayType
	 *            写入 mDisplayType，播放范围：0 整部作品，1 当前组，3 当前场景
	 */
	public static ChapterInfo prepareChapterInfo(Context context, int playFlag, int displayType) {
		// Writing first makes the S0 file named in mS0Path match the current in-memory JSON before
		// the info is built.
		writeSoToLocal(context);
		// The flag value 1 makes Cocos2dxDisplayActivity choose the wrapped preview display.
		DiyInfo.setmIslocalPreview(1);
		ChapterInfo chapterInfo = new ChapterInfo();
		chapterInfo.mPlayFlag = playFlag;
		chapterInfo.mDisplayType = displayType;
		chapterInfo.mUserId = getLoginUserId(context);
		chapterInfo.mChapterId = DiyInfo.getmChapter(context);
		chapterInfo.mHvFlag = DiyInfo.getmChapterType(context);
		chapterInfo.mChapterPath = DiyInfo.getmAllPath_Dir(context);
		chapterInfo.mS0Path = DiyInfo.getSoPath(context);
		chapterInfo.mS1Path = DiyInfo.getS1Path(context);
		chapterInfo.mMd5Path = chapterInfo.mS0Path;
		JSONObject json = DiyInfo.getmChapterJson();
		if (json != null) {
			// optString yields an empty string for any missing key, so these fields are never null
			// when the JSON exists.
			chapterInfo.mTitle = json.optString("name");
			chapterInfo.mContent = json.optString("info");
			chapterInfo.mAddress = json.optString("address");
			chapterInfo.mCoverFileName = json.optString("coverimg");
			chapterInfo.mMusicInfo.mFileName = json.optString("music");
			chapterInfo.mMusicInfo.mSongName = json.optString("songname");
			chapterInfo.mMusicInfo.mSingerName = json.optString("singername");
		}
		return chapterInfo;
	}

	/** 把内存中的作品 JSON（DiyInfo.mChapterJson）写到当前草稿目录的 s0.so */
	public static void writeSoToLocal(Context context) {
		JSONObject json = DiyInfo.getmChapterJson();
		if (json != null) {
			// With no JSON in memory, the file is left as it was.
			FileUtil.getIntance().writeFile(DiyInfo.getSoPath(context), json.toString());
		}
	}
}
