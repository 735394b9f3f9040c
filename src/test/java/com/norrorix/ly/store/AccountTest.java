/*
 * Drives the app's real screens under Robolectric against the backend in mBackend. Each sign-in
 * test opens the login dialog from the home screen's side menu after setting the stubs.* system
 * properties that describe the third-party user. It then checks that same user in three places:
 * the backend's user list, the app's UserDao and the side menu's texts. Profile tests edit fields
 * on the profile screen and compare the backend record after saving. The Album.media rule gives
 * every test an empty photo store, and the @After method clears the stub properties so one test's
 * identity cannot reach the next.
 */
package com.norrorix.ly.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.ly.store.a.MainActivity;
import com.norrorix.ly.store.a.diy.ImageShowActivity;
import com.norrorix.ly.store.a.user.UserForgetPasswordActivity;
import com.norrorix.ly.store.a.user.UserHelpActivity;
import com.norrorix.ly.store.a.user.UserLoginActivity;
import com.norrorix.ly.store.a.user.UserPerfectActivity;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.db.UserDao;
import com.norrorix.ly.store.dialog.ToastDialog;
import com.norrorix.ly.store.dialog.user.LoginDialog;
import com.norrorix.ly.store.fragment.user.UserSlidMenuFragment;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import backend.Store;

/**
 * Sign-in with WeChat, QQ, Weibo and account, the forgot-password and help pages, the
 * profile with its avatar, and log-out (folded into the Weibo test; MenuTest covers the menu's log-out).
 */
public class AccountTest extends AppTest {

	@Rule
	public final ExternalResource mMedia = Album.media();

	@After
	public void noSignInService() {
		// These are cleared after every test, whether it passed or not, so a sign-in identity set
		// by one test is never seen by the next.
		for (String name : new String[]{"stubs.wx.openid", "stubs.wx.nickname", "stubs.qq.openid", "stubs.qq.nickname",
				"stubs.qq.avatar", "stubs.wb.uid", "stubs.wb.nickname"}) {
			System.clearProperty(name);
		}
	}

	/** The child of a list (laid out like a phone screen) that shows the text, or null. */
	private static View child(ViewGroup list, String text) {
		// Measuring and laying out at a fixed 800 by 1800 makes a RecyclerView create its rows,
		// which it does not do before layout. The first row whose texts include the text is
		// returned.
		list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 800, 1800);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static List<String> menuTexts() {
		// The side menu fragment's texts, where the assertions look for the signed-in user's name.
		return texts(UserSlidMenuFragment.getIntance().getView());
	}

	/** Opens the side menu and, from its header, the login dialog. */
	private static MainActivity openLoginDialog() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.usercenter_view);
		click(UserSlidMenuFragment.getIntance().getView().findViewById(R.id.user_view));
		assertNotNull(LoginDialog.getIntance());
		return main;
	}

	private static void clickInDialog(int id) {
		// Clicks in the most recently created dialog, which is the login dialog right after
		// openLoginDialog.
		click(ShadowDialog.getLatestDialog().getWindow().findViewById(id));
	}

	/** The message the app shows in its toast dialog, or null. */
	private static String toast() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first and skips closed dialogs, so a message from an earlier step that
		// has already closed is not returned.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof ToastDialog && shown.get(i).isShowing()) {
				return ((TextView) shown.get(i).findViewById(R.id.msg_text)).getText().toString();
			}
		}
		return null;
	}

	private JSONObject serverUser(String key, String value) {
		List<JSONObject> users = Store.filter(mBackend.mStore.mUsers, u -> value.equals(u.optString(key)));
		// More than one match fails the test, which catches a sign-in that created a duplicate
		// account; no match returns null.
		assertTrue("users with " + key + "=" + value + ": " + users.size(), users.size() <= 1);
		return users.isEmpty() ? null : users.get(0);
	}

	@Test
	public void weChatSignInCreatesTheUserUploadsItsAvatarAndAsksForAProfile() throws Exception {
		System.setProperty("stubs.wx.openid", "wx-openid-7");
		System.setProperty("stubs.wx.nickname", "微信阿七");
		MainActivity main = openLoginDialog();
		clickInDialog(R.id.wx_view);
		// The WeChat button leads to a started activity. The test waits for it to be queued,
		// checks that it is a WXEntryActivity, then waits for it to finish, which ends the
		// sign-in.
		waitUntil("WeChat answers", () -> shadowOf(main).peekNextStartedActivity() != null);
		Activity weChat = next(main);
		assertTrue(weChat instanceof WXEntryActivity);
		waitUntil("signed in", weChat::isFinishing);

		JSONObject user = serverUser("wxid", "wx-openid-7");
		int id = user.getInt("userid");
		assertEquals("微信阿七", user.getString("name"));
		// The avatar file must exist under the new user's id and have some content.
		assertTrue(mBackend.file("avatars/" + id + "/" + user.getString("avatarimgname")).length() > 0);
		assertEquals(id, Util.getLoginUserId(main));
		assertEquals("微信阿七", UserDao.getInstan(main).getUserByUserId(id).mName);
		assertTrue(menuTexts().contains("微信阿七"));
		assertNull(LoginDialog.getIntance());
		// no account and password yet: the profile page opens
		assertEquals(UserPerfectActivity.class.getName(), shadowOf(weChat).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qqSignInUploadsTheQqAvatar() throws Exception {
		System.setProperty("stubs.qq.openid", "QQ0042");
		System.setProperty("stubs.qq.nickname", "企鹅君");
		// The avatar address is on the test backend, so the download stays local to the test.
		System.setProperty("stubs.qq.avatar", mBackend.base() + "/files/qq/QQ0042.png");
		MainActivity main = openLoginDialog();
		clickInDialog(R.id.qq_view);
		waitUntil("signed in", () -> LoginDialog.getIntance() == null);

		JSONObject user = serverUser("qqid", "QQ0042");
		int id = user.getInt("userid");
		assertEquals("企鹅君", user.getString("name"));
		assertTrue(mBackend.file("avatars/" + id + "/" + user.getString("avatarimgname")).length() > 0);
		assertEquals(id, Util.getLoginUserId(main));
		assertEquals(id, UserDao.getInstan(main).getUserByUserId(id).mUserId);
		assertTrue(menuTexts().contains("企鹅君"));
	}

	@Test
	public void weiboSignInKeepsOneAccountAcrossLogOutAndSignInAgain() throws Exception {
		System.setProperty("stubs.wb.uid", "5566778899");
		System.setProperty("stubs.wb.nickname", "微博小王");
		MainActivity main = openLoginDialog();
		clickInDialog(R.id.wb_view);
		waitUntil("signed in", () -> LoginDialog.getIntance() == null);
		int id = serverUser("wbid", "5566778899").getInt("userid");
		assertEquals(id, Util.getLoginUserId(main));
		assertTrue(menuTexts().contains("微博小王"));
		// Counting the users now lets the second sign-in prove it reused the account instead of
		// creating another.
		int users = mBackend.mStore.mUsers.size();

		// log out from the menu, then sign in again with the same Weibo user
		click(UserSlidMenuFragment.getIntance().getView().findViewById(R.id.exitlogin_view));
		waitUntil("logged out", () -> !Util.isAlreadyLogin(main));
		// After log-out, the lookup by the old id gives a user whose mUserId is 0 rather than the
		// signed-in user.
		assertEquals(0, UserDao.getInstan(main).getUserByUserId(id).mUserId);
		click(UserSlidMenuFragment.getIntance().getView().findViewById(R.id.user_view));
		clickInDialog(R.id.wb_view);
		waitUntil("signed in again", () -> LoginDialog.getIntance() == null);
		assertEquals(id, Util.getLoginUserId(main));
		assertEquals(users, mBackend.mStore.mUsers.size());
		assertTrue(menuTexts().contains("微博小王"));
	}

	@Test
	public void accountSignInShowsTheUserInTheMenu() {
		MainActivity main = launch(MainActivity.class);
		// The assertions below expect this account to be user 1, with its name already set.
		Activity login = signIn(main, "aming88", "123456");

		assertEquals(1, Util.getLoginUserId(main));
		UserInfo stored = UserDao.getInstan(main).getUserByUserId(1);
		assertEquals("aming88", stored.mAccount);
		assertEquals("旅行家阿明", stored.mName);
		assertTrue(menuTexts().contains("旅行家阿明"));
		assertNull(LoginDialog.getIntance());
		// the profile is complete: no profile page
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void accountSignInRefusesEmptyFieldsAndShowsTheServersMessage() {
		Activity login = launch(UserLoginActivity.class);
		type(login, R.id.account_edit, "aming88");
		// Only the account is filled in, so the refusal is checked at once with no wait for the
		// server.
		click(login, R.id.login_btn);
		assertEquals("账号或密码不能为空", toast());

		type(login, R.id.password_edit, "654321");
		click(login, R.id.login_btn);
		// With a wrong password the refusal comes from the server, so the test waits for that
		// message. The screen stays open and nobody is signed in.
		waitUntil("refused", () -> "账号或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(Util.isAlreadyLogin(login));
	}

	@Test
	public void forgotPasswordAndHelpPagesOpen() {
		Activity login = launch(UserLoginActivity.class);
		click(login, R.id.forgetpassword_text);
		Activity forgot = next(login);
		assertTrue(forgot instanceof UserForgetPasswordActivity);
		assertTrue(texts(forgot.getWindow().getDecorView()).contains("忘记密码"));

		click(login, R.id.help_view);
		Activity help = next(login);
		assertTrue(help instanceof UserHelpActivity);
		assertTrue(texts(help.getWindow().getDecorView()).contains("帮助"));
		// The help page shows its content in a WebView; the test checks the address that WebView
		// last loaded.
		assertEquals("http://www.appserver.example:8889/startly.html",
				shadowOf((android.webkit.WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void editProfileWithAPickedAndCroppedAvatar() throws Exception {
		loginAs(3, "老王");
		MainActivity main = launch(MainActivity.class);
		// One 400 by 300 photo in the camera folder, so the folder grid has a cell 0.
		Album.photo("trip", 400, System.currentTimeMillis());
		click(main, R.id.usercenter_view);
		click(menuRow("编辑资料"));
		Activity perfect = next(main);
		assertTrue(perfect instanceof UserPerfectActivity);

		type(perfect, R.id.account_edit, "LaoWang88");
		type(perfect, R.id.password_edit, "abc12345");
		type(perfect, R.id.name_edit, "王大锤");
		type(perfect, R.id.sign_edit, "天天向上");
		click(perfect, R.id.sex_view);
		// The sex picker is a dialog holding a list; child() lays that list out to find the row
		// showing the wanted text.
		click(child((ViewGroup) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.recycler_view), "男").findViewById(R.id.item_view));
		assertEquals("男", ((TextView) perfect.findViewById(R.id.sex_text)).getText().toString());

		// the avatar: photo folders, the folder's photos, then the crop
		click(perfect, R.id.user_view);
		Activity folders = Album.folders(perfect);
		ImageShowActivity photos = Album.photoGrid(folders);
		click(Album.cell(photos, 0).findViewById(R.id.item_view));
		Activity clip = next(photos);
		// operate_view must be visible before it is tapped; the test takes that as the photo
		// having loaded.
		waitUntil("photo loaded", () -> clip.findViewById(R.id.operate_view).getVisibility() == View.VISIBLE);
		click(clip, R.id.operate_view);
		// Confirming the crop closes the crop, grid and folders screens together, going back to
		// the profile screen.
		waitUntil("cropped", () -> clip.isFinishing() && photos.isFinishing() && folders.isFinishing());
		waitUntil("avatar shown", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		click(perfect, R.id.operate_view);
		JSONObject user = mBackend.mStore.user(3);
		// the server stores the avatar last
		waitUntil("saved", () -> user.optString("avatarimgname").startsWith("head"));
		// The account typed as LaoWang88 is stored in lower case.
		assertEquals("laowang88", user.getString("account"));
		assertEquals("abc12345", user.getString("password"));
		assertEquals("王大锤", user.getString("name"));
		assertEquals("男", user.getString("sex"));
		assertEquals("天天向上", user.getString("sign"));
		Bitmap avatar = BitmapFactory.decodeFile(mBackend.file("avatars/3/" + user.getString("avatarimgname")).getPath());
		// The avatar reaches the server at 150 by 150 pixels, although the source photo is 400 by
		// 300.
		assertEquals(150, avatar.getWidth());
		assertEquals(150, avatar.getHeight());

		waitUntil("stored", () -> "王大锤".equals(UserDao.getInstan(main).getUserByUserId(3).mName));
		UserInfo stored = UserDao.getInstan(main).getUserByUserId(3);
		assertEquals("laowang88", stored.mAccount);
		// The local record keeps the avatar as the server's avatar prefix plus the user id and the
		// file name.
		assertEquals(mBackend.mStore.avatarPrefix() + "3/" + user.getString("avatarimgname"), stored.mAvatarImage);
		assertTrue(menuTexts().contains("王大锤"));
	}

	@Test
	public void profileChecksTheAccountPasswordNameAndSex() throws Exception {
		loginAs(3, "老王");
		Activity perfect = launch(UserPerfectActivity.class);
		// The server record as text before the cases; it is compared after them to show that no
		// invalid save reached the server.
		String before = mBackend.mStore.user(3).toString();
		String[][] cases = {
				// account, password, name, message
				{"8laowang", "abc12345", "老王", "账号格式不正确"},
				{"lw", "abc12345", "老王", "账号格式不正确"},
				{"laowang", "abc12", "老王", "密码格式不正确"},
				{"laowang", "abc_12345", "老王", "密码格式不正确"},
				{"laowang", "abc12345", "", "昵称需为1到20个字"},
				{"laowang", "abc12345", "一二三四五六七八九十一二三四五六七八九十一", "昵称需为1到20个字"},
				{"laowang", "abc12345", "老王", "请选择性别"},
		};
		// Each case changes one field away from valid values, so each fails exactly one check. The
		// sex is never picked, so the last case, with every field valid, fails on the sex.
		for (String[] c : cases) {
			// the earlier message's dialog has closed (3 s)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			type(perfect, R.id.account_edit, c[0]);
			type(perfect, R.id.password_edit, c[1]);
			type(perfect, R.id.name_edit, c[2]);
			click(perfect, R.id.operate_view);
			// If an assertion fails, its message names the failing case's fields.
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], toast());
		}
		assertEquals(before, mBackend.mStore.user(3).toString());

		// an account another user has is refused by the server
		mBackend.mStore.user(2).put("account", "xiaomei");
		((TextView) perfect.findViewById(R.id.sex_text)).setText("男");
		// XiaoMei differs from the stored xiaomei only in case, and the server still refuses it.
		type(perfect, R.id.account_edit, "XiaoMei");
		click(perfect, R.id.operate_view);
		waitUntil("refused", () -> "该账号已被使用".equals(toast()));
		assertEquals("", mBackend.mStore.user(3).getString("account"));
	}

	@Test
	public void qqSignInFinishesWhenTheAvatarCannotBeLoaded() throws Exception {
		System.setProperty("stubs.qq.openid", "QQ0043");
		System.setProperty("stubs.qq.nickname", "无头像");
		// the server has no file there: the avatar download fails
		System.setProperty("stubs.qq.avatar", mBackend.base() + "/files/qq/QQ0043");
		MainActivity main = openLoginDialog();
		clickInDialog(R.id.qq_view);
		// Sign-in must still finish and show the user's name although no avatar could be loaded.
		waitUntil("signed in", () -> LoginDialog.getIntance() == null);

		int id = serverUser("qqid", "QQ0043").getInt("userid");
		assertEquals(id, Util.getLoginUserId(main));
		assertTrue(menuTexts().contains("无头像"));
	}
}
