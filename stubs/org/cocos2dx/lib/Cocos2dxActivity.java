// Stand-in for cocos2d-x (the project's fork of its Java side): the Activity that hosts the engine's GL view. It draws nothing; it gives the app's subclasses the fields, hooks and statics they use.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.norrorix.ly.store.bean.ChapterInfo;

import java.io.Serializable;

public class Cocos2dxActivity extends Activity {

	/** 当前的显示界面（最后创建或恢复的），closeDisplay() 关闭它 */
	private static Cocos2dxActivity sCurrent;

	/** 应用的 Context，Cocos2dxLocalStorage 用它找到数据库目录 */
	private static Context sContext;

	/** 引擎的显示 View：super.onCreate 之后不为 null，且还没有父 View，子类把它放进自己的布局 */
	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	protected Context mContext;

	/** 显示的章节信息；显示界面由 DisplayThread 带着 "chapterInfo" 启动 */
	public ChapterInfo mChapterInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		sContext = getApplicationContext();
		sCurrent = this;
		Serializable chapterInfo = getIntent().getSerializableExtra("chapterInfo");
		if (chapterInfo instanceof ChapterInfo) {
			mChapterInfo = (ChapterInfo) chapterInfo;
		}
		// Unlike cocos2d-x, whose onCreate puts the GL view into a layout of its own and makes
		// that the content view, this stub only creates the view and sets no content view.
		mGLSurfaceView = onCreateView();
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sCurrent = this;
		// 场景已就绪：通知子类（编辑页在这里应用待设置的背景）
		setBgImagess();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sCurrent == this) {
			sCurrent = null;
		}
	}

	/** 场景就绪时调用的钩子（每次 onResume 结束时） */
	public void setBgImagess() {
	}

	public void setKeepScreenOn(boolean value) {
		if (value) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public boolean isAndroidEmulator() {
		String product = String.valueOf(Build.PRODUCT);
		return String.valueOf(Build.FINGERPRINT).startsWith("generic") || product.contains("sdk");
	}

	/** 关闭当前的显示界面；可在任意线程调用 */
	public static void closeDisplay() {
		final Cocos2dxActivity activity = sCurrent;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
	}

	static Context getContext() {
		return sContext;
	}
}
