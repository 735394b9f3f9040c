/*
 * Robolectric tests that drive the people screens (a user's profile, the following and fans lists,
 * follow buttons on talent and search rows, and the owner's works popup) through their real views,
 * then check both what is shown and what mBackend.mStore recorded. Small helpers open a profile
 * from a userId extra, lay a RecyclerView out so its rows become child views, and find a row by
 * one of its shown texts. Each test logs in with loginAs first, and waits with waitUntil before
 * asserting, because lists and labels change only after the backend answers.
 */
package com.norrorix.ly.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.ly.store.a.MainActivity;
import com.norrorix.ly.store.a.diy.GroupMainActivity;
import com.norrorix.ly.store.a.user.UserChapterActivity;
import com.norrorix.ly.store.a.user.UserChapterDetailActivity;
import com.norrorix.ly.store.a.user.UserExportActivity;
import com.norrorix.ly.store.a.user.UserListActivity;
import com.norrorix.ly.store.a.user.UserSearchThreeActivity;
import com.norrorix.ly.store.dialog.user.EditChapterUploadDialog;
import com.norrorix.ly.store.fragment.user.HomeHotFragment;
import com.norrorix.ly.store.fragment.user.HomeTalentShowFragment;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * A user's profile, follow / unfollow, the following and fans lists, and one's own works (the popup,
 * delete, continue editing), with the rules they rest on.
 */
public class PeopleTest extends AppTest {

	/** A profile, as an avatar tap or the menu's "my works" row starts it, once its works are listed. */
	private static Activity profile(int userId) {
		// setup() takes the activity through create, start and resume, so it sends its load
		// request before this returns.
		Activity profile = Robolectric.buildActivity(UserChapterActivity.class, new Intent().putExtra("userId", userId)).setup().get();
		// The adapter is set only once the works have arrived, so waiting on it works for a
		// profile with any number of works.
		waitUntil("profile loaded", () -> list(profile).getAdapter() != null);
		return profile;
	}

	/** A list laid out tall enough for every row. */
	private static RecyclerView layout(RecyclerView list) {
		// RecyclerView creates child views only for rows that fit the laid-out area, so an exact
		// 1080 by 9000 layout gives rows far down the list views too; with no layout,
		// getChildCount() stays zero and row() finds nothing.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 9000);
		return list;
	}

	private static RecyclerView list(Activity activity) {
		return layout((RecyclerView) activity.findViewById(R.id.recycler_view));
	}

	/**
	 * Not laid out here; row() lays the list out on each lookup.
	 */
	private static RecyclerView list(Fragment tab) {
		return (RecyclerView) tab.getView().findViewById(R.id.recycler_view);
	}

	private static int rows(RecyclerView list) {
		// -1 while there is no adapter, so "not loaded yet" differs from an empty list of 0; the
		// cast means every list checked this way must be wrapped in RecyclerViewAdapter, and only
		// the inner adapter's items are counted.
		return list.getAdapter() == null ? -1 : ((RecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount();
	}

	/** The row of a list showing the text, or null. */
	private static View row(RecyclerView list, String text) {
		// Lays out again on every call so rows added or dropped since the last lookup are children
		// again.
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// contains is a match on a whole text, so "小美" matches only a view whose entire text
			// is that.
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		// Called only for its layout step, before the id is looked up.
		list(activity);
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of a view inside a bar (the rows have views with the same ids). */
	private static String text(Activity activity, int bar, int id) {
		// activity.findViewById returns the first view with the id, which may be in a row, so the
		// lookup starts at the bar.
		return ((TextView) activity.findViewById(bar).findViewById(id)).getText().toString();
	}

	/** Taps a button of the popup the "more" button of my work's row opens. */
	private static void popup(Activity profile, String title, int action) {
		// Throws if no row shows the title, so the title must be on screen in the profile's list.
		click(row(list(profile), title).findViewById(R.id.more_view));
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Pins the popup's four actions and their order for my own works.
		assertEquals("[分享, 编辑, 导出, 删除]", texts(content).toString());
		click(content.findViewById(action));
	}

	/** "确定" in the dialog asking before an unfollow. */
	private static void confirm() {
		// The unfollow's confirmation is the newest dialog Robolectric has recorded.
		click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.sure_text));
	}

	@Test
	public void aUsersProfileShowsTheirHeaderOverTheBlurredAvatarAndTheirPublicWorks() {
		// User 4 already follows the profile's owner, so the button below reads "已关注".
		loginAs(4, "阿花");
		MainActivity main = launch(MainActivity.class);
		RecyclerView hot = list(fragment(main, HomeHotFragment.class));
		waitUntil("hot works", () -> rows(hot) == 20);
		// Tapping the avatar in the "故宫雪景" row opens that work's owner's profile.
		click(row(hot, "故宫雪景").findViewById(R.id.user_img));
		Activity profile = next(main);
		assertTrue(profile instanceof UserChapterActivity);
		// next() returns the started activity before its works have loaded, so it waits again
		// here.
		waitUntil("profile loaded", () -> list(profile).getAdapter() != null);

		assertEquals("旅行家阿明", text(profile, R.id.titlebg_view, R.id.title_text));
		assertEquals("个性签名：“走遍中国”", text(profile, R.id.sign_text));
		assertEquals("3", text(profile, R.id.fansnum_text));
		assertEquals("1", text(profile, R.id.concernnum_text));
		assertEquals("已关注", text(profile, R.id.reverse_concern_text));
		// The riches row stays hidden on someone else's profile; on one's own it shows a number
		// ("50" in the my-works test).
		assertEquals(View.GONE, profile.findViewById(R.id.riches_view).getVisibility());
		// the owner's private work (东方明珠) is not shown to others
		assertEquals(5, rows(list(profile)));
		assertNotNull(row(list(profile), "长城一日游"));
		assertNull(row(list(profile), "东方明珠"));
		ImageView backdrop = (ImageView) profile.findViewById(R.id.main_view);
		// The blurred image is set later than the list, so it needs a wait of its own.
		waitUntil("blurred avatar behind the header", () -> backdrop.getDrawable() != null);
	}

	@Test
	public void followAndUnfollowFromAProfile() {
		loginAs(3, "老王");
		// User 3 starts out not following user 5.
		Activity profile = profile(5);
		assertEquals("加关注", text(profile, R.id.reverse_concern_text));
		click(profile, R.id.concern_view);
		waitUntil("followed", () -> text(profile, R.id.reverse_concern_text).equals("已关注"));
		// The label alone is not enough; the store must hold the follow too.
		assertTrue(mBackend.mStore.follows(3, 5));

		// an unfollow asks first
		click(profile, R.id.concern_view);
		// The unfollow runs only after "确定" is tapped in the dialog; the label and store checks
		// come after it.
		confirm();
		waitUntil("unfollowed", () -> text(profile, R.id.reverse_concern_text).equals("加关注"));
		assertFalse(mBackend.mStore.follows(3, 5));
	}

	@Test
	public void myFollowingAndFansListsMatchMyProfileCounts() {
		// Seeded data: user 1 has 3 fans and follows 1 user.
		loginAs(1, "旅行家阿明");
		Activity profile = profile(1);
		assertEquals("3", text(profile, R.id.fansnum_text));
		assertEquals("1", text(profile, R.id.concernnum_text));

		click(profile, R.id.fans_view);
		Activity fans = next(profile);
		assertTrue(fans instanceof UserListActivity);
		waitUntil("fans", () -> rows(list(fans)) == 3);
		for (String name : new String[]{"小美", "老王", "阿花"}) {
			// "关注" as a whole text is the follow-back button, distinct from "已关注" and "互相关注", so
			// each of the 3 fans is not yet followed back.
			assertTrue(texts(row(list(fans), name)).contains("关注"));
		}

		click(profile, R.id.my_concern_view);
		Activity following = next(profile);
		waitUntil("following", () -> rows(list(following)) == 1);
		assertTrue(texts(row(list(following), "摄影师大刘")).contains("已关注"));
	}

	@Test
	public void followsFromListRowsKeepCountsAndListsConsistentAndNeedALogin() {
		loginAs(1, "旅行家阿明");
		// fromType 2 opens the fans list of the userId, fromType 1 (below) the following list.
		Activity fans = Robolectric.buildActivity(UserListActivity.class, new Intent().putExtra("fromType", 2).putExtra("userId", 1)).setup().get();
		waitUntil("fans", () -> rows(list(fans)) == 3);
		click(row(list(fans), "小美").findViewById(R.id.operate_view));
		// Following a fan back turns the row's label into "互相关注".
		waitUntil("followed back", () -> texts(row(list(fans), "小美")).contains("互相关注"));

		Activity following = Robolectric.buildActivity(UserListActivity.class, new Intent().putExtra("fromType", 1).putExtra("userId", 1)).setup().get();
		// 2 rows: the 1 seeded follow plus 小美, followed back above.
		waitUntil("following", () -> rows(list(following)) == 2);
		// unfollowing from one's own following list drops the row
		click(row(list(following), "摄影师大刘").findViewById(R.id.operate_view));
		confirm();
		// On one's own following list an unfollow takes the row out, so the count drops from 2 to
		// 1.
		waitUntil("row dropped", () -> rows(list(following)) == 1);
		assertNull(row(list(following), "摄影师大刘"));

		Activity mine = profile(1);
		// The profile count agrees with the list: 2 follows minus the one just dropped.
		assertEquals("1", text(mine, R.id.concernnum_text));
		Activity other = profile(5);
		assertEquals("1", text(other, R.id.fansnum_text));
		assertEquals("加关注", text(other, R.id.reverse_concern_text));

		// logged out: the server refuses, the button stays
		Util.setLoginUserId(RuntimeEnvironment.getApplication(), 0);
		Activity stranger = profile(5);
		click(stranger, R.id.concern_view);
		// String.valueOf turns a missing toast into "null" instead of throwing while waiting.
		waitUntil("refused", () -> "请先登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("加关注", text(stranger, R.id.reverse_concern_text));
		// The refused follow leaves user 5's fans count at 1.
		assertEquals(1, mBackend.mStore.fansCount(5));
	}

	@Test
	public void talentRowsAndSearchRowsFollowToo() {
		loginAs(3, "老王");
		MainActivity main = launch(MainActivity.class);
		// Switches the home screen to the talent tab.
		click(main, R.id.first_text);
		RecyclerView talent = list(fragment(main, HomeTalentShowFragment.class));
		waitUntil("talent works", () -> rows(talent) == 20);
		// most watched first: 田子坊 by 小美
		click(row(talent, "《田子坊》").findViewById(R.id.concern_view));
		waitUntil("followed from the talent row", () -> texts(row(talent, "《田子坊》")).contains("已关注"));
		// The "《田子坊》" row belongs to user 2, so the follow is stored as 3 to 2.
		assertTrue(mBackend.mStore.follows(3, 2));

		UserSearchThreeActivity search = Robolectric.buildActivity(UserSearchThreeActivity.class).setup().get();
		click(search, R.id.selecttype_view);
		// user_view in the type popup sets the search to users.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.user_view));
		EditText keyword = (EditText) search.findViewById(R.id.search_edit);
		keyword.setText("阿花");
		keyword.requestFocus();
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		RecyclerView found = (RecyclerView) search.findViewById(R.id.recycler_view);
		// Waits on the row itself, not a count, since the search result may hold other users.
		waitUntil("users found", () -> row(found, "阿花") != null);
		click(row(found, "阿花").findViewById(R.id.operate_view));
		waitUntil("followed from the search row", () -> texts(row(found, "阿花")).contains("已关注"));
		assertTrue(mBackend.mStore.follows(3, 4));
	}

	@Test
	public void myWorksListMyPrivateWorkAndOfferShareAndExport() {
		loginAs(1, "旅行家阿明");
		Activity profile = profile(1);
		// On one's own profile the title bar reads "我的作品" instead of a name.
		assertEquals("我的作品", text(profile, R.id.titlebg_view, R.id.title_text));
		assertEquals("50", text(profile, R.id.richesnum_text));
		// my private work too
		assertEquals(6, rows(list(profile)));
		assertNotNull(row(list(profile), "东方明珠"));

		popup(profile, "故宫雪景", R.id.share_text);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Choosing share opens a dialog and closes the popup.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		popup(profile, "故宫雪景", R.id.export_text);
		Intent export = shadowOf(profile).getNextStartedActivity();
		assertEquals(UserExportActivity.class.getName(), export.getComponent().getClassName());
		// "故宫雪景" is work 6; the export screen gets its id as chapterId.
		assertEquals(6, export.getIntExtra("chapterId", 0));
		// edit and delete: see the tests of continuing to edit and of deleting
	}

	@Test
	public void deletingMyWorkRemovesItFromEveryList() {
		loginAs(1, "旅行家阿明");
		Activity profile = profile(1);
		popup(profile, "长城一日游", R.id.delete_text);
		// Deleting drops the list from 6 rows to 5.
		waitUntil("deleted", () -> rows(list(profile)) == 5);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(row(list(profile), "长城一日游"));
		// A freshly opened profile also shows 5, so the delete reached the store and not only the
		// local list.
		assertEquals(5, rows(list(profile(1))));

		MainActivity main = launch(MainActivity.class);
		RecyclerView hotList = list(fragment(main, HomeHotFragment.class));
		waitUntil("hot works", () -> rows(hotList) == 20);
		// The first page holds 20 works; reaching the bottom loads the rest.
		fragment(main, HomeHotFragment.class).onScrolledToBottom();
		// the owner sees all 26 seeded works but the deleted one
		waitUntil("all hot works but the deleted one", () -> rows(hotList) == 25);

		// chapterId 1 is the work deleted above.
		Activity detail = Robolectric.buildActivity(UserChapterDetailActivity.class, new Intent().putExtra("chapterId", 1)).setup().get();
		// The detail page closes itself when its work no longer exists.
		waitUntil("the deleted work's page closes", detail::isFinishing);
	}

	@Test
	public void onlyTheOwnerMayDeleteAWork() {
		loginAs(1, "旅行家阿明");
		Activity other = profile(2);
		// The "more" button that opens the delete popup is hidden on another user's works.
		assertEquals(View.GONE, list(other).getChildAt(1).findViewById(R.id.more_view).getVisibility());
	}

	@Test
	public void continueEditingMyWorkFetchesItsFilesAndOpensItsGroups() throws Exception {
		loginAs(1, "旅行家阿明");
		Activity profile = profile(1);
		popup(profile, "故宫雪景", R.id.edit_text);
		Intent edit = shadowOf(profile).getNextStartedActivity();
		// The edit intent starts an activity that fetches the work and then finishes.
		Activity engine = Robolectric.buildActivity(EditChapterUploadDialog.class, edit).setup().get();
		waitUntil("the engine fetched the work", engine::isFinishing);
		// Its path holds the logged-in user 1 and work 6.
		File dir = new File("/mnt/sdcard/9man/ly/datas/recorder/1/6/");
		assertEquals("故宫雪景", new JSONObject(FileUtil.getIntance().readFile(dir + "/s0.so")).getString("name"));
		assertTrue(new File(dir, "images/p1.png").isFile());

		// Robolectric does not pass the result of a separately built activity back by itself, so
		// the engine's result code and intent are handed to the profile by hand.
		shadowOf(profile).receiveResult(edit, shadowOf(engine).getResultCode(), shadowOf(engine).getResultIntent());
		waitUntil("editing opened", () -> shadowOf(profile).peekNextStartedActivity() != null);
		Activity groups = next(profile);
		assertTrue(groups instanceof GroupMainActivity);
		// The first group of this work has 2 scenes.
		waitUntil("the first group's scenes", () -> list(groups).getAdapter() != null && list(groups).getAdapter().getItemCount() == 2);
		assertEquals("组1", text(groups, R.id.title_head, R.id.title_text));
		click(groups, R.id.title_view);
		List<String> groupNames = texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		// containsAll allows other texts in the popup; the list is the failure message.
		assertTrue(groupNames.toString(), groupNames.containsAll(Arrays.asList("组1", "组2")));
	}
}
