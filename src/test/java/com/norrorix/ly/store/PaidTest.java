/*
 * Follows the paid features through the real screens: exporting a work costs coins on the server,
 * coins and VIP are bought through PayTask, and 我的下载 lists exports by status and downloads,
 * resumes, plays and deletes them. Each check reads the result in the UI and also in
 * mBackend.mStore or the local UserDao, so a change that shows without being stored, or the other
 * way round, fails. The helpers lay lists out at phone size, find rows by their text, open screens
 * from the side menu or from a work's page, and read the latest dialog. A test signs in with
 * loginAs before any screen opens.
 */
package com.norrorix.ly.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norrorix.ly.store.a.MainActivity;
import com.norrorix.ly.store.a.user.UserChapterDetailActivity;
import com.norrorix.ly.store.a.user.UserDownloadActivity;
import com.norrorix.ly.store.a.user.UserExportActivity;
import com.norrorix.ly.store.a.user.UserExportAdviceActivity;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.db.UserDao;
import com.norrorix.ly.store.utils.date.DateUtil;
import com.norrorix.ly.store.utils.user.DownloadManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.Store;

/** Export, coins, VIP, downloads, reports on an export, and the rules they rest on. */
public class PaidTest extends AppTest {

	/** The rows a list shows, laid out on a phone-sized screen. */
	private static List<View> rows(RecyclerView list) {
		// There is no scrolling, so only the rows that fit in 1920 pixels become children; row()
		// cannot find a row below that.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		View[] rows = new View[list.getChildCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getChildAt(i);
		}
		return Arrays.asList(rows);
	}

	private static View row(RecyclerView list, String text) {
		for (View row : rows(list)) {
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text + " in " + list);
	}

	/** A side-menu row of the home screen opened, as the user taps it. */
	private static Activity fromMenu(String label) {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.usercenter_view);
		click(menuRow(label));
		return next(main);
	}

	/** The export screen, opened from a work's page, with the balance and the coin packages loaded. */
	private static UserExportActivity exportScreen(int workId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserChapterDetailActivity.class).putExtra("chapterId", workId);
		// setup() takes the detail activity through create, start, resume and visible in one call.
		Activity detail = Robolectric.buildActivity(UserChapterDetailActivity.class, intent).setup().get();
		RecyclerView page = (RecyclerView) detail.findViewById(R.id.recycler_view);
		// The export button exists and shows only once the work has loaded, so both conditions are
		// waited on.
		waitUntil("work loaded", () -> rows(page).size() > 0 && detail.findViewById(R.id.export_view) != null && detail.findViewById(R.id.export_view).isShown());
		click(detail, R.id.export_view);
		UserExportActivity export = (UserExportActivity) next(detail);
		waitUntil("products", () -> export.findViewById(R.id.sureexport_btn).isShown());
		return export;
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static RecyclerView tab(UserDownloadActivity downloads, int index) {
		// Index 0 selects the first tab; any other index selects the second.
		RecyclerView list = (RecyclerView) (index == 0 ? downloads.mFirstFragment : downloads.mSecondFragment).getView().findViewById(R.id.recycler_view);
		// More than one item is needed, so an adapter that holds a single item does not count as
		// listed.
		waitUntil("exports listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
		return list;
	}

	private JSONObject user(int userId) {
		return mBackend.mStore.user(userId);
	}

	private String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns an empty string when no dialog is showing, so a contains check fails instead of
		// throwing.
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()).toString() : "";
	}

	// 旅行家阿明 (50 coins) exports 小美's 南京路购物 for 20 coins; it then shows ready to download
	@Test
	public void exportAWorkToVideo() {
		loginAs(1, "旅行家阿明");
		UserExportActivity export = exportScreen(7);
		assertEquals("当前余额： 50 金币", shown(export, R.id.welath_text));
		click(export, R.id.sureexport_btn);
		waitUntil("accepted", () -> "申请导出成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's balance drops by the export's price: 50 − 20 = 30.
		assertEquals(30, user(1).optInt("wealth"));

		UserDownloadActivity downloads = (UserDownloadActivity) fromMenu("我的下载");
		click(downloads, R.id.second_text);
		// Only the first two texts, the title and the size, are compared; any later texts on the
		// row are ignored.
		assertEquals(Arrays.asList("南京路购物", "2.00MB"), texts(rows(tab(downloads, 1)).get(0)).subList(0, 2));
	}

	@Test
	public void theServerRefusesAnExportTheCoinsDoNotCover() throws Exception {
		loginAs(2, "小美");
		UserExportActivity export = exportScreen(1);
		click(export, R.id.sureexport_btn);
		// User 2 has 10 coins and the export needs 20, so the server refuses it.
		waitUntil("refused", () -> dialogText().contains("金币不足：导出视频需要20金币，当前余额10金币，请先充值"));
		assertEquals(10, user(2).optInt("wealth"));
		// The refusal must leave the balance as it was and add no export for user 2.
		assertTrue(Store.filter(mBackend.mStore.table("exports"), e -> e.optInt("userid") == 2).isEmpty());
	}

	// The Alipay stand-in answers unpaid: the failure is shown and nothing is credited
	@Test
	public void buyCoins() {
		UserInfo me = loginAs(1, "旅行家阿明");
		UserExportActivity export = exportScreen(1);
		click(export, R.id.preparerecharge_btn);
		RecyclerView products = (RecyclerView) export.findViewById(R.id.recycler_view);
		click(row(products, "300金币").findViewById(R.id.item_view));
		// Choosing the 300-coin package shows its price, 30.0.
		assertEquals("30.0", shown(export, R.id.money_text));
		click(export, R.id.surerecharge_btn);
		waitUntil("payment answered", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// An unpaid answer is checked in three places: the screen, the local UserDao record and
		// the server.
		assertEquals("当前余额： 50 金币", shown(export, R.id.welath_text));
		assertEquals(50, UserDao.getInstan(export).getUserByUserId(me.mUserId).mWealth);
		assertEquals(50, user(1).optInt("wealth"));
	}

	// 小美 is a yearly VIP until 2099-12-31 and may renew; the unpaid answer changes nothing
	@Test
	public void buyOrRenewVip() {
		loginAs(2, "小美");
		Activity vip = fromMenu("VIP会员");
		waitUntil("vip loaded", () -> vip.findViewById(R.id.bottom_view).isShown());
		assertEquals("续费VIP", shown(vip, R.id.user_recharge_text));
		assertEquals("年度VIP", shown(vip, R.id.viplevel_text));
		assertEquals("2099-12-31", shown(vip, R.id.viplimittime_text));
		click(vip, R.id.bottom_view);
		waitUntil("payment answered", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The local record gains no VIP time.
		assertEquals(0, UserDao.getInstan(vip).getUserByUserId(2).mTotalTime);
	}

	// only a test's own call makes the stand-in answer paid; Alipay's notification credits the server: 老王 (0 coins)
	// exports with the 60 coins he bought, and the VIP screen re-reads a month, then a year, of VIP
	@Test
	public void aPaidAnswerIsCreditedByTheServer() {
		loginAs(3, "老王");
		// Set before any payment, so every payment in this test is answered as paid.
		PayTask.answerPaidForTest(true);
		UserExportActivity export = exportScreen(1);
		click(export, R.id.preparerecharge_btn);
		// No package row is tapped, so the package that is selected by default is bought; it
		// brings 60 coins.
		click(export, R.id.surerecharge_btn);
		waitUntil("paid", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		click(export, R.id.sureexport_btn);
		waitUntil("accepted", () -> "申请导出成功".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh export screen reads the balance again: 0 + 60 − 20 = 40.
		assertEquals("当前余额： 40 金币", shown(exportScreen(1), R.id.welath_text));

		Activity vip = fromMenu("VIP会员");
		waitUntil("vip loaded", () -> vip.findViewById(R.id.bottom_view).isShown());
		assertEquals("开通VIP", shown(vip, R.id.user_recharge_text));
		click(vip, R.id.bottom_view);
		waitUntil("a month re-read", () -> vip.findViewById(R.id.bottom_view).isShown() && "月度VIP".equals(shown(vip, R.id.viplevel_text)));
		// The expected end is computed with the app's own DateUtil, and substring(0, 10) compares
		// only the date part with what the screen shows.
		String month = DateUtil.addDay("", 30);
		assertEquals(month.substring(0, 10), shown(vip, R.id.viplimittime_text));
		click(row((RecyclerView) vip.findViewById(R.id.recycler_view), "12个月").findViewById(R.id.item_view));
		click(vip, R.id.bottom_view);
		waitUntil("a year re-read", () -> vip.findViewById(R.id.bottom_view).isShown() && "年度VIP".equals(shown(vip, R.id.viplevel_text)));
		// The year is added onto the end of the month already bought, not onto today.
		assertEquals(DateUtil.addDay(month, 365).substring(0, 10), shown(vip, R.id.viplimittime_text));
	}

	// 旅行家阿明 exports his 798艺术区; 我的下载 lists it ready: download it (ranges, progress), play it; a long press only asks to delete
	@Test
	public void downloadPlayAndDeleteAnExportedVideo() throws Exception {
		loginAs(1, "旅行家阿明");
		// Work 16 is exported first, so that it is listed as ready in the first tab.
		click(exportScreen(16), R.id.sureexport_btn);
		waitUntil("accepted", () -> "申请导出成功".equals(ShadowToast.getTextOfLatestToast()));
		UserDownloadActivity downloads = (UserDownloadActivity) fromMenu("我的下载");
		RecyclerView mine = tab(downloads, 0);
		click(row(mine, "798艺术区").findViewById(R.id.item_view));
		File video = new File("/mnt/sdcard/9manDownload/video5.mp4");
		// 2 × 1024 × 1024 = 2,097,152 bytes; a download count of 0 means no download is still
		// running.
		waitUntil("downloaded", () -> video.length() == 2 * 1024 * 1024 && DownloadManager.getInstantce().getdownCount() == 0);
		// The downloaded bytes must equal the served file exactly.
		assertArrayEquals(Files.readAllBytes(mBackend.file("exports/1/video5.mp4").toPath()), Files.readAllBytes(video.toPath()));
		View done = row(mine, "798艺术区");
		// videodir_text shows only once the file is downloaded.
		assertTrue(done.findViewById(R.id.videodir_text).isShown());

		click(done.findViewById(R.id.item_view));
		// A tap on a downloaded row opens the video with ACTION_VIEW, type video/mp4 and the
		// file's path.
		Intent play = shadowOf(downloads).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals(video.getPath(), play.getData().getPath());

		// a finger held on the row for a second and a half, then lifted
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		View item = done.findViewById(R.id.item_view);
		long down = SystemClock.uptimeMillis();
		item.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Running the main looper for 1500 ms between down and up lets the long-press callback
		// fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		item.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press must not also count as a tap that starts the player.
		assertNull(shadowOf(downloads).getNextStartedActivity());
		// sure_text confirms the delete in the dialog the long press opened.
		click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.sure_text));
		waitUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(video.exists());
	}

	@Test
	public void downloadRowsFollowTheExportStatusAndAPartFileResumes() throws Exception {
		loginAs(1, "旅行家阿明");
		UserDownloadActivity downloads = (UserDownloadActivity) fromMenu("我的下载");
		RecyclerView mine = tab(downloads, 0);
		assertEquals(Arrays.asList("长城一日游", "39.06KB"), texts(row(mine, "长城一日游")).subList(0, 2));
		// An export still in progress shows only its title and 正在导出, with no size.
		assertEquals(Arrays.asList("故宫雪景", "正在导出"), texts(row(mine, "故宫雪景")));
		// An expired export shows only its title and 已过期.
		assertEquals(Arrays.asList("早茶时光", "已过期"), texts(row(mine, "早茶时光")));

		// half of 外滩夜景's video is already on the disk when the other tab lists it
		File video = new File("/mnt/sdcard/9manDownload/video4.mp4");
		video.getParentFile().mkdirs();
		byte[] half = new byte[15000];
		// 15000 zero bytes stand for the part already on the disk; 50% means the served file has
		// about 30000 bytes.
		Files.write(video.toPath(), half);
		click(downloads, R.id.second_text);
		RecyclerView others = tab(downloads, 1);
		assertTrue(texts(row(others, "外滩夜景")).contains("50%"));
		click(row(others, "外滩夜景").findViewById(R.id.item_view));
		waitUntil("resumed", () -> DownloadManager.getInstantce().getdownCount() == 0 && row(others, "外滩夜景").findViewById(R.id.videodir_text).isShown());
		byte[] served = Files.readAllBytes(mBackend.file("exports/1/video4.mp4").toPath());
		// the first part stays as it was on the disk; the rest came from the range the app asked for
		System.arraycopy(half, 0, served, 0, half.length);
		assertArrayEquals(served, Files.readAllBytes(video.toPath()));
	}

	// A reason and a text are required; the report reaches the server and the screen closes
	@Test
	public void reportAProblemWithAnExport() {
		loginAs(1, "旅行家阿明");
		UserDownloadActivity downloads = (UserDownloadActivity) fromMenu("我的下载");
		click(row(tab(downloads, 0), "长城一日游").findViewById(R.id.exportadvice_btn));
		UserExportAdviceActivity advice = (UserExportAdviceActivity) next(downloads);
		RecyclerView reasons = (RecyclerView) advice.findViewById(R.id.recycler_view);
		// The reason list is ready once it has all 4 reasons.
		waitUntil("reasons", () -> reasons.getAdapter() != null && reasons.getAdapter().getItemCount() == 4);
		assertEquals("我的相册—《长城一日游》", shown(advice, R.id.name_text));

		click(advice, R.id.operate_view);
		// With nothing filled in, the content check comes before the reason check.
		assertTrue(dialogText().contains("请填写反馈内容"));
		((EditText) advice.findViewById(R.id.content_edit)).setText("播放到一半没有声音");
		click(advice, R.id.operate_view);
		// With content filled in, the missing reason is the next error.
		assertTrue(dialogText().contains("请选择反馈原因"));
		click(row(reasons, "声音有问题").findViewById(R.id.item_view));
		click(advice, R.id.operate_view);
		waitUntil("sent", () -> "反馈提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(advice.isFinishing());
		JSONObject sent = mBackend.mStore.table("exportadvices").get(0);
		// The stored report keeps the reason, the content and work 1, the export it was made on.
		assertEquals("声音有问题 播放到一半没有声音 1", sent.optString("reason") + " " + sent.optString("content") + " " + sent.optInt("workid"));
	}
}
