/*
 * Drives the album-making screens under Robolectric, from picking photos to saving and resuming
 * drafts. Helpers from AppTest and Album put photos on the device, launch activities and click
 * through them. Each test then checks three things: what the screens show, the static state kept
 * in DiyInfo (chapter JSON, picked images, scene index), and the files written under DRAFTS.
 * Because that state is shared and filled in by background work, assertions come after a waitUntil
 * on the screen or the state they read. Each test starts from its own photo set, so numbering such
 * as draft folder 1 holds per test.
 */
package com.norrorix.ly.store;

import static com.norrorix.ly.store.Album.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.ly.store.a.MainActivity;
import com.norrorix.ly.store.a.diy.DiyDraftActivity;
import com.norrorix.ly.store.a.diy.DiyTextImageEditActivity;
import com.norrorix.ly.store.a.diy.GroupMainActivity;
import com.norrorix.ly.store.a.diy.ImageCategoryActivity;
import com.norrorix.ly.store.a.diy.ImageScaleActivity;
import com.norrorix.ly.store.a.diy.ImageShowActivity;
import com.norrorix.ly.store.a.diy.TextEditOneActivity;
import com.norrorix.ly.store.a.diy.TextEditTwoActivity;
import com.norrorix.ly.store.a.diy.VideoShowActivity;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.db.ChapterDao;
import com.norrorix.ly.store.utils.file.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A new album, its photos, scenes and groups; saving and resuming drafts. */
public class DiyCreateTest extends AppTest {

	@Rule
	public final ExternalResource mMedia = media();

	/** The group screen's card of a scene. */
	private static View card(GroupMainActivity group, int scene) {
		// Asks the layout manager by adapter position rather than getChildAt, so the index is the
		// scene's place in the list; findViewByPosition gives null for a position that is not laid
		// out, and the caller then fails on it.
		return list(group).getLayoutManager().findViewByPosition(scene);
	}

	/** The colour in the middle of a photo file. */
	private static int middle(String path) {
		// decodeFile gives null for a path it cannot decode, so a missing file fails here. For a
		// 1000-pixel-wide copy, getPixel reads column 500.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void d1PortraitAlbumTakesTitleAndTypeAndDownloadsItsTitleTemplate() throws Exception {
		photos(1, 160, 0);
		MainActivity main = launch(MainActivity.class);
		// The portrait button starts the album; the chapter JSON later records it as hvflag 1.
		ImageCategoryActivity folders = chooseAlbum(main, R.id.verticalalbum_view);
		Dialog titleDialog = dialog();
		RecyclerView types = laidOut((RecyclerView) titleDialog.findViewById(R.id.recycler_view));
		// Four type rows in this order; the second row, clicked below, is saved as templatedictid
		// 2.
		assertEquals("[旅行, 生活, 美食, 其他]", texts(types).toString());
		((EditText) titleDialog.findViewById(R.id.title_edit)).setText("外婆家");
		click(types.getChildAt(1).findViewById(R.id.relative_view));
		click(titleDialog.findViewById(R.id.save_btn));
		// The checks below read DiyInfo and a downloaded file, so the test first waits until the
		// switch type reaches 6 rather than reading them at once.
		waitUntil("title template", () -> DiyInfo.getmSwitchType() == 6);

		// draft 1, portrait, type 生活 (2): its portrait title template, downloaded into the draft folder
		JSONObject album = DiyInfo.getmChapterJson();
		// Draft folders are numbered from 1, and this is the first album of the test.
		assertEquals(DRAFTS + "1/", DiyInfo.getmAllPath_Dir(folders));
		assertEquals("外婆家", album.getString("name"));
		assertEquals(1, album.getInt("hvflag"));
		assertEquals(2, album.getInt("templatedictid"));
		// scenes(0) is the first group's scene array. Its entry 0 is the title scene, of type 3,
		// whose first text holds the title typed in the dialog.
		JSONObject title = scenes(0).getJSONObject(0);
		assertEquals(3, title.getInt("type"));
		assertEquals("外婆家", title.getJSONArray("textdatas").getJSONObject(0).getString("word"));
		// The "ac" field names the template file. Reading that file from the draft folder shows it
		// was written there.
		assertEquals("tpl202.so", title.getString("ac"));
		JSONObject file = new JSONObject(FileUtil.getIntance().readFile(DRAFTS + "1/tpl202.so"));
		assertEquals(1, file.getJSONArray("datas").getJSONObject(0).getInt("texttitle"));
	}

	@Test
	public void d2PhotoPickerListsFoldersGroupsByDateCountsAndZooms() throws Exception {
		photos(3, 160, 2);
		MainActivity main = launch(MainActivity.class);
		ImageCategoryActivity folders = chooseAlbum(main, R.id.landscapealbum_view);
		titled("三天", 0);
		// the take-a-photo row, then the camera folder with its photo count
		assertEquals("[拍照, Trip, (3)]", texts(list(folders)).toString());
		ImageShowActivity grid = photoGrid(folders);
		GridView view = laidOut((GridView) grid.findViewById(R.id.grid_view));
		// one date header per day, newest first
		List<String> shown = texts(view);
		// Only the date headers match the yyyy-MM-dd pattern, so names and counts in the grid are
		// not counted.
		assertEquals(3, shown.stream().filter(t -> t.matches("\\d{4}-\\d\\d-\\d\\d")).count());
		// Locale.US keeps the digits ASCII so they match the header text. Today's date comes first
		// because the newest photos are listed first.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), shown.get(0));

		TextView title = (TextView) grid.findViewById(R.id.title_text);
		// choose_view toggles a pick: cells 0 and 2 give a count of 2, and tapping cell 2 again
		// takes it back to 1.
		click(cell(grid, 0).findViewById(R.id.choose_view));
		click(cell(grid, 2).findViewById(R.id.choose_view));
		assertEquals("选择照片(2)", title.getText().toString());
		click(cell(grid, 2).findViewById(R.id.choose_view));
		assertEquals("选择照片(1)", title.getText().toString());
		// After the toggle only cell 0's photo is left in DiyInfo's image list, and it is p1.jpg.
		assertEquals(PHOTOS + "/p1.jpg", DiyInfo.getmImageList().get(0).mFilePath);

		// item_view, unlike choose_view, opens the zoom screen instead of toggling the pick.
		click(cell(grid, 1).findViewById(R.id.item_view));
		ImageScaleActivity zoom = (ImageScaleActivity) next(grid);
		ImageView photo = (ImageView) zoom.findViewById(R.id.zoom_img);
		// The drawable is set later, so the test waits for it before reading its width, which
		// matches the width given to photos().
		waitUntil("photo shown", () -> photo.getDrawable() != null);
		assertEquals(160, photo.getDrawable().getIntrinsicWidth());

		// the take-a-photo row opens the camera; the photo taken shows in its folder on return
		click(list(folders).getChildAt(0).findViewById(R.id.item_view));
		// The folder screen starts the camera for a result. The test answers that request itself
		// with RESULT_OK, since no camera runs here.
		Intent camera = shadowOf(folders).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.STILL_IMAGE_CAMERA", camera.getAction());
		// The shot is written before the result is delivered, so the rescan on return finds a
		// Camera folder holding one photo.
		photo("Camera/shot", 160, System.currentTimeMillis());
		shadowOf(folders).receiveResult(camera, Activity.RESULT_OK, new Intent());
		waitUntil("the camera's folder", () -> texts(list(folders)).contains("Camera"));
		assertEquals("[拍照, Camera, (1), Trip, (3)]", texts(list(folders)).toString());
	}

	@Test
	public void d3PickedPhotosAreScaledIntoTheDraftAndLaidOutIntoScenes() throws Exception {
		photos(4, 160, 0);
		// One 1600-pixel photo beside four of 160, so exactly one saved copy needs scaling.
		photo("big", 1600, System.currentTimeMillis());

		MainActivity main = launch(MainActivity.class);
		// album(...) goes from the main screen to the group screen with five photos picked, and
		// the title starts at the first group.
		GroupMainActivity group = album(main, "五张", 5);
		assertEquals("组1", ((TextView) group.findViewById(R.id.title_text)).getText().toString());

		// The images folder holds one saved copy per picked photo. listFiles would give null if
		// the folder were missing.
		File[] saved = new File(DRAFTS + "1/images").listFiles();
		assertEquals(5, saved.length);
		File scaled = null;
		for (File file : saved) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// inJustDecodeBounds reads only the size into bounds and loads no pixels.
			BitmapFactory.decodeFile(file.getPath(), bounds);
			assertTrue(file + " " + bounds.outWidth, bounds.outWidth > 0 && bounds.outWidth <= 1000 && bounds.outHeight <= 1000);
			// The copy exactly 1000 wide is the scaled big photo (1600 down to 1000); the
			// 160-pixel copies never match. If none matches, scaled stays null and middle() fails.
			scaled = bounds.outWidth == 1000 ? file : scaled;
		}
		// the large photo scaled down to 1000 px keeps its colour (a green, not black)
		int big = middle(PHOTOS + "/big.jpg"), kept = middle(scaled.getPath());
		// The source's middle must be clearly green, or matching channels would prove little.
		assertTrue(Color.green(big) > 90);
		// Each channel may differ by up to 8 to allow for resampling and JPEG re-encoding.
		assertEquals(Color.red(big), Color.red(kept), 8);
		assertEquals(Color.green(big), Color.green(kept), 8);
		assertEquals(Color.blue(big), Color.blue(kept), 8);
		// the title scene, then picture scenes holding the five photos, no more
		JSONArray scenes = scenes(0);
		assertEquals(3, scenes.getJSONObject(0).getInt("type"));
		// photosOf gathers the photo names of every scene; all five saved files must appear among
		// them.
		List<String> laidOut = photosOf(scenes);
		assertEquals(5, laidOut.size());
		for (File file : saved) {
			assertTrue(laidOut.contains(file.getName()));
		}
		for (int i = 1; i < scenes.length(); i++) {
			assertEquals(1, scenes.getJSONObject(i).getInt("type"));
			// Card i is labelled with i + 1, so the second card reads 场景2.
			assertTrue(texts(card(group, i)).contains("场景" + (i + 1)));
		}
		assertTrue(texts(card(group, 0)).contains("标题模版"));
	}

	@Test
	public void photosLaidOutWhileTheServerCannotBeReachedStayPicked() throws Exception {
		photos(2, 160, 0);
		ImageCategoryActivity folders = chooseAlbum(launch(MainActivity.class), R.id.landscapealbum_view);
		titled("断网", 0);
		ImageShowActivity grid = photoGrid(folders);
		click(cell(grid, 0).findViewById(R.id.choose_view));
		click(cell(grid, 1).findViewById(R.id.choose_view));
		String server = System.getProperty("stubs.server");
		System.setProperty("stubs.server", "127.0.0.1:1");
		try {
			click(grid, R.id.operate_view);
			waitUntil("refused", () -> String.valueOf(toast()).contains("ConnectException"));
		} finally {
			System.setProperty("stubs.server", server);
		}
		// After the refusal the grid stays open and keeps both picks, so the retry needs no new
		// picks.
		assertFalse(grid.isFinishing());
		assertEquals(2, DiyInfo.getmImageList().size());
		// the second try lays them out
		click(grid, R.id.operate_view);
		// The grid finishing marks success, and the group screen it started is then brought up.
		waitUntil("photos used", grid::isFinishing);
		shown((GroupMainActivity) next(grid));
		assertEquals(2, photosOf(scenes(0)).size());
	}

	@Test
	public void d4ScenesAreSelectedMovedDeletedAndGroupsAddedAndSwitched() throws Exception {
		photos(4, 160, 0);
		MainActivity main = launch(MainActivity.class);
		GroupMainActivity group = album(main, "分组", 2);
		// The count includes the title scene; at least two means there is a picture scene to move.
		int count = scenes(0).length();
		assertTrue(count >= 2);
		// select the last scene: its edit bar shows; move it up
		JSONObject last = scenes(0).getJSONObject(count - 1);
		// Tapping show_view selects the card. Only the selected card shows its edit bar
		// (exitor_view), so card 0 stays GONE.
		click(card(group, count - 1).findViewById(R.id.show_view));
		assertEquals(View.VISIBLE, card(group, count - 1).findViewById(R.id.exitor_view).getVisibility());
		assertEquals(View.GONE, card(group, 0).findViewById(R.id.exitor_view).getVisibility());
		// up_tv swaps the scene with the one before it. The JSON of the last scene is now at count
		// - 2, and the scene index follows it.
		click(card(group, count - 1).findViewById(R.id.up_tv));
		assertEquals(last.toString(), scenes(0).getJSONObject(count - 2).toString());
		assertEquals(count - 2, DiyInfo.getmSceneIndex());
		// delete it, after a confirmation
		click(card(group, count - 2).findViewById(R.id.delete_tv));
		Dialog confirm = dialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定删除该场景吗？"));
		click(confirm.findViewById(R.id.sure_text));
		assertEquals(count - 1, scenes(0).length());
		assertFalse(scenes(0).toString().contains(last.toString()));
		// The adapter drops by one as well as the JSON, so the list follows the deletion.
		assertEquals(count - 1, list(group).getAdapter().getItemCount());

		// add a group of two more photos, then switch back to the first
		click(group, R.id.title_view);
		PopupWindow groups = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		RecyclerView names = laidOut((RecyclerView) groups.getContentView().findViewById(R.id.recycler_view));
		assertEquals("[组1, 添加分组]", texts(names).toString());
		// The add row opens a photo folder. Picking two photos creates a second group, and the
		// screen switches to it.
		click(names.getChildAt(1).findViewById(R.id.groupname_text));
		pickFirst(folder(group), 2);
		// getText returns a CharSequence, hence contentEquals rather than equals.
		waitUntil("second group", () -> "组2".contentEquals(((TextView) group.findViewById(R.id.title_text)).getText()));
		assertEquals(2, DiyInfo.getmChapterJson().getJSONArray("datas").length());
		assertEquals(2, photosOf(scenes(1)).size());

		click(group, R.id.title_view);
		names = laidOut((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view));
		assertEquals("[组1, 组2, 添加分组]", texts(names).toString());
		click(names.getChildAt(0).findViewById(R.id.groupname_text));
		waitUntil("first group", () -> "组1".contentEquals(((TextView) group.findViewById(R.id.title_text)).getText()));
		// Back on the first group the list again has count - 1 rows, so the edits survive the
		// switch.
		assertEquals(count - 1, list(group).getAdapter().getItemCount());
	}

	@Test
	public void lastSceneIsKeptAndTheEndsDoNotMove() throws Exception {
		photos(1, 160, 0);
		MainActivity main = launch(MainActivity.class);
		GroupMainActivity group = album(main, "一张", 1);
		// One photo gives the title scene plus one picture scene.
		assertEquals(2, scenes(0).length());
		// Each end gives a toast instead of moving: up on the first card, down on the last.
		click(card(group, 0).findViewById(R.id.up_tv));
		assertEquals("已经是第一个了", toast());
		click(card(group, 1).findViewById(R.id.show_view));
		click(card(group, 1).findViewById(R.id.down_tv));
		assertEquals("已经是最后一个了", toast());
		click(card(group, 1).findViewById(R.id.delete_tv));
		confirm();
		assertEquals(1, scenes(0).length());
		// With only the title scene left, deleting is refused and the count stays 1.
		click(card(group, 0).findViewById(R.id.delete_tv));
		assertEquals("至少保留一个场景", toast());
		assertEquals(1, scenes(0).length());
	}

	@Test
	public void d5PictureTextAndPictureWithTextScenesAreAdded() throws Exception {
		photos(4, 160, 0);
		MainActivity main = launch(MainActivity.class);
		GroupMainActivity group = album(main, "加场景", 1);
		int count = scenes(0).length();

		// a picture scene of two more photos
		click(group, R.id.add_sence_view);
		click(dialog().findViewById(R.id.add_picture_btn));
		pickFirst(folder(group), 2);
		waitUntil("scene added", () -> list(group).getAdapter().getItemCount() > count);
		// The album's one photo plus two new ones gives 3.
		assertEquals(3, photosOf(scenes(0)).size());
		int pictures = scenes(0).length();

		// a text scene from a text template, opened in the text editor
		click(group, R.id.add_sence_view);
		click(dialog().findViewById(R.id.add_text_btn));
		// scenes() can throw while the JSON is being changed, so the poll takes a failure as not
		// ready yet.
		waitUntil("text scene", () -> {
			try {
				return scenes(0).length() == pictures + 1;
			} catch (Exception e) {
				return false;
			}
		});
		// The text scene goes right after the picture scenes, at index pictures.
		JSONObject text = scenes(0).getJSONObject(pictures);
		assertEquals(0, text.getJSONArray("imgdatas").length());
		assertTrue(text.getJSONArray("textdatas").length() > 0);
		Intent editor = shadowOf(group).getNextStartedActivity();
		assertEquals(TextEditOneActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(1, editor.getIntExtra("fromtype", 0));

		// a picture-with-text scene of two photos with their captions
		DiyTextImageEditActivity captions = captions(group, 0, 1);
		click(captions, R.id.operate_view);
		waitUntil("picture-with-text scene", captions::isFinishing);
		JSONObject withText = scenes(0).getJSONObject(pictures + 1);
		assertEquals(2, withText.getInt("type"));
		// the server's picture-with-text template for two photos with a caption each
		assertEquals("两图两说", withText.getString("title"));
		assertEquals(2, withText.getJSONArray("imgdatas").length());
		assertEquals(2, withText.getJSONArray("textdatas").length());
		editor = shadowOf(captions).getNextStartedActivity();
		assertEquals(TextEditTwoActivity.class.getName(), editor.getComponent().getClassName());
		// 3 earlier photos plus these 2 gives 5.
		assertEquals(5, photosOf(scenes(0)).size());
	}

	@Test
	public void photoLimitsAnEmptyPickAndTheHundredPhotoCap() throws Exception {
		// 101 small photos, one more than the album cap of 100.
		photos(101, 32, 0);
		MainActivity main = launch(MainActivity.class);
		ImageCategoryActivity folders = chooseAlbum(main, R.id.landscapealbum_view);
		titled("一百张", 0);
		ImageShowActivity grid = photoGrid(folders);
		// With nothing picked, operate_view gives a toast and the grid stays open.
		click(grid, R.id.operate_view);
		assertEquals("请选择照片", toast());
		assertFalse(grid.isFinishing());
		pickFirst(grid, 1);
		GroupMainActivity group = shown((GroupMainActivity) next(grid));

		// a picture-with-text scene takes at most five photos
		click(group, R.id.add_sence_view);
		click(dialog().findViewById(R.id.add_picttext_btn));
		grid = folder(group);
		// Six taps: the sixth is refused with a toast, and five picks stay.
		for (int i = 0; i < 6; i++) {
			click(cell(grid, i).findViewById(R.id.choose_view));
		}
		assertEquals("文字模版最多选择5张", toast());
		assertEquals(5, DiyInfo.getmImageList().size());
		// Backing out of the grid and the folder screen adds nothing, so the next pick starts from
		// the one album photo.
		click(grid, R.id.back_view);
		click(ImageCategoryActivity.getIntance(), R.id.back_view);

		// an album holds at most 100 photos: it has one, so 99 more
		click(group, R.id.add_sence_view);
		click(dialog().findViewById(R.id.add_picture_btn));
		grid = folder(group);
		// The cap counts the photo already in the album: 1 + 99 = 100, so the hundredth tap is
		// refused.
		for (int i = 0; i < 100; i++) {
			click(cell(grid, i).findViewById(R.id.choose_view));
		}
		assertEquals("最多只能选择100张图片", toast());
		assertEquals(99, DiyInfo.getmImageList().size());
		assertEquals("选择照片(99)", ((TextView) grid.findViewById(R.id.title_text)).getText().toString());
	}

	/**
	 * Taps back on the group screen and answers the save prompt: keep picks sure_text, otherwise
	 * cancel_text. The screen finishes either way.
	 */
	private static void save(GroupMainActivity group, boolean keep) {
		click(group, R.id.back_view);
		Dialog ask = dialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("是否将当前作品保存到草稿箱？"));
		click(ask.findViewById(keep ? R.id.sure_text : R.id.cancel_text));
		assertTrue(group.isFinishing());
	}

	@Test
	public void d14AnAlbumIsSavedAsDraftOrDiscarded() throws Exception {
		photos(2, 160, 0);
		MainActivity main = launch(MainActivity.class);
		GroupMainActivity group = album(main, "春游", 2);
		// Kept before saving, so the saved file can be compared with it.
		JSONObject made = DiyInfo.getmChapterJson();
		save(group, true);
		List<ChapterInfo> drafts = ChapterDao.getInstan(main).getAllChapter();
		assertEquals(1, drafts.size());
		assertEquals("春游", drafts.get(0).mTitle);
		// Chapter id 1 matches draft folder 1, and the S0 path points into that folder.
		assertEquals(1, drafts.get(0).mChapterId);
		assertEquals(DRAFTS + "1/s0.so", drafts.get(0).mS0Path);
		JSONObject s0 = new JSONObject(FileUtil.getIntance().readFile(DRAFTS + "1/s0.so"));
		assertEquals("春游", s0.getString("name"));
		// The saved datas match the in-memory JSON exactly, and a save time is written.
		assertEquals(made.getJSONArray("datas").toString(), s0.getJSONArray("datas").toString());
		assertFalse(s0.getString("time").isEmpty());

		// the next album is draft 2; discarded, its folder goes and draft 1 stays
		group = album(main, "作废", 1);
		// The next album takes folder 2 even though only one draft exists.
		assertEquals(DRAFTS + "2/", DiyInfo.getmAllPath_Dir(group));
		save(group, false);
		// Cancelling removes folder 2 and adds no draft row.
		assertFalse(new File(DRAFTS + "2").exists());
		assertEquals(1, ChapterDao.getInstan(main).getAllChapter().size());
		assertTrue(new File(DRAFTS + "1/s0.so").exists());
	}

	@Test
	public void d15DraftsAreResumedDeletedAndCleared() throws Exception {
		photos(3, 160, 0);
		MainActivity main = launch(MainActivity.class);
		// an empty title is taken as it is (the dialog does not check it)
		save(album(main, "", 1), true);
		save(album(main, "海边", 2), true);

		// The drafts list is reached from the user center's menu row.
		click(main, R.id.usercenter_view);
		click(menuRow("草稿箱"));
		DiyDraftActivity drafts = (DiyDraftActivity) next(main);
		RecyclerView list = list(drafts);
		// The later save, 海边, is on row 0, and the empty title shows as 未命名.
		assertEquals("海边", ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText().toString());
		assertEquals("未命名", ((TextView) list.getChildAt(1).findViewById(R.id.title_text)).getText().toString());

		// resume 海边: its scenes in the group screen, a working copy beside the draft
		click(list.getChildAt(0).findViewById(R.id.continue_view));
		// The group screen starts after the draft is loaded, so the test polls until an activity
		// has been started.
		waitUntil("draft opened", () -> shadowOf(drafts).peekNextStartedActivity() != null);
		GroupMainActivity group = shown((GroupMainActivity) next(drafts));
		assertEquals(DRAFTS + "2/", DiyInfo.getmAllPath_Dir(group));
		assertEquals("海边", DiyInfo.getmChapterJson().getString("name"));
		assertEquals(scenes(0).length(), list(group).getAdapter().getItemCount());
		assertEquals(2, photosOf(scenes(0)).size());
		// Editing keeps s1.so beside s0.so. Saving removes it and adds no new draft row.
		assertTrue(new File(DRAFTS + "2/s1.so").exists());
		save(group, true);
		assertFalse(new File(DRAFTS + "2/s1.so").exists());
		assertEquals(2, ChapterDao.getInstan(main).getAllChapter().size());

		// delete the untitled one
		click(laidOut(list).getChildAt(1).findViewById(R.id.delete_text));
		assertEquals(1, laidOut(list).getChildCount());
		assertFalse(new File(DRAFTS + "1").exists());
		assertEquals("海边", ChapterDao.getInstan(main).getAllChapter().get(0).mTitle);

		// clear all, after a confirmation
		click(drafts, R.id.operate_view);
		Dialog confirm = dialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定清空所有草稿吗？"));
		click(confirm.findViewById(R.id.sure_text));
		// The list empties only after the confirmation, so the test waits for it.
		waitUntil("cleared", () -> laidOut(list).getChildCount() == 0);
		assertTrue(ChapterDao.getInstan(main).getAllChapter().isEmpty());
		assertFalse(new File(DRAFTS + "2").exists());
	}

	@Test
	public void aDraftWhoseFileCannotBeReadIsNotOpened() throws Exception {
		photos(1, 160, 0);
		MainActivity main = launch(MainActivity.class);
		save(album(main, "坏了", 1), true);
		// The saved draft's s0.so is replaced with cut-off JSON, so loading it fails when resumed.
		FileUtil.getIntance().writeFile(new File(DRAFT + "s0.so"), "{\"name\": ");
		click(main, R.id.usercenter_view);
		click(menuRow("草稿箱"));
		DiyDraftActivity drafts = (DiyDraftActivity) next(main);
		click(list(drafts).getChildAt(0).findViewById(R.id.continue_view));
		waitUntil("refused", () -> main.getString(R.string.jm_error_prepare_str).equals(toast()));
		// Besides the error toast, no screen is started.
		assertNull(shadowOf(drafts).peekNextStartedActivity());
	}

	@Test
	public void aVideoFolderOpensWithItsNameAsTitle() {
		// The title comes from the folderName extra, and the directory need not exist.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoShowActivity.class)
				.putExtra("dirPath", "/mnt/sdcard/Movies").putExtra("folderName", "Movies");
		Activity videos = Robolectric.buildActivity(VideoShowActivity.class, intent).setup().get();
		assertEquals("Movies", ((TextView) videos.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void aSecondNewAlbumStartsCleanlyAfterOneLeftUnsaved() throws Exception {
		photos(3, 160, 0);
		// This album(...) form launches its own main screen. The first album is left open, neither
		// saved nor discarded.
		GroupMainActivity first = album("第一本", 1);
		// the app is left in the first album and started again later, neither saved nor discarded
		MainActivity main = launch(MainActivity.class);
		GroupMainActivity second = album(main, "第二本", 2);
		assertEquals(DRAFTS + "2/", DiyInfo.getmAllPath_Dir(second));
		assertEquals("第二本", DiyInfo.getmChapterJson().getString("name"));
		// The second album starts fresh: one group holding only its own two photos.
		assertEquals(1, DiyInfo.getmChapterJson().getJSONArray("datas").length());
		assertEquals(2, photosOf(scenes(0)).size());
		assertTrue(first != second);
	}
}
