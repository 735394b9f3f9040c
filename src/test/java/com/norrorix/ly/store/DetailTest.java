/*
 * Checks a work's detail page against the Backend's seeded store: counts, likes, comments, paging,
 * sharing and playback. open reaches the page as a user does and waits until its list has data.
 * list and layout make that RecyclerView 40000 pixels tall so every row is a child. The text,
 * likers, comments and commentRows helpers re-lay it out before reading, so answers that arrived
 * since are seen. Each action is checked both on screen and in mBackend.mStore, through comment
 * and Store.find.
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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.ly.store.a.MainActivity;
import com.norrorix.ly.store.a.user.UserChapterDetailActivity;
import com.norrorix.ly.store.a.user.UserListActivity;
import com.norrorix.ly.store.dialog.user.LoginDialog;
import com.norrorix.ly.store.display.Cocos2dxDisplayPortraitActivity;
import com.norrorix.ly.store.fragment.user.HomeHotFragment;
import com.norrorix.ly.store.utils.SharedPreferenceUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.wxapi.WXEntryActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** A work's page, opened from the hot tab; and the rules they rest on. */
public class DetailTest extends AppTest {

	/** Opens a work as a user does: the start screen's hot tab, a tap on the work's cover. */
	private static UserChapterDetailActivity open(String title) {
		// A new start screen is launched on every call, so a test that opens twice works through
		// two separate start screens.
		MainActivity main = launch(MainActivity.class);
		HomeHotFragment hot = fragment(main, HomeHotFragment.class);
		RecyclerView works = (RecyclerView) hot.getView().findViewById(R.id.recycler_view);
		// Waits for more than 20 items, not just an adapter, so the row searched for below has
		// arrived before the lookup.
		waitUntil("hot works", () -> works.getAdapter() != null && works.getAdapter().getItemCount() > 20);
		click(row(works, title).findViewById(R.id.cover_img));
		UserChapterDetailActivity detail = (UserChapterDetailActivity) next(main);
		// The detail list's adapter appears once the work's data has been shown.
		waitUntil("work shown", () -> list(detail).getAdapter() != null);
		return detail;
	}

	/** An activity's list, laid out tall enough to hold every row. */
	private static RecyclerView list(Activity activity) {
		return layout((RecyclerView) activity.findViewById(R.id.recycler_view));
	}

	private static RecyclerView layout(RecyclerView list) {
		// 40000 pixels is ten times laidOut's height, so long comment pages are laid out in full.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 40000);
		return list;
	}

	/** The row of a list that shows the text. */
	private static View row(RecyclerView list, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// The texts are joined by toString, so text matches any substring of any label in the
			// row, and the first matching row wins.
			if (texts(list.getChildAt(i)).toString().contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** The comments the page shows, top first. */
	private static List<String> comments(Activity detail) {
		RecyclerView list = list(detail);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only rows with a comment content view count, so header and footer rows are skipped.
			TextView content = (TextView) list.getChildAt(i).findViewById(R.id.commentcontent_text);
			if (content != null) {
				out.add(content.getText().toString());
			}
		}
		return out;
	}

	private static String firstComment(Activity detail) {
		List<String> shown = comments(detail);
		// Null when no comment row is shown.
		return shown.isEmpty() ? null : shown.get(0);
	}

	private static int commentRows(Activity detail) {
		// Counts the inner adapter, without the wrapper's extra rows, so it is the number of
		// comments loaded: 20 after the first page.
		return ((RecyclerViewAdapter) list(detail).getAdapter()).getInnerAdapter().getItemCount();
	}

	private static String text(Activity activity, int id) {
		// The list is re-laid out first so that the rows are current before the view is read.
		list(activity);
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int likers(Activity detail) {
		list(detail);
		// The likers are counted as children of support_list_view, one per user.
		return ((ViewGroup) detail.findViewById(R.id.support_list_view)).getChildCount();
	}

	private static void write(Activity detail, String text) {
		EditText edit = (EditText) detail.findViewById(R.id.comment_edit);
		edit.setText(text);
		// The comment is sent by the tap on comment_text; setting the text alone sends nothing.
		click(detail, R.id.comment_text);
	}

	/** The menu a tap on a comment opens. */
	private static Dialog menu(Activity detail, String comment) {
		click(row(list(detail), comment));
		// The menu is whatever dialog the row tap opened most recently.
		return ShadowDialog.getLatestDialog();
	}

	private JSONObject comment(String content) {
		// Searches the backend's store, not the screen; null means the server no longer holds that
		// comment.
		for (JSONObject comment : mBackend.mStore.mComments) {
			if (comment.optString("content").equals(content)) {
				return comment;
			}
		}
		return null;
	}

	@Test
	public void w1OpeningAWorkCountsTheViewAndShowsItsAuthorLikesAndFirstComments() throws Exception {
		UserChapterDetailActivity detail = open("故宫雪景");
		assertEquals("旅行家阿明 - 《故宫雪景》", text(detail, R.id.name_text));
		assertEquals("4", text(detail, R.id.support_num_text));
		assertEquals(4, likers(detail));
		// Only the first page of 20 is loaded at open, newest first.
		assertEquals(20, commentRows(detail));
		assertEquals("第45条评论", firstComment(detail));
		// The view is counted on the server side: work 6's viewcount is read from the store after
		// opening.
		assertEquals(186, Store.find(mBackend.mStore.mWorks, "workid", 6).getInt("viewcount"));
		// someone else's work, logged out: like, not edit
		assertEquals(View.VISIBLE, detail.findViewById(R.id.support_view).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.edit_view).getVisibility());
	}

	@Test
	public void w2PlayingAWorkFetchesTheResourcePackOnceAndShowsTheWork() {
		UserChapterDetailActivity detail = open("故宫雪景");
		click(detail, R.id.display_view);
		waitUntil("player started", () -> shadowOf(detail).peekNextStartedActivity() != null);
		// The stored pack version moves from the default "1" to "2" once the pack has been
		// fetched.
		assertEquals("2", SharedPreferenceUtil.getIntance().getStringData(detail, "version", "1"));
		for (String file : new String[]{"unit/unitdata.so", "unit/labeldata.so", "unit/textlabeldata.so", "unit/textbox/cloud.png",
				"unit/mlabel/heart/data.so", "unit/mlabel/heart/frame.png"}) {
			assertTrue(file, new File("/mnt/sdcard/9man/ly/" + file).isFile());
		}
		// Only built after the files are checked, since the download finishes before the player
		// starts.
		Activity player = next(detail);
		// 故宫雪景 is a portrait work
		assertTrue(player instanceof Cocos2dxDisplayPortraitActivity);
		assertEquals(6, ((Cocos2dxActivity) player).mChapterInfo.mChapterId);
		assertEquals("6", Cocos2dxLocalStorage.getItem("chapterid"));
		// The engine's GL surface is the first child of display_view.
		assertTrue(((ViewGroup) player.findViewById(R.id.display_view)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		click(player, R.id.close_view);
		assertTrue(player.isFinishing());

		// the same version again: played without a new download
		File pack = new File("/mnt/sdcard/9man/ly/update_ly.zip");
		// With the zip deleted, a second download would recreate it; its absence after the second
		// start shows nothing was fetched.
		assertTrue(pack.delete());
		click(detail, R.id.display_view);
		waitUntil("player started again", () -> shadowOf(detail).peekNextStartedActivity() != null);
		assertFalse(pack.exists());
	}

	@Test
	public void w3LikingAndUnlikingUpdateTheCountAndTheLikers() throws Exception {
		// Logged in before opening, because the page decides on like or login from the logged-in
		// user.
		loginAs(5, "摄影师大刘");
		UserChapterDetailActivity detail = open("长城一日游");
		assertEquals("3", text(detail, R.id.support_num_text));
		click(detail, R.id.support_view);
		// The count text changes only after the server's answer, so waiting on it also waits for
		// the request.
		waitUntil("liked", () -> "4".equals(text(detail, R.id.support_num_text)));
		assertEquals(4, likers(detail));
		// The store, not just the screen, records user 5's like of work 1.
		assertTrue(mBackend.mStore.likes(5, 1));

		click(detail, R.id.support_view);
		waitUntil("unliked", () -> "3".equals(text(detail, R.id.support_num_text)));
		assertEquals(3, likers(detail));
		assertFalse(mBackend.mStore.likes(5, 1));
	}

	@Test
	public void w4TheLikeCountOpensTheUsersWhoLikeTheWork() {
		UserChapterDetailActivity detail = open("长城一日游");
		click(detail, R.id.support_num_text);
		Activity likers = next(detail);
		assertTrue(likers instanceof UserListActivity);
		assertEquals("有3人点赞", text(likers, R.id.title_text));
		RecyclerView users = (RecyclerView) likers.findViewById(R.id.recycler_view);
		// Waits until all three likers are in the inner adapter before the names are read.
		waitUntil("likers", () -> users.getAdapter() != null && ((RecyclerViewAdapter) users.getAdapter()).getInnerAdapter().getItemCount() == 3);
		String shown = texts(list(likers)).toString();
		for (String name : new String[]{"小美", "老王", "阿花"}) {
			assertTrue(shown, shown.contains(name));
		}
	}

	@Test
	public void w5CommentReplyCopyAndDeleteOwnComment() throws Exception {
		loginAs(2, "小美");
		UserChapterDetailActivity detail = open("长城一日游");
		// The comment bar is opened first, since the edit text it holds is used by write.
		click(detail, R.id.opencomment_view);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_view).getVisibility());
		write(detail, "我也去过");
		waitUntil("comment shown", () -> "我也去过".equals(firstComment(detail)));

		// reply to 老王's comment
		Dialog menu = menu(detail, "想去");
		// Another user's comment offers no delete to this user.
		assertEquals(View.GONE, menu.findViewById(R.id.menu_delete_btn).getVisibility());
		click(menu.findViewById(R.id.menu_reply_btn));
		// Reply sets the hint to name the comment's author, and the next write goes out as a
		// reply.
		assertEquals("回复 老王:", ((EditText) detail.findViewById(R.id.comment_edit)).getHint().toString());
		write(detail, "一起吧");
		// The reply shows first, with a prefix naming the author it answers.
		waitUntil("reply shown", () -> "回复老王:一起吧".equals(firstComment(detail)));
		assertEquals(3, comment("一起吧").getInt("touserid"));
		// The stored reply points at user 3 and takes the replied comment's id as its parent.
		assertEquals(comment("想去").getInt("workcommentid"), comment("一起吧").getInt("parentcommentid"));

		// copy, then delete, one's own comment
		menu = menu(detail, "我也去过");
		// One's own comment offers no reply.
		assertEquals(View.GONE, menu.findViewById(R.id.menu_reply_btn).getVisibility());
		click(menu.findViewById(R.id.menu_copy_btn));
		assertEquals("我也去过", ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// A new menu is opened for the delete.
		menu = menu(detail, "我也去过");
		click(menu.findViewById(R.id.menu_delete_btn));
		waitUntil("comment deleted", () -> !comments(detail).contains("我也去过"));
		assertNull(comment("我也去过"));
	}

	@Test
	public void w6SharingReachesWeChatQqAndTheSystemShareWithTheWorksLink() throws Exception {
		UserChapterDetailActivity detail = open("长城一日游");
		click(detail, R.id.openshare_view);
		Dialog share = ShadowDialog.getLatestDialog();
		RecyclerView targets = (RecyclerView) share.findViewById(R.id.recycler_view);

		// The last entry hands off to the system chooser; the wrapped intent's text is the title,
		// a comma and a link.
		click(row(targets, "更多"));
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("长城一日游 , http://"));

		// QQ answers the share as done: no "cancelled" or error message over the dialog
		click(row(targets, "QQ好友"));
		// The share dialog is still the latest dialog, so nothing was shown over it.
		assertEquals(share, ShadowDialog.getLatestDialog());

		click(row(targets, "微信好友"));
		// The WeChat reply arrives as a started WXEntryActivity, which finishes itself once built.
		waitUntil("WeChat answered", () -> shadowOf(detail).peekNextStartedActivity() != null);
		Activity wx = next(detail);
		assertTrue(wx instanceof WXEntryActivity);
		assertTrue(wx.isFinishing());
	}

	@Test
	public void commentsPageOnFromWhereTheLastPageEnded() {
		UserChapterDetailActivity detail = open("故宫雪景");
		// Called directly rather than by scrolling; each call asks for the next page.
		detail.onScrolledToBottom();
		// Pages of 20, 20 and then 5 give totals of 40 and 45.
		waitUntil("second page", () -> commentRows(detail) == 40);
		detail.onScrolledToBottom();
		waitUntil("third page", () -> commentRows(detail) == 45);
		List<String> shown = comments(detail);
		// Newest first across pages: row i shows comment 45 - i, so row 0 is 45 and row 44 is 1,
		// with nothing repeated or skipped.
		for (int i = 0; i < 45; i++) {
			assertEquals("第" + (45 - i) + "条评论", shown.get(i));
		}
		// a short page hides the footer: no more pages asked for
		detail.onScrolledToBottom();
		// Exactly three requests in all: the call after the 5-row page asked for nothing.
		waitForAnswers("queryworkcomments", 3);
		assertEquals(45, commentRows(detail));
	}

	@Test
	public void aCommentMayBeDeletedByItsWriterOrTheWorksOwnerOnly() throws Exception {
		loginAs(3, "老王");
		UserChapterDetailActivity detail = open("长城一日游");
		// User 3 wrote the first comment and not the second, so only the first offers delete.
		assertEquals(View.VISIBLE, menu(detail, "想去").findViewById(R.id.menu_delete_btn).getVisibility());
		assertEquals(View.GONE, menu(detail, "真好看！").findViewById(R.id.menu_delete_btn).getVisibility());

		// the work's owner may delete 小美's comment
		loginAs(1, "旅行家阿明");
		// The owner opens the page again through a new start screen, now logged in as user 1.
		UserChapterDetailActivity own = open("长城一日游");
		Dialog menu = menu(own, "真好看！");
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_reply_btn).getVisibility());
		click(menu.findViewById(R.id.menu_delete_btn));
		waitUntil("deleted", () -> !comments(own).contains("真好看！"));
		assertNull(comment("真好看！"));
	}

	@Test
	public void likingNeedsALoginAndTheOwnerCannotLikeButEdits() {
		UserChapterDetailActivity detail = open("长城一日游");
		click(detail, R.id.support_view);
		// Logged out, the like tap shows the login dialog instead of sending a like.
		assertNotNull(LoginDialog.getIntance());
		LoginDialog.getIntance().closeDialog();
		// After the dialog is closed, the count is unchanged.
		assertEquals("3", text(detail, R.id.support_num_text));

		loginAs(1, "旅行家阿明");
		UserChapterDetailActivity own = open("长城一日游");
		// The owner sees edit in place of like.
		assertEquals(View.GONE, own.findViewById(R.id.support_view).getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.edit_view).getVisibility());
	}

	@Test
	public void aWorkStillShowsWhenTheScreenTurnsBeforeItHasLoaded() {
		MainActivity main = launch(MainActivity.class);
		RecyclerView works = (RecyclerView) fragment(main, HomeHotFragment.class).getView().findViewById(R.id.recycler_view);
		waitUntil("hot works", () -> works.getAdapter() != null && works.getAdapter().getItemCount() > 20);
		click(row(works, "故宫雪景").findViewById(R.id.cover_img));
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<UserChapterDetailActivity> screen;
		// the server answers nothing until the screen has turned
		synchronized (mBackend.mStore) {
			screen = Robolectric.buildActivity(UserChapterDetailActivity.class, intent).setup();
			screen.recreate();
		}
		// After recreate, get() returns the new instance, which must still show the work.
		UserChapterDetailActivity detail = screen.get();
		waitUntil("work shown", () -> list(detail).getAdapter() != null);
		assertEquals("旅行家阿明 - 《故宫雪景》", text(detail, R.id.name_text));
	}
}
