/*
 * Robolectric tests that drive MainActivity's user side menu and its update check against a test
 * backend whose store tables are edited before launch. Each test launches the activity, clicks
 * views, then reads the next started activity or service from the shadows. Login state and the apk
 * table row are set before launch, so the menu and the version check see them on first load.
 * Results that arrive later are polled with waitUntil rather than checked once.
 */
package com.norrorix.ly.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.norrorix.ly.store.a.MainActivity;
import com.norrorix.ly.store.a.diy.DiyDraftActivity;
import com.norrorix.ly.store.a.user.UserChapterActivity;
import com.norrorix.ly.store.db.UserDao;
import com.norrorix.ly.store.dialog.user.LoginDialog;
import com.norrorix.ly.store.fragment.user.UserSlidMenuFragment;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.thread.download.ApkDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.Store;

/** The side menu, logged out and logged in, and the app update. */
public class MenuTest extends AppTest {

	@Test
	public void loggedOutMenuAsksForALoginExceptForDrafts() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.usercenter_view);
		// The fragment is reached through its static instance, which exists only after the click
		// has opened the menu.
		View menu = UserSlidMenuFragment.getIntance().getView();
		assertTrue(menu.isShown());
		assertTrue(texts(menu).contains(main.getString(R.string.jm_click_login_str)));
		// the adapter hides the missions and notifications rows
		assertNull(menuRow("我的任务"));
		assertNull(menuRow("消息通知"));

		// Logged out, the works row opens the login dialog and starts no activity. The dialog is
		// closed so that the later header-click check cannot pass on this dialog.
		click(menuRow("我的作品"));
		assertNotNull(LoginDialog.getIntance());
		assertNull(shadowOf(main).getNextStartedActivity());
		LoginDialog.getIntance().closeDialog();

		// The drafts row is the one row that opens its screen without a login.
		click(menuRow("草稿箱"));
		assertEquals(DiyDraftActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		click(menu.findViewById(R.id.user_view));
		assertNotNull(LoginDialog.getIntance());
	}

	@Test
	public void loggedInMenuShowsTheUserOpensTheRowsAndLogsOut() {
		// User 2 is logged in before launch, so the menu renders that user's name on its first
		// load.
		loginAs(2, "小美");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.usercenter_view);
		View menu = UserSlidMenuFragment.getIntance().getView();
		assertTrue(texts(menu).contains("小美"));

		click(menuRow("我的作品"));
		Intent works = shadowOf(main).getNextStartedActivity();
		assertEquals(UserChapterActivity.class.getName(), works.getComponent().getClassName());
		// The user id travels as the "userId" extra, and 0 is the fallback, so a missing extra
		// fails here.
		assertEquals(2, works.getIntExtra("userId", 0));

		click(menu.findViewById(R.id.exitlogin_view));
		// Logging out updates the menu later, so the test polls for the login prompt instead of
		// checking it at once.
		waitUntil("logged out", () -> texts(menu).contains(main.getString(R.string.jm_click_login_str)));
		assertFalse(Util.isAlreadyLogin(main));
		// After logout, the stored record for user 2 reads back with mUserId 0.
		assertEquals(0, UserDao.getInstan(main).getUserByUserId(2).mUserId);
		assertEquals(View.GONE, menu.findViewById(R.id.exitlogin_view).getVisibility());
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		// The served apk row moves from versioncode 1 to 2 and gets the name 1.2.0, so the check
		// reports a newer version, and the dialog text must show that name.
		Store.find(mBackend.mStore.table("apk"), "versioncode", 1).put("versioncode", 2).put("versionname", "1.2.0");
		MainActivity main = launch(MainActivity.class);
		waitUntil("update offered", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(texts(offer.getWindow().getDecorView()).toString().contains("1.2.0"));
		click(offer.getWindow().findViewById(R.id.sure_text));

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ApkDownloadService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records the started service, so the test builds it from that intent and
		// runs it with startId 1.
		Robolectric.buildService(ApkDownloadService.class, service).create().startCommand(0, 1);
		File apk = new File("/mnt/sdcard/9man/9man_ly.apk");
		long size = mBackend.file("apk/store_ly.apk").length();
		// The download counts as done when the local file's length equals the backend file's
		// length.
		waitUntil("apk downloaded", () -> apk.length() == size);
	}

	@Test
	public void anUpdateThatCannotBeFetchedStopsItsDownload() throws Exception {
		Store.find(mBackend.mStore.table("apk"), "versioncode", 1).put("versioncode", 2);
		MainActivity main = launch(MainActivity.class);
		waitUntil("update offered", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.sure_text));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// the download address answers nothing
		SharedPreferenceUtil.getIntance().insertStringData(main, "apkPath", "http://127.0.0.1:1/files/apk/store_ly.apk");
		Robolectric.buildService(ApkDownloadService.class, service).create().startCommand(0, 1);
		waitUntil("download stopped", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
		// The service stops itself and starts nothing new.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void noOfferWhenTheServerHasNoNewerVersion() {
		launch(MainActivity.class);
		// The test waits for one answer to queryapkversion, so the missing dialog is checked after
		// the reply has arrived.
		waitForAnswers("queryapkversion", 1);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
