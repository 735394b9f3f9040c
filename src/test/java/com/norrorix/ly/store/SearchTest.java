/*
 * Robolectric tests of finding works: the work-type list and its paged works, the keyword screen
 * with its works, users and city modes, and the profiles and detail pages their rows open. Helpers
 * lay the list out so rows exist, count rows through the inner adapter when the list is wrapped,
 * pick a mode in the type popup, and type a keyword and press Enter. Tests add works to
 * mBackend.mStore or hold its lock to force paging and to have two searches in flight at once.
 */
package com.norrorix.ly.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.norrorix.ly.store.a.MainActivity;
import com.norrorix.ly.store.a.user.UserChapterActivity;
import com.norrorix.ly.store.a.user.UserChapterDetailActivity;
import com.norrorix.ly.store.a.user.UserSearchChapterActivity;
import com.norrorix.ly.store.a.user.UserSearchChapterItemActivity;
import com.norrorix.ly.store.a.user.UserSearchThreeActivity;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Store;

/** Search by work type and by keyword (works, users, city). */
public class SearchTest extends AppTest {

	/**
	 * An exact 1080 by 9000 layout so rows far down the list get child views for texts() and
	 * findViewByPosition.
	 */
	private static RecyclerView list(Activity activity) {
		RecyclerView view = (RecyclerView) activity.findViewById(R.id.recycler_view);
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 9000);
		return view;
	}

	private static int rows(Activity activity) {
		RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
		// No adapter counts as 0 here; a wrapped adapter is unwrapped so only the inner adapter's
		// items are counted.
		return adapter == null ? 0 : adapter instanceof RecyclerViewAdapter
				? ((RecyclerViewAdapter) adapter).getInnerAdapter().getItemCount() : adapter.getItemCount();
	}

	/** The row at a position of the activity's list. */
	private static View row(Activity activity, int position) {
		// findViewByPosition returns null for a position that has no laid-out view, so the list is
		// laid out first.
		return list(activity).getLayoutManager().findViewByPosition(position);
	}

	/** Picks a type in the popup (R.id.chapter_view, user_view or city_view). */
	private static void choose(Activity search, int id) {
		click(search, R.id.selecttype_view);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(popup.getContentView().findViewById(id));
	}

	/** Types a keyword and presses Enter. */
	private static void search(Activity search, String keyword) {
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		// The field gets focus first so the key events reach it.
		edit.requestFocus();
		edit.setText(keyword);
		// Both a down and an up Enter are sent.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static List<String> shown(Activity activity) {
		return texts(list(activity));
	}

	@Test
	public void searchByTypeAndByKeywordOpensWorksAndProfiles() throws Exception {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.search_view);
		Activity types = next(main);
		assertTrue(types instanceof UserSearchChapterActivity);
		// Five work types are listed.
		waitUntil("work types", () -> rows(types) == 5);
		assertTrue(shown(types).containsAll(Arrays.asList("旅游", "生活", "购物", "景点", "其他")));

		// 生活 (type 2): 20 works, then the rest when the list reaches its bottom
		for (int i = 0; i < 20; i++) {
			// Each copy is made from work 2's JSON text, so it shares no object with work 2, and
			// gets its own workid (100 to 119), title and upload time.
			mBackend.mStore.mWorks.add(new JSONObject(Store.find(mBackend.mStore.mWorks, "workid", 2).toString())
					.put("workid", 100 + i).put("title", "生活" + i).put("uploadtime", "2026-11-01 00:00:00"));
		}
		// The expected total is counted from the store after the copies are added: public works of
		// type 2.
		int life = Store.filter(mBackend.mStore.mWorks, w -> w.optInt("type") == 2 && w.optInt("ispublic") == 1).size();
		// Row 1 is the "生活" type.
		click(row(types, 1).findViewById(R.id.type_view));
		Activity item = next(types);
		assertTrue(item instanceof UserSearchChapterItemActivity);
		waitUntil("first page", () -> rows(item) == 20);
		// newest first: 香山红叶 (2026-12-12) is the newest 生活 work
		assertTrue(texts(row(item, 0)).contains("《香山红叶》"));
		((UserSearchChapterItemActivity) item).onScrolledToBottom();
		// The second page brings the list up to every public type-2 work, life in all.
		waitUntil("second page", () -> rows(item) == life);
		click(row(item, 0).findViewById(R.id.chapteritem_view));
		Intent work = shadowOf(item).getNextStartedActivity();
		assertEquals(UserChapterDetailActivity.class.getName(), work.getComponent().getClassName());
		// The newest "生活" work, "香山红叶", is work 12.
		assertEquals(12, work.getIntExtra("chapterId", 0));

		// the keyword screen: works by default, then users as chosen in the popup
		click(types, R.id.searchedit_view);
		Activity search = next(types);
		assertTrue(search instanceof UserSearchThreeActivity);
		search(search, "长城");
		// Only one work matches "长城".
		waitUntil("works found", () -> rows(search) == 1);
		assertTrue(shown(search).contains("《长城一日游》"));
		click(row(search, 0).findViewById(R.id.chapteritem_view));
		work = shadowOf(search).getNextStartedActivity();
		assertEquals(UserChapterDetailActivity.class.getName(), work.getComponent().getClassName());
		// "长城一日游" is work 1.
		assertEquals(1, work.getIntExtra("chapterId", 0));

		choose(search, R.id.user_view);
		// The popup choice shows in the type button as "用户".
		assertTrue(texts(search.findViewById(R.id.selecttype_view)).contains("用户"));
		search(search, "小美");
		waitUntil("user found", () -> shown(search).contains("小美"));
		assertEquals(1, rows(search));
		click(row(search, 0).findViewById(R.id.item_view));
		Intent profile = shadowOf(search).getNextStartedActivity();
		assertEquals(UserChapterActivity.class.getName(), profile.getComponent().getClassName());
		// 小美 is user 2.
		assertEquals(2, profile.getIntExtra("userId", 0));
	}

	@Test
	public void cityFindsItsUsersABlankKeywordIsRefusedAndALaterPickKeepsThePaging() {
		Activity search = launch(UserSearchThreeActivity.class);
		// A keyword of only spaces counts as blank.
		search(search, "   ");
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		// With both search endpoints at 0 answers, the blank keyword sent no request.
		waitForAnswers("searchworks", 0);
		waitForAnswers("searchusers", 0);
		assertEquals(0, rows(search));

		// every public work's content ends in 美好回忆: a first page of works, a type picked for the next
		// search, then the bottom of the list still brings the rest of the works
		search(search, "美好回忆");
		// The first page holds 20 works.
		waitUntil("first page of works", () -> rows(search) == 20);
		// Choosing users now applies to the next search; the scroll below still pages the works
		// search.
		choose(search, R.id.user_view);
		((UserSearchThreeActivity) search).onScrolledToBottom();
		// The expected total is every work visible to user id 0.
		int all = mBackend.mStore.visibleWorks(0).size();
		waitUntil("the rest of the works", () -> rows(search) == all);
		// Work 1 comes after the first page, so its title shows that the later pages arrived.
		assertTrue(shown(search).toString(), shown(search).contains("《" + mBackend.mStore.work(1).optString("title") + "》"));

		// a city lists the users who live there
		choose(search, R.id.city_view);
		search(search, "北京");
		// Two users live in 北京.
		waitUntil("users in 北京", () -> rows(search) == 2);
		assertTrue(shown(search).containsAll(Arrays.asList("旅行家阿明", "阿花")));
	}

	@Test
	public void aNewSearchWhileTheLastOneLoadsShowsTheNewOne() {
		Activity search = launch(UserSearchThreeActivity.class);
		// the server answers nothing until the second search is sent
		synchronized (mBackend.mStore) {
			search(search, "长城");
			search(search, "故宫");
		}
		// Only the second search's single result is shown, not "长城".
		waitUntil("works found", () -> rows(search) == 1);
		assertTrue(shown(search).toString(), shown(search).contains("《故宫雪景》"));
	}
}
