/*
 * Drives the Cocos2dxDisplayPSActivity decorating screen end to end and checks what it writes to
 * the album's diy.so. decorate builds a one-photo album through the Album helpers, plays it once
 * so the widget pack is on disk, then walks from the caption screen to the preview to the
 * decorating screen. mPreview keeps that preview so again() can reopen the decorating screen for
 * the same photo in a new session. panel and last pick a tool's newest item, and saved reads back
 * the datas array that the last closed session wrote.
 */
package com.norrorix.ly.store;

import static com.norrorix.ly.store.Album.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norrorix.ly.store.a.MainActivity;
import com.norrorix.ly.store.a.diy.DiyPreViewPhotosActivity;
import com.norrorix.ly.store.a.diy.DiyTextImageEditActivity;
import com.norrorix.ly.store.a.diy.GroupMainActivity;
import com.norrorix.ly.store.a.diy.WidgetClassifyActivity;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.display.Cocos2dxDisplayPSActivity;
import com.norrorix.ly.store.fragment.diy.MoreWidgetLocalFragment;
import com.norrorix.ly.store.fragment.diy.MoreWidgetOnLineFragment;
import com.norrorix.ly.store.utils.file.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import java.io.File;

/** Decorating a photo of an album with text boxes, stickers and animations. */
public class DecorateTest extends AppTest {

	/**
	 * As a JUnit rule, its before and after steps wrap every test, including AppTest's startFresh.
	 */
	@Rule
	public final ExternalResource mMedia = media();

	/**
	 * A new landscape album of one photo, played once (the player fetches the widget pack), then a
	 * picture-with-text scene of the photo: its caption screen, the photo's preview, and the decorating
	 * screen that a tap on the photo opens.
	 */
	private Cocos2dxDisplayPSActivity decorate(MainActivity main) throws Exception {
		photos(1, 160, 0);
		GroupMainActivity group = album(main, "装饰", 1);
		click(group, R.id.preview_view);
		// The player is only waited for and never built: starting playback is what fetched the
		// widget pack that the panels below list.
		waitUntil("player", () -> shadowOf(group).getNextStartedActivity() != null);
		DiyTextImageEditActivity captions = captions(group, 0);
		// The caption list is laid out first so its first row exists; tapping that row's image
		// opens the preview.
		click(laidOut((RecyclerView) captions.findViewById(R.id.verrecycler_view)).getChildAt(0).findViewById(R.id.images_img));
		// Kept in a field because again() opens later decorating sessions from this same preview.
		mPreview = (DiyPreViewPhotosActivity) next(captions);
		return again();
	}

	/**
	 * Null until decorate() has run, so again() must follow decorate().
	 */
	private DiyPreViewPhotosActivity mPreview;

	/** The decorating screen of the preview's photo, opened by a tap on it. */
	private Cocos2dxDisplayPSActivity again() {
		// Laying out the pager makes its first page a child; tapping it starts the decorating
		// screen, which next() builds.
		click(((ViewGroup) laidOut(mPreview.findViewById(R.id.view_pager))).getChildAt(0));
		return (Cocos2dxDisplayPSActivity) next(mPreview);
	}

	private static ViewGroup panel(Activity ps, int button, int list) {
		// Asserting visibility here makes a panel that fails to open fail at this point, not at a
		// later null child.
		click(ps, button);
		ViewGroup items = (ViewGroup) ps.findViewById(list);
		assertEquals(View.VISIBLE, items.getVisibility());
		return items;
	}

	private static View last(ViewGroup items) {
		// For an empty list this asks for index -1, and getChildAt returns null for that.
		return items.getChildAt(items.getChildCount() - 1);
	}

	/** The decorations diy.so keeps for the album's photos. */
	private static JSONArray saved(Activity activity) throws Exception {
		// Re-reads the file on each call, so it shows the state after the most recent close, not a
		// cached copy.
		return new JSONObject(FileUtil.getIntance().readFile(DiyInfo.getmDiyPath(activity))).getJSONArray("datas");
	}

	@Test
	public void d18APhotoGetsATextBoxWithColouredTextAStickerAnAnimationAndMoreStickers() throws Exception {
		Cocos2dxDisplayPSActivity ps = decorate(launch(MainActivity.class));
		// This single photo's file name is what every saved decoration must carry in its img
		// field.
		String photo = new File(DiyInfo.getmImgPath(ps)).list()[0];

		// a text box from the widget pack: the engine selects it and the text settings open
		ViewGroup boxes = panel(ps, R.id.text_box_button, R.id.widgetLayout);
		click(last(boxes));
		assertEquals(View.VISIBLE, ps.findViewById(R.id.textsetLayout).getVisibility());
		ViewGroup palette = (ViewGroup) ps.findViewById(R.id.color_palette_layout);
		// One ACTION_DOWN at (1,1) on the swatch at index 5 picks the colour that is later saved
		// as 244,67,54.
		palette.getChildAt(5).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		((EditText) ps.findViewById(R.id.edittext)).setText("生日快乐");
		click(ps, R.id.complish_button);
		// After confirming, the settings are INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, ps.findViewById(R.id.textsetLayout).getVisibility());

		// a sticker, then "more": the server's sticker categories and items; one is downloaded and listed on return
		ViewGroup stickers = panel(ps, R.id.chartlet_button, R.id.emoiconLayout);
		// Counted before the download so the return can be checked as exactly one more item.
		int count = stickers.getChildCount();
		click(last(stickers));
		click(ps, R.id.emotion_more_button);
		WidgetClassifyActivity more = (WidgetClassifyActivity) next(ps);
		waitUntil("categories", () -> ((RecyclerView) more.findViewById(R.id.recycler_view)).getAdapter() != null);
		RecyclerView tabs = list(more);
		assertEquals("[更多贴图]", texts(more.findViewById(R.id.title_text)).toString());
		// The downloaded tab comes first, then the server's categories, so index 1 below is the
		// first category.
		assertEquals("[已下载, 节日, 动物]", texts(tabs).toString());
		click(tabs.getChildAt(1).findViewById(R.id.item_view));
		MoreWidgetOnLineFragment festival = null;
		// Several category fragments may exist; the one with its user-visible hint set belongs to
		// the tab just tapped.
		for (Fragment fragment : more.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MoreWidgetOnLineFragment && fragment.getUserVisibleHint()) {
				festival = (MoreWidgetOnLineFragment) fragment;
			}
		}
		RecyclerView items = (RecyclerView) festival.getView().findViewById(R.id.recycler_view);
		waitUntil("items", () -> items.getAdapter() != null);
		// two stickers and the footer
		assertEquals(3, laidOut(items).getAdapter().getItemCount());
		// Choosing an online item downloads it, and the toast is the sign that the download
		// finished.
		click(items.getChildAt(0).findViewById(R.id.choose_view));
		waitUntil("downloaded", () -> "已下载".equals(toast()));
		assertTrue(new File("/mnt/sdcard/9man/ly/unit/more/lantern.png").isFile());
		// the downloaded tab lists it; taps there neither fetch it again nor add it twice (counted on return)
		click(tabs.getChildAt(0).findViewById(R.id.item_view));
		RecyclerView downloaded = (RecyclerView) fragment(more, MoreWidgetLocalFragment.class).getView().findViewById(R.id.recycler_view);
		assertEquals(1, laidOut(downloaded).getAdapter().getItemCount());
		click(downloaded.getChildAt(0).findViewById(R.id.choose_view));
		// Re-laid out first so the second tap reaches a current child; both taps must only toast
		// again.
		click(laidOut(downloaded).getChildAt(0).findViewById(R.id.choose_view));
		assertEquals("已下载", toast());
		more.finish();
		// Stop, restart and resume is the path the covered decorating screen takes on return, and
		// only then does its sticker list grow.
		screen(ps).pause().stop().restart().start().resume();
		assertEquals(count + 1, stickers.getChildCount());

		// an animation: its preview is clickable once loaded
		ViewGroup animations = panel(ps, R.id.gif_button, R.id.cartoonLayout);
		// An animation item gets its click listener only after its preview loads on another
		// thread, so clicking at once would do nothing.
		waitUntil("animation", () -> last(animations).hasOnClickListeners());
		click(last(animations));

		// done: the engine hands the decorations back and they are written to the draft's diy.so
		click(ps, R.id.close_view);
		// Closing finishes only after the engine hands the decorations back, so the test waits for
		// it.
		waitUntil("closed", ps::isFinishing);
		JSONArray decorations = saved(ps);
		// There is one entry per decoration, in the order added: 0 is the box, 1 the sticker, 2
		// the animation.
		assertEquals(3, decorations.length());
		for (int i = 0; i < 3; i++) {
			assertEquals(photo, decorations.getJSONObject(i).getString("img"));
		}
		JSONObject box = decorations.getJSONObject(0);
		assertEquals("unit/textbox/cloud.png", box.getString("mypath"));
		assertEquals("生日快乐", box.getString("text"));
		// The three channels are joined with commas so the colour is compared in one assert.
		assertEquals("244,67,54", box.getString("rcolor") + "," + box.getString("gcolor") + "," + box.getString("bcolor"));
		assertEquals("unit/emoticon/flower.png", decorations.getJSONObject(1).getString("mypath"));
		assertEquals("unit/mlabel/heart/frame", decorations.getJSONObject(2).getString("mypath"));
		// isgif is checked as 1 for the animation entry.
		assertEquals(1, decorations.getJSONObject(2).getInt("isgif"));
	}

	@Test
	public void aPhotoIsDecoratedAgainFromItsSavedDecorationsInANewPanelAndBackKeepsThem() throws Exception {
		Cocos2dxDisplayPSActivity first = decorate(launch(MainActivity.class));
		// The first session adds one sticker and saves it with close.
		click(last(panel(first, R.id.chartlet_button, R.id.emoiconLayout)));
		click(first, R.id.close_view);
		waitUntil("closed", first::isFinishing);
		assertEquals(1, saved(first).length());

		// the second session draws its own panel; back leaves the saved decorations as they were
		Cocos2dxDisplayPSActivity second = again();
		click(last(panel(second, R.id.text_box_button, R.id.widgetLayout)));
		click(second, R.id.back_view);
		// Back finishes at once without waiting, and writes nothing.
		assertTrue(second.isFinishing());
		assertEquals(1, saved(second).length());

		// the third starts from the saved sticker: done keeps it once, with the new text box
		Cocos2dxDisplayPSActivity third = again();
		click(last(panel(third, R.id.text_box_button, R.id.widgetLayout)));
		click(third, R.id.close_view);
		waitUntil("closed", third::isFinishing);
		JSONArray decorations = saved(third);
		// Two entries, not three: the loaded sticker is written once, first, followed by the new
		// box.
		assertEquals(2, decorations.length());
		assertEquals("unit/emoticon/flower.png", decorations.getJSONObject(0).getString("mypath"));
		assertEquals("unit/textbox/cloud.png", decorations.getJSONObject(1).getString("mypath"));
	}
}
