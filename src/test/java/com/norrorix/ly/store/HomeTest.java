/*
 * Drives MainActivity's home screen under Robolectric against the backend in mBackend, and checks
 * each of the four tabs against the seeded store. The static helpers find a fragment's
 * recycler_view, count its works through the wrapping RecyclerViewAdapter, and lay the list out at
 * 1080 by 1920 so that rows exist as child views. Expected counts and orders are computed from
 * mBackend.mStore rather than written in, so only the titles the tests name depend on the seed.
 * Some tests set system properties before launch; noCity removes the city one after every test.
 */
package com.norrorix.ly.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrorix.ly.store.a.MainActivity;
import com.norrorix.ly.store.a.user.ChapterListActivity;
import com.norrorix.ly.store.fragment.user.HomeCityWideFragment;
import com.norrorix.ly.store.fragment.user.HomeHotFragment;
import com.norrorix.ly.store.fragment.user.HomeNewFragment;
import com.norrorix.ly.store.fragment.user.HomeTalentShowFragment;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import backend.Store;

/** The start and the four home tabs, filled from the server replacement. */
public class HomeTest extends AppTest {

	@After
	public void noCity() {
		// Runs after every test, pass or fail, so a test that launches without a city never sees
		// one left by an earlier test.
		System.clearProperty("stubs.location.city");
	}

	private static RecyclerView list(Fragment fragment) {
		// getView is null until the fragment has created its view, so call this only after the
		// fragment is attached and shown.
		return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
	}

	/** The works a list shows (its rows without its header and footer). */
	private static int rows(RecyclerView list) {
		RecyclerView.Adapter adapter = list.getAdapter();
		// Returns 0 while no adapter is set, so waitUntil can poll before the first load arrives.
		// The inner adapter holds only the works: a first page of 20 works counts 20, even though
		// the outer adapter also holds the header and footer.
		return adapter == null ? 0 : ((RecyclerViewAdapter) adapter).getInnerAdapter().getItemCount();
	}

	private static int rows(Fragment fragment) {
		return rows(list(fragment));
	}

	/** The server's 生活 works in 北京, which the city tab's 生活 shortcut lists. */
	private List<JSONObject> lifeInBeijing() {
		// Matches by prefix, so an address such as 北京市 followed by a district counts as well.
		return Store.filter(mBackend.mStore.visibleWorks(0), w -> w.optString("address").startsWith("北京") && w.optInt("type") == 2);
	}

	/** The row at a position of the list (its headers included), scrolled into a phone screen. */
	private static View row(Fragment fragment, int position) {
		RecyclerView view = list(fragment);
		// Scrolling first puts the position inside the window the layout fills; findViewByPosition
		// returns null for a position that has no attached view.
		view.scrollToPosition(position);
		// Robolectric runs no layout pass here, so the list is measured and laid out by hand for
		// the scroll to take effect.
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 1920);
		return view.getLayoutManager().findViewByPosition(position);
	}

	private static List<String> firstRowTexts(Fragment fragment, int headers) {
		// The headers argument is taken as a position, so with one header row it would read
		// position 1, the first work.
		return texts(row(fragment, headers));
	}

	/** The first talent row of a user's work, by the user's name. */
	private static View rowOf(Fragment fragment, String name) {
		for (int i = 0; i < rows(fragment); i++) {
			if (texts(row(fragment, i)).contains(name)) {
				// Lays the list out once more and returns that view, rather than the one the check
				// used, because each layout can rebind rows.
				return row(fragment, i);
			}
		}
		// Fails with the name instead of returning null, so a missing row shows who was sought.
		throw new AssertionError("no row of " + name);
	}

	@Test
	public void startShowsHotWorksAsksForStorageAndExitsOnSecondBack() {
		// The permission is denied before launch, so the activity must ask for it, and the shadow
		// records that request.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = launch(MainActivity.class);
		// The pager starts on item 1, the hot tab, not on item 0.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		HomeHotFragment hot = fragment(main, HomeHotFragment.class);
		// 20 is one page of works.
		waitUntil("hot works", () -> rows(hot) == 20);
		// most liked first: 故宫雪景 has four likes in the seed
		assertTrue(firstRowTexts(hot, 0).contains("故宫雪景"));

		main.onBackPressed();
		assertFalse(main.isFinishing());
		// The first back does not finish the activity and only shows the double-exit hint.
		assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.jm_double_exit_str)));
		// Moving the clock two seconds ahead lets the hint's time run out.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		// The condition is true at once; the call only makes one pass through waitUntil after the
		// clock has moved.
		waitUntil("exit hint expired", () -> true);
		main.onBackPressed();
		// A back after the hint expires starts over, and only a second back while the new hint is
		// shown finishes the activity.
		assertFalse("a back after the hint expired only shows it again", main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void hotTabLoadsTheNextPageAtTheBottomAndNoMore() {
		MainActivity main = launch(MainActivity.class);
		HomeHotFragment hot = fragment(main, HomeHotFragment.class);
		waitUntil("first page", () -> rows(hot) == 20);
		hot.onScrolledToBottom();
		// The second page adds 5 works, which brings the list to 25.
		waitUntil("second page", () -> rows(hot) == 25);
		hot.onScrolledToBottom();
		// Two answers are the two pages already loaded; the scroll at the end must not add rows,
		// so the count stays at 25.
		waitForAnswers("queryrecommendworks", 2);
		assertEquals(25, rows(hot));
	}

	@Test
	public void talentTabListsTalentWorksAndFollowsForTheUserSignedInAfterTheStart() throws Exception {
		MainActivity main = launch(MainActivity.class);
		// first_text selects the talent tab.
		click(main, R.id.first_text);
		HomeTalentShowFragment talent = fragment(main, HomeTalentShowFragment.class);
		waitUntil("talent works", () -> rows(talent) == 20);
		// most watched first, among the works of users with a talent level (老王 has none)
		JSONObject mostWatched = null;
		for (JSONObject work : mBackend.mStore.visibleWorks(0)) {
			// The strict comparison keeps the earlier work when two have the same view count.
			if (work.optInt("userid") != 3 && (mostWatched == null || work.optInt("viewcount") > mostWatched.optInt("viewcount"))) {
				mostWatched = work;
			}
		}
		// The talent row shows titles inside 《 and 》.
		assertTrue(firstRowTexts(talent, 0).contains("《" + mostWatched.optString("title") + "》"));

		// Giving work 1 a view count of 999 in the store makes it the most watched, so after the
		// refresh it must be the first row.
		Store.find(mBackend.mStore.mWorks, "workid", 1).put("viewcount", 999);
		// 旅行家阿明 signs in after the start; he follows 摄影师大刘 and not 小美
		signIn(main, "aming88", "123456");
		// onRefresh is called directly rather than through a swipe gesture.
		talent.onRefresh();
		waitUntil("refreshed", () -> firstRowTexts(talent, 0).contains("《长城一日游》"));
		// Row 0 is work 1, which belongs to the user now signed in, so it has no follow button.
		assertEquals("no follow button on one's own work", View.GONE, row(talent, 0).findViewById(R.id.concern_view).getVisibility());
		assertTrue(texts(rowOf(talent, "摄影师大刘")).contains("已关注"));
		View notFollowed = rowOf(talent, "小美");
		assertTrue(texts(notFollowed).contains("关注"));
		// Tapping follow must reach the server (user 1 follows user 2) before the row changes its
		// label.
		click(notFollowed.findViewById(R.id.concern_view));
		waitUntil("followed on the server", () -> mBackend.mStore.follows(1, 2));
		// rowOf searches again because the tap may rebind the rows.
		waitUntil("shown as followed", () -> texts(rowOf(talent, "小美")).contains("已关注"));
	}

	@Test
	public void cityTabSearchesTheLocatedCityAndItsShortcutsOpenTheirCategory() throws Exception {
		// Set before launch, so the city tab already has a located city when it first searches.
		System.setProperty("stubs.location.city", "北京市");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.third_text);
		HomeCityWideFragment city = fragment(main, HomeCityWideFragment.class);
		waitUntil("works in 北京", () -> rows(city) > 0);
		int inBeijing = Store.filter(mBackend.mStore.visibleWorks(0), w -> w.optString("address").startsWith("北京")).size();
		// The tab lists every visible work whose address starts with 北京, not just one page of
		// them.
		assertEquals(inBeijing, rows(city));

		// second_view is the 生活 shortcut of the city tab.
		click(city.getView().findViewById(R.id.second_view));
		Activity life = next(main);
		assertTrue(life instanceof ChapterListActivity);
		RecyclerView lifeList = (RecyclerView) life.findViewById(R.id.recycler_view);
		List<JSONObject> lifeInBeijing = lifeInBeijing();
		waitUntil("生活 works in 北京", () -> rows(lifeList) == lifeInBeijing.size());
		// A screen 4000 pixels tall lets every matching title be laid out at once for the check
		// below.
		lifeList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lifeList.layout(0, 0, 1080, 4000);
		for (JSONObject work : lifeInBeijing) {
			// The failure message carries every text on the list.
			assertTrue(texts(lifeList).toString(), texts(lifeList).toString().contains(work.optString("title")));
		}
	}

	@Test
	public void newestTabListsTheNewestWorkFirst() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.fourth_text);
		HomeNewFragment newest = fragment(main, HomeNewFragment.class);
		waitUntil("newest works", () -> rows(newest) == 20);
		JSONObject latest = null;
		for (JSONObject work : mBackend.mStore.visibleWorks(0)) {
			// Upload times are compared as strings; for timestamps of a fixed width this gives the
			// same order as comparing the times, and on a tie the first work found is kept.
			if (latest == null || work.optString("uploadtime").compareTo(latest.optString("uploadtime")) > 0) {
				latest = work;
			}
		}
		assertTrue(firstRowTexts(newest, 0).contains(latest.optString("title")));
	}

	@Test
	public void hotTabPulledToRefreshWhileItsNextPageLoadsEndsOnTheFirstPage() {
		MainActivity main = launch(MainActivity.class);
		HomeHotFragment hot = fragment(main, HomeHotFragment.class);
		waitUntil("first page", () -> rows(hot) == 20);
		// Starts the second page's request, then refreshes before that page is answered.
		hot.onScrolledToBottom();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) hot.getView().findViewById(R.id.swipe_view);
		// Since onRefresh is called directly, the spinner is turned on by hand, the way a pull
		// would turn it on; the app must turn it off.
		swipe.setRefreshing(true);
		hot.onRefresh();
		// The three answers are the first page, the second page and the refresh; whatever order
		// they come in, the list must end as a single fresh page of 20.
		waitForAnswers("queryrecommendworks", 3);
		assertEquals(20, rows(hot));
		assertTrue(firstRowTexts(hot, 0).contains("故宫雪景"));
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void categoryWhoseFirstLoadFailedShowsTheReloadIconAndATapLoadsIt() throws Exception {
		System.setProperty("stubs.location.city", "北京市");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.third_text);
		HomeCityWideFragment city = fragment(main, HomeCityWideFragment.class);
		waitUntil("works in 北京", () -> rows(city) > 0);

		// the server cannot be reached (a closed port) while the 生活 shortcut's list first loads
		int closed;
		// Binding to port 0 gets a free port, and closing the socket leaves nothing listening on
		// it, so a connection there is refused.
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			closed = socket.getLocalPort();
		}
		// Only the request made after this point goes to the closed port; the city tab has already
		// loaded from the real backend.
		System.setProperty("stubs.server", InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed);
		click(city.getView().findViewById(R.id.second_view));
		Activity life = next(main);
		View reload = life.findViewById(R.id.reload_img);
		waitUntil("reload icon", () -> reload.getVisibility() == View.VISIBLE);
		// isShown is true only when every ancestor is visible, so the parent is checked first to
		// show which view is hidden.
		assertEquals("the icon's parent is shown", View.VISIBLE, ((View) reload.getParent()).getVisibility());
		assertTrue(reload.isShown());

		// The real address is put back before the tap, so the reload reaches the backend.
		System.setProperty("stubs.server", mBackend.address());
		click(reload);
		RecyclerView lifeList = (RecyclerView) life.findViewById(R.id.recycler_view);
		int lifeInBeijing = lifeInBeijing().size();
		waitUntil("生活 works in 北京", () -> rows(lifeList) == lifeInBeijing);
		// Once the list has loaded, the reload icon is no longer shown.
		assertFalse(reload.isShown());
	}
}
