/*
 * Resolves the launcher activity through the package manager, limited to the app's own package,
 * and runs it through Robolectric's full lifecycle once the local server is up. It then finds the
 * hot tab fragment's recycler view and runs queued main-thread work until that list has rows. Last
 * it walks the window's view tree twice: once to print the visible texts and once to draw the tree
 * into a bitmap.
 */
package com.norrorix.ly.store;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.ly.store.fragment.user.HomeHotFragment;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): starts the server replacement, launches the manifest's launcher activity under
 * Robolectric, waits until the home list shows its rows, prints the texts it shows and writes target/start.png. Not a test: surefire
 * runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Must come first: start() sets the stubs.server property before the activity sends its
		// first request. On a second run in the same process, start() also resets the server to
		// its seed data.
		backend.Backend.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Requires a launcher activity in this package; a null result fails on the next line.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
		// loaded: the home list (the hot tab, shown first) has its rows
		RecyclerView list = null;
		// Requires that the launcher activity is a FragmentActivity showing a HomeHotFragment;
		// otherwise list stays null and the wait loop fails on it.
		for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof HomeHotFragment) {
				list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
			}
		}
		// Each pass delivers the callbacks that background requests posted to the main looper,
		// then sleeps 100 ms. The loop gives up silently after 15000 ms and does not throw. It
		// counts the wrapped inner adapter's rows, not the wrapper's.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
				&& (list.getAdapter() == null || ((RecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount() == 0); Thread.sleep(100)) {
			ShadowLooper.idleMainLooper();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("START: " + activityClass.getName() + " shows:");
		printTexts(root);
		// A view with no size would give 0, and Bitmap.createBitmap throws on a zero width or
		// height.
		int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; if target/ does not exist, FileOutputStream throws.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("START: screenshot " + png.getAbsolutePath());
	}

	/**
	 * Depth-first and parent before children. A hidden or gone group is skipped with all its
	 * children, and buttons and edit fields also print because they are TextViews.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
