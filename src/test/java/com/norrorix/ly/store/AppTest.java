/*
 * Drives the app under Robolectric for the job tests. Before each test, startFresh resets the
 * static singleton fields it finds by scanning the compiled app classes, clears the click guard
 * and the app's storage directories, starts the Backend and grants storage permission. Tests then
 * act through click, type, launch and next, each of which runs the main looper so that posted work
 * lands before the test looks. waitUntil and waitForAnswers pump that looper while the Backend
 * answers on other threads. Activities built by next are kept in a static map so that screen and
 * backTo can drive their lifecycles later.
 */
package com.norrorix.ly.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.db.UserDao;
import com.norrorix.ly.store.fragment.user.UserSlidMenuFragment;
import com.norrorix.ly.store.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.alipay.sdk.app.PayTask;

/**
 * Base of the job tests: each test starts from a fresh app (no singleton left from another test, no
 * files under /mnt/sdcard/9man) with the server replacement running on its seeded data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Started anew by every startFresh; tests read its store and its per-route answer counts.
	 */
	protected Backend mBackend;

	/** The activities next() built, with their controllers. */
	private static final Map<Activity, ActivityController<? extends Activity>> sScreens = new HashMap<>();

	/**
	 * Runs before every test, so each test begins with no singletons, no old screens and an empty
	 * external storage tree.
	 */
	@Before
	public void startFresh() throws Exception {
		// Cleared first so that screen() can never return an activity built for an earlier test's
		// application.
		sScreens.clear();
		// The path is relative to the working directory; if it is missing, listFiles returns null
		// and nothing is reset, without any error.
		resetSingletons(new File("target/classes/com/norrorix/ly/store"), "com.norrorix.ly.store");
		// mLastClickTime is a static, so it outlives a test while Util stays loaded; -1 puts it
		// before any clock value the next test reaches.
		Field lastClick = Util.class.getDeclaredField("mLastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, -1);
		// Both trees are removed so that downloads and drafts from an earlier test can't satisfy
		// this test's checks.
		for (String dir : new String[]{"/mnt/sdcard/9man", "/mnt/sdcard/9manDownload"}) {
			delete(new File(dir));
		}
		mBackend = Backend.start();
		PayTask.answerPaidForTest(false);
		// the user granted storage at an earlier start (HomeTest covers the first start's request)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Clears each static field of an app class that holds an instance of that class (its singleton). */
	private static void resetSingletons(File dir, String pkg) throws Exception {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable directory, and the loop then simply
		// does nothing.
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (files[i].isDirectory()) {
				// Subdirectories become subpackages; for example, fragment/user under
				// com.norrorix.ly.store is scanned as com.norrorix.ly.store.fragment.user.
				resetSingletons(files[i], pkg + "." + name);
			} else if (name.endsWith(".class") && !name.startsWith("R$") && !name.equals("R.class")) {
				// R and R$ classes, which hold only resource ids, are skipped. Six characters
				// strip ".class", so Foo$Bar.class loads as pkg.Foo$Bar. Passing false loads the
				// class without running its static initialisers.
				Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, AppTest.class.getClassLoader());
				for (Field field : type.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					// Only a non-final static whose type is exactly the declaring class is nulled.
					// Final fields and fields typed as a supertype or interface are left as they
					// are.
					if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		}
	}

	/**
	 * Goes depth first because File.delete fails on a non-empty directory. Failures are ignored,
	 * and a missing path does nothing.
	 */
	protected static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Runs the main looper until the condition holds (requests answer on other threads), or fails. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// Uses 15 seconds of real time, not the shadow clock, because the backend answers on real
		// threads.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idles before checking, so callbacks already posted to the main thread count toward
			// the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Sleeps 20 ms between polls to give the request threads time to progress.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * Waits until the server has answered the route's requests and the app has taken each answer, then
	 * checks that the app asked so many times.
	 */
	protected void waitForAnswers(String route, int times) {
		// Both must hold. The count can reach times while an OkHttp call is still delivering its
		// answer, and zero running calls means the callback has been handed off.
		waitUntil(route + " answered", () -> mBackend.answered(route) >= times
				&& OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
		// Runs the callbacks those finished calls posted, so the screen shows the answers.
		shadowOf(Looper.getMainLooper()).idle();
		// Checked as equality, so extra requests fail the test; for example, times 3 with 4
		// answered fails here.
		assertEquals(route + " requests", times, mBackend.answered(route));
	}

	/** A user's tap: later than the app's double-click guard, then the click, then the looper. */
	protected static void click(View view) {
		// Moving the shadow clock a second ahead makes each tap count as a separate tap for the
		// app's click guard.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Fails with the missing id instead of a NullPointerException deep inside click.
		assertNotNull("no view " + id, view);
		click(view);
	}

	/** The app's start, as the host launches it. */
	protected static <T extends Activity> T launch(Class<T> type) {
		// setup() runs create, start, resume and visible. The controller is not kept, so screen()
		// returns null for launched activities.
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Builds and shows the activity the given one started last, as the host would. */
	protected static Activity next(Activity from) {
		// getNextStartedActivity consumes the intent, so each start can be built only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
			// Kept so that screen() and backTo() can move this activity through later lifecycle
			// steps.
			sScreens.put(screen.get(), screen);
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The controller of an activity next() built, to take it through its lifecycle as the host does. */
	protected static ActivityController<? extends Activity> screen(Activity activity) {
		// Returns null for any activity not built by next(), such as one from launch().
		return sScreens.get(activity);
	}

	/** The user comes back to a screen (built by next()) that another one covered. */
	protected static void backTo(Activity activity) {
		// Pause then resume is the lifecycle step a covered screen goes through when it is shown
		// again.
		screen(activity).pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A view laid out on a tall phone screen (a list shows all its rows). */
	protected static <T extends View> T laidOut(T view) {
		// Fixed at 1080 by 4000 pixels. RecyclerView creates children only for rows that fit, so
		// the tall height makes every row of a short list a child.
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 4000);
		return view;
	}

	/** The fragment of the given type that an activity holds. */
	protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		// The first match in the support fragment manager's order wins.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The side menu's row showing the label, or null. */
	protected static View menuRow(String label) {
		// Re-laid out on each call so that rows added since are children; contains matches a whole
		// text, not part of one.
		RecyclerView rows = laidOut((RecyclerView) UserSlidMenuFragment.getIntance().getView().findViewById(R.id.recycler_view));
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).contains(label)) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	/** Logs a seeded user in the way the app keeps a login: its t_user row and the login id. */
	protected static UserInfo loginAs(int userId, String name) {
		UserInfo user = new UserInfo();
		user.mUserId = userId;
		user.mName = name;
		// Writes only the local row and the stored id; no request reaches the backend.
		UserDao.getInstan(RuntimeEnvironment.getApplication()).insertUser(user);
		Util.setLoginUserId(RuntimeEnvironment.getApplication(), userId);
		return user;
	}

	/** Signs in as a user does: side menu, its login dialog, account and password; returns the login screen. */
	protected static Activity signIn(Activity main, String account, String password) {
		// Each click idles the looper, so the slide menu and then the dialog exist before the next
		// lookup.
		click(main, R.id.usercenter_view);
		click(UserSlidMenuFragment.getIntance().getView().findViewById(R.id.user_view));
		// The latest dialog is the one the user view's tap just opened.
		click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.existloginaccount_view));
		Activity login = next(main);
		type(login, R.id.account_edit, account);
		type(login, R.id.password_edit, password);
		click(login, R.id.login_btn);
		// The login screen finishes itself only after the server's answer, which comes on another
		// thread.
		waitUntil("signed in", login::isFinishing);
		return login;
	}

	/**
	 * Sets the text directly with no key events; the test must tap a button afterwards.
	 */
	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The visible texts under a view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is not VISIBLE hides its whole subtree; parents are not checked, so start
		// from a shown view.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so blank labels add no entries.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		// Pre-order: a view's own text comes before its children's; for example, a row with a
		// title then a count gives [title, count].
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
