/*
 * Robolectric tests that open each kind of scene editor from the group screen and check every edit
 * twice: in what the editor shows, and in the scene JSON read back through DiyInfo's current group
 * and scene indices. A scene is reached by selecting its card and tapping its edit button, or by
 * captioning photos into a new picture-with-text scene; the editor is then driven by clicks,
 * synthetic touch gestures and template or background pickers, and Cocos2dxHelper's last recorded
 * call shows what playback was asked for. Completing an editor is checked against the album file
 * s0.so in DRAFT, and cancelling against a copy of the scene taken before the edit. The helpers
 * search laid-out view trees for texts and filled lists, because editors fill their lists after
 * they start.
 */
package com.norrorix.ly.store;

import static com.norrorix.ly.store.Album.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.ly.store.a.diy.BackGroundImageActivity;
import com.norrorix.ly.store.a.diy.DiyPreViewPhotosActivity;
import com.norrorix.ly.store.a.diy.DiyTemplateActivity;
import com.norrorix.ly.store.a.diy.DiyTextImageEditActivity;
import com.norrorix.ly.store.a.diy.GroupMainActivity;
import com.norrorix.ly.store.a.diy.ImageEditActivity;
import com.norrorix.ly.store.a.diy.ImageShowActivity;
import com.norrorix.ly.store.a.diy.TextEditOneActivity;
import com.norrorix.ly.store.a.diy.TextEditTwoActivity;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.display.Cocos2dxDisplayPSActivity;
import com.norrorix.ly.store.utils.file.FileUtil;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Editing a scene's photos, template, texts and background. */
public class DiyEditTest extends AppTest {

	/**
	 * JUnit applies the ExternalResource returned by media() before and after every test method of
	 * this class.
	 */
	@Rule
	public final ExternalResource mMedia = media();

	/** The visible view under root (laid out first) showing exactly this text. */
	private static View withText(View root, String text) {
		// On a miss, the AssertionError lists every text under root, so a failure shows what was
		// on screen.
		View found = find(laidOut(root), text);
		if (found == null) {
			throw new AssertionError("no \"" + text + "\" in " + texts(root));
		}
		return found;
	}

	/**
	 * Depth-first in child order, returning the first match. A view that is not VISIBLE is skipped
	 * together with its whole subtree, so hidden copies of a label are never found. The match is
	 * exact through contentEquals, so a longer text that merely contains the wanted one does not
	 * count.
	 */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// The instanceof test sits in the loop condition, so a plain view leaves the loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		// The id must name a TextView on this screen; any other view throws ClassCastException,
		// and a missing one throws NullPointerException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Selects a scene's card in the group screen and taps its edit button: the editor it opens. */
	private static Activity edit(GroupMainActivity group, int scene) {
		RecyclerView cards = list(group);
		// The first tap selects the card and shows its edit bar; the list is laid out again before
		// the second lookup so the edit button, shown only after selection, can be found.
		click(cards.getLayoutManager().findViewByPosition(scene).findViewById(R.id.show_view));
		click(laidOut(cards).getLayoutManager().findViewByPosition(scene).findViewById(R.id.edit_tv));
		return next(group);
	}

	/** The user comes back to the group screen from the screens above it. */
	private static RecyclerView backToGroup(GroupMainActivity group) {
		// The group screen is taken through the lifecycle it would pass when the user comes back
		// from screens above it, and only then are its cards read.
		screen(group).pause().stop().restart().start().resume();
		RecyclerView cards = (RecyclerView) group.findViewById(R.id.recycler_view);
		waitUntil("scenes", () -> cards.getVisibility() == View.VISIBLE);
		return laidOut(cards);
	}

	/** The scene being edited, as the album's JSON holds it. */
	private static JSONObject scene() {
		try {
			// Group index and scene index both come from DiyInfo, so this always reads whichever
			// scene the app currently treats as being edited. Checked exceptions are turned into
			// an AssertionError so the helper can be used inside lambdas.
			return scenes(DiyInfo.getmGroupIndex(RuntimeEnvironment.getApplication())).getJSONObject(DiyInfo.getmSceneIndex());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The editor's photo strip, laid out: the add button first, then one item per photo. */
	private static RecyclerView strip(Activity editor, int id) {
		RecyclerView strip = (RecyclerView) editor.findViewById(id);
		// Editors set the strip's adapter after they start, so layout waits for it; child 0 is
		// then the add button and child 1 the first photo.
		waitUntil("photo strip", () -> strip.getAdapter() != null);
		return laidOut(strip);
	}

	/** A finger held on the strip's item at position from, moved a little (the drag starts), then over the item before it. */
	private static void dragBack(RecyclerView strip, int from) {
		View item = laidOut(strip).getLayoutManager().findViewByPosition(from);
		// The gesture starts at the item's centre, and every later point is measured from it.
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		try {
			// The 150 ms real-time hold before any move also shows in the uptimeMillis stamps of
			// the events that follow.
			Thread.sleep(150);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Left moves of 1 and 2 px, then 0.6 and 1.2 item widths. With equal widths and no gaps,
		// the centre of the item before sits one width to the left, so ending at 1.2 widths
		// carries the finger past it; the list is laid out after each step so it can rearrange
		// during the drag.
		for (float dx : new float[]{1, 2, item.getWidth() * 0.6f, item.getWidth() * 1.2f}) {
			strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - dx, y, 0));
			laidOut(strip);
		}
		strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - item.getWidth() * 1.2f, y, 0));
		// Runs main-looper tasks due within the next second, so work posted when the drag ends has
		// run before the strip is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		laidOut(strip);
	}

	/** In an editor's template panel: a category, then one of its templates. */
	private static void chooseTemplate(Activity editor, String category, String template) {
		// change_tv opens the panel; categories and then templates appear later, so each is polled
		// on a freshly laid-out panel before it is tapped.
		click(editor.findViewById(R.id.change_tv));
		View panel = editor.findViewById(R.id.category_layout);
		waitUntil("template categories", () -> find(laidOut(panel), category) != null);
		click(withText(panel, category));
		waitUntil("templates", () -> find(laidOut(panel), template) != null);
		click(withText(panel, template));
	}

	/** A new picture-with-text scene of the given photos of the camera folder, captioned: its editor. */
	private static Activity pictureWithText(GroupMainActivity group, int... photos) {
		DiyTextImageEditActivity captions = captions(group, photos);
		RecyclerView rows = strip(captions, R.id.verrecycler_view);
		for (int i = 0; i < photos.length; i++) {
			((EditText) rows.getChildAt(i).findViewById(R.id.message_dt)).setText("说明" + i);
		}
		click(captions, R.id.operate_view);
		waitUntil("scene made", captions::isFinishing);
		// Confirming the captions finishes that screen and starts the scene's editor, which next()
		// returns.
		return next(captions);
	}

	/** The editor's back button (an open template panel closes first), confirmed: the question asked. */
	private static List<String> cancel(Activity editor) {
		// The dialog showing before the first click is remembered, so a newly shown dialog can be
		// told apart from it.
		Dialog before = ShadowDialog.getLatestDialog();
		// Up to three back taps, stopping as soon as a new dialog shows: with a template panel
		// open, the first tap closes the panel and the second asks the question, so the loop ends
		// after two.
		for (int i = 0; i < 3 && ShadowDialog.getLatestDialog() == before; i++) {
			click(editor, R.id.back_view);
		}
		Dialog ask = dialog();
		// The dialog's texts are read before it is confirmed, so the caller can check which
		// question was asked.
		List<String> asked = texts(ask.getWindow().getDecorView());
		click(ask.findViewById(R.id.sure_text));
		waitUntil("editor closed", editor::isFinishing);
		return asked;
	}

	/** The text editor's rows: the text of each one's field. */
	private static List<String> rows(Activity editor) {
		// texts_view holds one row per text, and each row's message_dt holds that text.
		ViewGroup rows = (ViewGroup) editor.findViewById(R.id.texts_view);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			out.add(((EditText) rows.getChildAt(i).findViewById(R.id.message_dt)).getText().toString());
		}
		return out;
	}

	private static List<String> words(JSONObject scene) throws Exception {
		List<String> out = new ArrayList<>();
		// Words are listed in textdatas order; getString throws if an entry has no "word".
		JSONArray texts = scene.getJSONArray("textdatas");
		for (int i = 0; i < texts.length(); i++) {
			out.add(texts.getJSONObject(i).getString("word"));
		}
		return out;
	}

	/** A finger's swipe up a list, to see its end. */
	private static void swipeUp(RecyclerView list) {
		long down = SystemClock.uptimeMillis();
		// The swipe starts at the list's centre and moves up 60 px every 100 ms over three steps,
		// lifting 180 px up at 1000 ms, then lets the main looper run for a second so any page
		// load it triggers is posted.
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 3; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y - 180, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The first list under view that has items (the visible page of a pager). */
	private static RecyclerView loaded(View view) {
		// Depth-first, returning the first RecyclerView whose adapter has items and passing over
		// empty or adapter-less ones. Unlike find it ignores visibility, relying on which page is
		// filled.
		if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
			return (RecyclerView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			RecyclerView found = loaded(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void d6PictureSceneGetsAPhotoATemplateAndItsBackgroundPlaysAndCompletes() throws Exception {
		photos(3, 64, 0);
		GroupMainActivity group = album("旅行记", 1);
		// Scene 1 is the album's picture scene, right after the title scene.
		ImageEditActivity editor = (ImageEditActivity) edit(group, 1);
		RecyclerView strip = strip(editor, R.id.nomal_recycler_view);
		assertEquals("（1）", text(editor, R.id.imgcount_text));
		assertTrue(Arrays.asList("单图全屏", "单图留白").contains(text(editor, R.id.categoryname_text)));
		String first = photosOf(scene()).get(0);

		// a second photo from the picker (10 at most): the scene takes a template for two photos
		click(strip.getChildAt(0).findViewById(R.id.addmore_img));
		ImageShowActivity grid = folder(editor);
		// The picker's title shows the photos already in the scene against the template limit, 1
		// of 10.
		assertEquals("选择照片 1/10", text(grid, R.id.title_text));
		pick(grid, 1);
		// Adding a second photo moves the scene to a two-photo template, and its category name and
		// the scene's title must then agree.
		waitUntil("two-photo template", () -> Arrays.asList("双图并排", "双图错落").contains(text(editor, R.id.categoryname_text)));
		assertEquals("（2）", text(editor, R.id.imgcount_text));
		List<String> two = photosOf(scene());
		assertEquals(2, two.size());
		// The added photo goes after the existing one, so the first stays at index 0.
		assertEquals(first, two.get(0));
		assertEquals(text(editor, R.id.categoryname_text), scene().getString("title"));

		// the first photo replaced by another one
		click(laidOut(strip).getChildAt(1).findViewById(R.id.change_tv));
		pick(folder(editor), 2);
		List<String> replaced = photosOf(scene());
		assertFalse(two.contains(replaced.get(0)));
		assertEquals(two.get(1), replaced.get(1));
		assertTrue(new File(DRAFT + "images/" + replaced.get(0)).isFile());

		// a template of another category: its name, file and background go into the scene
		String other = "双图并排".equals(text(editor, R.id.categoryname_text)) ? "双图错落" : "双图并排";
		chooseTemplate(editor, "双图并排".equals(other) ? "旅行" : "生活", other);
		assertEquals(other, text(editor, R.id.categoryname_text));
		JSONObject chosen = scene();
		assertEquals(other, chosen.getString("title"));
		assertEquals(0, chosen.getInt("bgtype"));
		// A chosen template brings its default background: bgtype 0 and bg equal to dfbg.
		assertEquals(chosen.getString("dfbg"), chosen.getString("bg"));
		assertEquals("startPlayScene(0,1,3)", Cocos2dxHelper.getLastCall());

		// play, then a random template for two photos (shown still)
		click(editor, R.id.play_img);
		// Play changes the last recorded call from …3) to …2) and hides the play button until a
		// new template is applied.
		assertEquals("startPlayScene(0,1,2)", Cocos2dxHelper.getLastCall());
		assertEquals(View.GONE, editor.findViewById(R.id.play_img).getVisibility());
		click(editor, R.id.random_tv);
		// The random template is awaited through the player call, which turns back to …3) once it
		// is applied.
		waitUntil("random template", () -> "startPlayScene(0,1,3)".equals(Cocos2dxHelper.getLastCall()));
		assertTrue(Arrays.asList("双图并排", "双图错落").contains(scene().getString("title")));
		assertEquals(scene().getString("title"), text(editor, R.id.categoryname_text));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.play_img).getVisibility());

		// the template's own background: name and prefix of the scene's default
		click(editor, R.id.normalbg_view);
		assertEquals(scene().getString("dfbg"), scene().getString("bg"));
		assertEquals(scene().getString("dfbgprefix"), scene().getString("bgprefix"));
		assertEquals(0, scene().getInt("bgtype"));

		// complete: the editor closes and the album's file holds the edited scene
		click(editor, R.id.operate_view);
		waitUntil("editor closed", editor::isFinishing);
		JSONObject saved = new JSONObject(FileUtil.getIntance().readFile(DRAFT + "s0.so"));
		// The album file holds the scene under datas[0].udatas at index 1, the same position the
		// editor edited.
		assertEquals(scene().toString(), saved.getJSONArray("datas").getJSONObject(0).getJSONArray("udatas").getJSONObject(1).toString());
	}

	@Test
	public void d7TextSceneTextsAreEditedAndItsTemplateIsDrawnOrChosen() throws Exception {
		photos(1, 64, 0);
		GroupMainActivity group = album("旅行记", 1);
		// Scene 0 is the title scene, which opens in the one-text editor.
		TextEditOneActivity editor = (TextEditOneActivity) edit(group, 0);
		waitUntil("text rows", () -> !rows(editor).isEmpty());
		assertEquals(Arrays.asList("旅行记"), rows(editor));
		assertEquals("旅行片头", text(editor, R.id.categoryname_text));

		// the text edited, then played: the scene holds it
		((EditText) editor.findViewById(R.id.texts_view).findViewById(R.id.message_dt)).setText("我们出发了");
		click(editor, R.id.play_img);
		assertEquals("startPlayScene(0,0,2)", Cocos2dxHelper.getLastCall());
		// Playing is enough to write the edited text into the scene, before any template change.
		assertEquals(Arrays.asList("我们出发了"), words(scene()));

		// a random text template of the album's category: the edited text kept, the template's other texts added
		click(editor, R.id.random_text);
		waitUntil("random text template", () -> !"旅行片头".equals(text(editor, R.id.categoryname_text)));
		String drawn = text(editor, R.id.categoryname_text);
		// Two templates may be drawn: 一句话 keeps just the edited text, and the other keeps it as
		// row one and adds its own two texts.
		assertEquals("一句话".equals(drawn) ? Arrays.asList("我们出发了") : Arrays.asList("我们出发了", "正午", "黄昏"), rows(editor));
		assertEquals(drawn, scene().getString("title"));

		// the other one chosen among the category's text templates
		click(editor, R.id.change_text);
		DiyTemplateActivity templates = (DiyTemplateActivity) next(editor);
		RecyclerView categories = (RecyclerView) templates.findViewById(R.id.recycler_view);
		waitUntil("text template categories", () -> categories.getAdapter() != null);
		assertEquals("[旅行, 生活, 美食, 其他]", texts(laidOut(categories)).toString());
		View pages = templates.findViewById(R.id.template_view);
		RecyclerView[] grid = new RecyclerView[1];
		waitUntil("text templates", () -> (grid[0] = loaded(laidOut(pages))) != null);
		// the category's two text templates (and the list's load-more footer)
		assertEquals(3, laidOut(grid[0]).getChildCount());
		assertTrue(grid[0].getChildAt(2).findViewById(R.id.choose_view) == null);
		String chosen = "一句话".equals(drawn) ? "三行诗" : "一句话";
		// 一句话 is at position 0 and 三行诗 at position 1, so the tap picks whichever was not drawn.
		click(laidOut(grid[0]).getChildAt("一句话".equals(chosen) ? 0 : 1).findViewById(R.id.choose_view));
		waitUntil("template chosen", templates::isFinishing);
		backTo(editor);
		assertEquals(chosen, text(editor, R.id.categoryname_text));
		assertEquals("一句话".equals(chosen) ? Arrays.asList("我们出发了") : Arrays.asList("我们出发了", "正午", "黄昏"), rows(editor));
		assertEquals(rows(editor), words(scene()));
		assertEquals(chosen, scene().getString("title"));
		// The chosen template's file, named by "ac", must be in the draft folder.
		assertTrue(new File(DRAFT + scene().getString("ac")).isFile());
		// its own background as the default one
		click(editor, R.id.normalbg_view);
		// The default background name is derived from ac: tpl124.so becomes bg124.png, as the next
		// test also checks.
		assertEquals(scene().getString("ac").replace("tpl", "bg").replace(".so", ".png"), scene().getString("bg"));

		// complete: a text template makes it a text scene (no longer the title)
		click(editor, R.id.operate_view);
		waitUntil("editor closed", editor::isFinishing);
		// Completing with a text template turns the title scene (type 3) into a type 2 scene.
		assertEquals(2, scene().getInt("type"));
	}

	@Test
	public void d8PictureWithTextSceneTakesCaptionsOrOneTextAPhotoSwapAndATemplate() throws Exception {
		photos(3, 64, 0);
		GroupMainActivity group = album("旅行记", 1);
		DiyTextImageEditActivity captions = captions(group, 0, 1);
		RecyclerView rows = strip(captions, R.id.verrecycler_view);
		assertEquals(2, rows.getChildCount());
		((EditText) rows.getChildAt(0).findViewById(R.id.message_dt)).setText("山");
		((EditText) rows.getChildAt(1).findViewById(R.id.message_dt)).setText("海");

		// the second photo previewed: a tap there decorates it, or it is swapped for another photo
		click(rows.getChildAt(1).findViewById(R.id.images_img));
		DiyPreViewPhotosActivity preview = (DiyPreViewPhotosActivity) next(captions);
		assertEquals("2/2", text(preview, R.id.title_text));
		ViewGroup pager = laidOut((ViewGroup) preview.findViewById(R.id.view_pager));
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pager pages sit side by side, and the page on screen is the one whose left edge
			// equals the pager's scroll offset; tapping it starts the decorating screen.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				click(pager.getChildAt(i));
			}
		}
		Intent decorate = shadowOf(preview).getNextStartedActivity();
		assertEquals(Cocos2dxDisplayPSActivity.class.getName(), decorate.getComponent().getClassName());
		String second = decorate.getStringExtra("filename");
		// The decorating screen is given the photo's file name and its full path in the draft's
		// images folder.
		assertEquals(DRAFT + "images/" + second, decorate.getStringExtra("photopath"));
		click(preview, R.id.operate_view);
		// The preview's confirm button opens the picker, and photo 2 swaps in for the previewed
		// photo while its caption stays on row 1.
		pick(folder(preview), 2);
		RecyclerView swapped = laidOut(rows);
		assertEquals("海", ((EditText) swapped.getChildAt(1).findViewById(R.id.message_dt)).getText().toString());

		// confirmed: a new scene of the two photos with their captions, opened in its editor
		click(captions, R.id.operate_view);
		waitUntil("scene made", captions::isFinishing);
		JSONObject made = scene();
		assertEquals(2, made.getInt("type"));
		assertEquals(Arrays.asList("山", "海"), words(made));
		// The swapped-out photo must not be in the new scene.
		assertFalse(photosOf(made).contains(second));
		TextEditTwoActivity editor = (TextEditTwoActivity) next(captions);
		strip(editor, R.id.nomal_recycler_view);
		assertEquals("两图两说", text(editor, R.id.categoryname_text));

		// a template of another category, for two photos with a caption each
		chooseTemplate(editor, "生活", "双图小记");
		assertEquals("双图小记", scene().getString("title"));
		// The 生活 template for two captioned photos is expected as tpl124.so, and its default
		// background is then bg124.png.
		assertEquals("tpl124.so", scene().getString("ac"));
		click(editor, R.id.normalbg_view);
		assertEquals("bg124.png", scene().getString("bg"));

		// the captions amended into one text for both photos: a template for that, the text shown
		click(laidOut((View) editor.findViewById(R.id.nomal_recycler_view)).findViewById(R.id.change_tv));
		DiyTextImageEditActivity amend = (DiyTextImageEditActivity) next(editor);
		waitUntil("captions", () -> ((RecyclerView) amend.findViewById(R.id.verrecycler_view)).getAdapter() != null);
		click(amend, R.id.assembly_btn);
		// The assembly button toggles combined mode, its label changing to 取消组合 and both photos
		// showing in the horizontal strip above one shared text.
		assertEquals("取消组合", text(amend, R.id.assembly_btn));
		assertEquals(2, laidOut((RecyclerView) amend.findViewById(R.id.horrecycler_view)).getChildCount());
		((EditText) amend.findViewById(R.id.content_edit)).setText("山海之间");
		click(amend, R.id.operate_view);
		waitUntil("amended", amend::isFinishing);
		// combitype 1 marks the captions as combined, and combitext holds the shared text.
		assertEquals(1, scene().getInt("combitype"));
		assertEquals("山海之间", scene().getString("combitext"));
		// the editor reloads for the new template before it shows the text
		waitUntil("the text shown", () -> "山海之间".equals(text(editor, R.id.combination_text)));

		// complete
		click(editor, R.id.operate_view);
		waitUntil("editor closed", editor::isFinishing);
		JSONObject saved = new JSONObject(FileUtil.getIntance().readFile(DRAFT + "s0.so"));
		// The saved scene is looked up at DiyInfo's scene index, because the new scene was
		// appended rather than placed at a fixed index.
		assertEquals(scene().toString(), saved.getJSONArray("datas").getJSONObject(0).getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex()).toString());
	}

	@Test
	public void d9SceneBackgroundIsChosenOnlineOrFromThePhotos() throws Exception {
		photos(2, 64, 0);
		ImageEditActivity editor = (ImageEditActivity) edit(album("旅行记", 1), 1);
		strip(editor, R.id.nomal_recycler_view);

		// online: the categories as tabs, a page of the first one's backgrounds, the next page at its end
		click(editor, R.id.changebg_view);
		BackGroundImageActivity backgrounds = (BackGroundImageActivity) next(editor);
		assertEquals("选择背景图片", text(backgrounds, R.id.title_text));
		// second_text switches the background screen to its online tab.
		click(backgrounds, R.id.second_text);
		ViewGroup tabs = (ViewGroup) backgrounds.findViewById(R.id.tab_view);
		waitUntil("background categories", () -> tabs.getChildCount() == 3);
		assertEquals("[风景, 纹理, 节日]", texts(tabs).toString());
		// Two levels above the tab row holds the tabs and the pages together, so the page list is
		// searched from there.
		View online = (View) tabs.getParent().getParent();
		RecyclerView[] grid = new RecyclerView[1];
		waitUntil("backgrounds", () -> (grid[0] = loaded(laidOut(online))) != null);
		// twenty backgrounds and the load-more footer
		assertEquals(21, grid[0].getAdapter().getItemCount());
		swipeUp(laidOut(grid[0]));
		waitUntil("next page", () -> grid[0].getAdapter().getItemCount() == 22);
		click(backgrounds, R.id.operate_view);
		// Confirming with nothing chosen gives a toast and keeps the screen open.
		assertEquals("请先选择图片", toast());
		laidOut(online);
		// Position 20 is the first item past the first page, which is expected to be
		// scenery21.png, set with the backend's prefix and bgtype 1.
		click(grid[0].getLayoutManager().findViewByPosition(20).findViewById(R.id.choose_view));
		click(backgrounds, R.id.operate_view);
		assertTrue(backgrounds.isFinishing());
		backTo(editor);
		assertEquals("scenery21.png", scene().getString("bg"));
		assertEquals(mBackend.base() + "/files/backgrounds/", scene().getString("bgprefix"));
		assertEquals(1, scene().getInt("bgtype"));
		// Changing the background applies the scene again, which shows as the …3) player call.
		assertEquals("startPlayScene(0,1,3)", Cocos2dxHelper.getLastCall());

		// local: a photo of the camera folder, copied into the album
		click(editor, R.id.changebg_view);
		backgrounds = (BackGroundImageActivity) next(editor);
		RecyclerView folders = (RecyclerView) backgrounds.findViewById(R.id.recycler_view);
		waitUntil("folders", () -> folders.getAdapter() != null && folders.getAdapter().getItemCount() > 1);
		// a photo taken from the camera row is counted in its folder on return
		click(laidOut(folders).getChildAt(0).findViewById(R.id.item_view));
		Intent camera = shadowOf(backgrounds).getNextStartedActivityForResult().intent;
		photo("p0", 64, System.currentTimeMillis());
		shadowOf(backgrounds).receiveResult(camera, Activity.RESULT_OK, new Intent());
		waitUntil("the new photo", () -> texts(laidOut(folders)).contains("(3)"));
		ImageShowActivity photos = photoGrid(backgrounds);
		assertEquals("更换背景", text(photos, R.id.title_text));
		// a second tap unchooses the photo
		click(cell(photos, 2).findViewById(R.id.choose_view));
		click(cell(photos, 2).findViewById(R.id.choose_view));
		// An unchosen cell's cover image has no colour filter, so a cleared filter shows the
		// second tap undid the choice.
		assertNull(((ImageView) cell(photos, 2).findViewById(R.id.cover_img)).getColorFilter());
		pick(photos, 2);
		assertTrue(backgrounds.isFinishing());
		backTo(editor);
		assertEquals(2, scene().getInt("bgtype"));
		assertTrue(new File(DRAFT + "images/" + scene().getString("bg")).isFile());
		// A local background is a copy in the draft's images folder with bgtype 2, kept apart from
		// the scene's photos.
		assertFalse(photosOf(scene()).contains(scene().getString("bg")));
	}

	@Test
	public void photoStripTakesTenPhotosAtMostSortsByDragAndKeepsTheLastPhoto() throws Exception {
		photos(11, 64, 0);
		ImageEditActivity editor = (ImageEditActivity) edit(album("旅行记", 1), 1);
		RecyclerView strip = strip(editor, R.id.nomal_recycler_view);
		View add = strip.getChildAt(0).findViewById(R.id.addmore_img);
		click(add);
		ImageShowActivity grid = folder(editor);
		// Cells 1 to 10 are tapped, but with one photo already in the scene only nine are taken:
		// the tenth tap gives the toast and the title shows 10/10.
		for (int i = 1; i <= 10; i++) {
			click(cell(grid, i).findViewById(R.id.choose_view));
		}
		assertEquals("当前模版最多选择10张", toast());
		assertEquals("选择照片 10/10", text(grid, R.id.title_text));
		pick(grid);
		waitUntil("ten photos", () -> "（10）".equals(text(editor, R.id.imgcount_text)));
		assertEquals(10, photosOf(scene()).size());
		// no more adding; the random template has as many slots as it can (four)
		assertFalse(add.isShown());
		waitUntil("template", () -> "四宫格".equals(text(editor, R.id.categoryname_text)));

		// sorting: the second photo dragged before the first
		click(editor, R.id.edit_text);
		// edit_text toggles sort mode, its label changing to 完成, which swaps in the draggable
		// strip.
		assertEquals("完成", text(editor, R.id.edit_text));
		RecyclerView sorting = strip(editor, R.id.touch_recycler_view);
		List<String> before = photosOf(scene());
		dragBack(sorting, 1);
		List<String> after = photosOf(scene());
		assertEquals(before.get(1), after.get(0));
		assertEquals(before.get(0), after.get(1));
		// The drag swaps only the first two photos; the other eight keep their order.
		assertEquals(before.subList(2, 10), after.subList(2, 10));

		// deleting: the photo tapped goes, down to the last one, which stays
		for (int left = 10; left > 1; left--) {
			click(laidOut(sorting).getLayoutManager().findViewByPosition(0).findViewById(R.id.delete_img));
			// Each delete removes the photo at position 0, so after the tap with left photos
			// remaining the scene holds after.subList(11 - left, 10); at left = 10 that is nine
			// photos, and at left = 2 just the last one.
			assertEquals(after.subList(11 - left, 10), photosOf(scene()));
		}
		click(laidOut(sorting).getLayoutManager().findViewByPosition(0).findViewById(R.id.delete_img));
		assertEquals("至少保留一张照片", toast());
		// Deleting the only photo left is refused with a toast, and after.get(9) stays.
		assertEquals(Arrays.asList(after.get(9)), photosOf(scene()));

		// sorting done: one photo, so a one-photo template, and room to add again
		click(editor, R.id.edit_text);
		assertEquals("排序", text(editor, R.id.edit_text));
		waitUntil("one-photo template", () -> Arrays.asList("单图全屏", "单图留白").contains(text(editor, R.id.categoryname_text)));
		assertEquals("（1）", text(editor, R.id.imgcount_text));
		// The same add view is shown again once sort mode ends with a single photo.
		assertTrue(add.isShown());
	}

	@Test
	public void cancellingAnEditRestoresTheSceneAndCancellingANewSceneDropsIt() throws Exception {
		photos(2, 64, 0);
		GroupMainActivity group = album("旅行记", 1);
		// The scene is copied through its string form so later edits to the live JSON cannot
		// change the saved expectation.
		JSONObject picture = new JSONObject(scenes(0).getJSONObject(1).toString());
		ImageEditActivity images = (ImageEditActivity) edit(group, 1);
		strip(images, R.id.nomal_recycler_view);
		// Picks whichever single-photo template the scene does not have, from the category the
		// test expects it in, so ac must change.
		chooseTemplate(images, "单图全屏".equals(picture.getString("title")) ? "生活" : "旅行", "单图全屏".equals(picture.getString("title")) ? "单图留白" : "单图全屏");
		assertNotEquals(picture.getString("ac"), scene().getString("ac"));
		assertTrue(cancel(images).contains("确定取消本次编辑吗？"));
		// Cancelling puts the scene back both in memory and in s0.so.
		assertEquals(picture.toString(), scenes(0).getJSONObject(1).toString());
		JSONObject saved = new JSONObject(FileUtil.getIntance().readFile(DRAFT + "s0.so"));
		assertEquals(picture.toString(), saved.getJSONArray("datas").getJSONObject(0).getJSONArray("udatas").getJSONObject(1).toString());

		// a new picture-with-text scene given up: it goes
		int count = scenes(0).length();
		// A new scene asks a different question on cancel, and giving it up leaves the scene count
		// unchanged.
		assertTrue(cancel(pictureWithText(group, 0, 1)).contains("确定取消添加该模版吗？"));
		assertEquals(count, scenes(0).length());

		// one kept, then opened again from the group screen: giving up the edit keeps it as it was
		TextEditTwoActivity made = (TextEditTwoActivity) pictureWithText(group, 1);
		click(made, R.id.operate_view);
		waitUntil("editor closed", made::isFinishing);
		// A copy of the completed scene, taken before it is reopened and edited.
		JSONObject kept = new JSONObject(scenes(0).getJSONObject(count).toString());
		RecyclerView cards = backToGroup(group);
		assertEquals(count + 1, cards.getChildCount());
		// The new card's cover view is tagged with the full path of the scene's first photo.
		assertEquals(DRAFT + "images/" + photosOf(kept).get(0), cards.getChildAt(count).findViewById(R.id.fmimage_img).getTag());
		TextEditTwoActivity again = (TextEditTwoActivity) edit(group, count);
		strip(again, R.id.nomal_recycler_view);
		chooseTemplate(again, "生活", "单图小记");
		assertEquals("单图小记", scene().getString("title"));
		assertTrue(cancel(again).contains("确定取消本次编辑吗？"));
		assertEquals(count + 1, scenes(0).length());
		// Cancelling an edit of a kept scene restores its template file and words rather than
		// removing the scene.
		assertEquals(kept.getString("ac"), scenes(0).getJSONObject(count).getString("ac"));
		assertEquals(words(kept), words(scenes(0).getJSONObject(count)));
	}

	@Test
	public void captionsTypedBeforeTheScreenTurnsAreKept() throws Exception {
		photos(2, 64, 0);
		DiyTextImageEditActivity captions = captions(album("旅行记", 1), 0, 1);
		RecyclerView rows = strip(captions, R.id.verrecycler_view);
		((EditText) rows.getChildAt(0).findViewById(R.id.message_dt)).setText("山");
		((EditText) rows.getChildAt(1).findViewById(R.id.message_dt)).setText("海");
		// recreate() rebuilds the activity as a configuration change would, and get() returns the
		// new instance; the captions typed into the old one must reach the scene.
		DiyTextImageEditActivity turned = (DiyTextImageEditActivity) screen(captions).recreate().get();
		assertEquals(2, strip(turned, R.id.verrecycler_view).getChildCount());
		click(turned, R.id.operate_view);
		waitUntil("scene made", turned::isFinishing);
		assertEquals(2, photosOf(scene()).size());
		assertEquals(Arrays.asList("山", "海"), words(scene()));
	}
}
