/*
 * Tests the later steps of making an album: background music, a group's voice, previews, the
 * overview with group sorting, choosing a cover, and the description and upload. host() stubs the
 * media player, so every played source is recorded and lasts two seconds. mBackend, the stub
 * server from AppTest, holds the stored works and the uploaded files. Helpers chain the screens in
 * order (group, overview, describe, cover, upload), each waiting for its list to fill before the
 * test moves on. Results between screens are delivered by hand with receiveResult.
 */
package com.norrorix.ly.store;

import static com.norrorix.ly.store.Album.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.ly.store.a.diy.BackGroundMusicActivity;
import com.norrorix.ly.store.a.diy.DiyChapterCreateActivity;
import com.norrorix.ly.store.a.diy.DiyChooseCoverActivity;
import com.norrorix.ly.store.a.diy.DiyGroupEditActivity;
import com.norrorix.ly.store.a.diy.DiyUploadActivity;
import com.norrorix.ly.store.a.diy.GroupMainActivity;
import com.norrorix.ly.store.a.diy.VoiceRecordActivity;
import com.norrorix.ly.store.a.user.UserChapterActivity;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.dialog.user.EditChapterUploadDialog;
import com.norrorix.ly.store.dialog.user.LoginDialog;
import com.norrorix.ly.store.display.Cocos2dxDisplayActivity;
import com.norrorix.ly.store.fragment.diy.LocalMusicFragment;
import com.norrorix.ly.store.fragment.diy.OnlineMusicFragment;
import com.norrorix.ly.store.utils.file.FileUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Background music, a group's voice, previews, the album overview with
 * its group sorting, the cover, and the description and upload; with the rules they rest on.
 */
public class DiyFinishTest extends AppTest {

	/**
	 * The folder under DRAFTS where chosen songs are kept, shared by every album.
	 */
	private static final String MUSICS = DRAFTS + "musics/";

	@Rule
	public final ExternalResource mMedia = media();

	/** What the host's media player was asked to play. */
	private final List<DataSource> mPlayed = new CopyOnWriteArrayList<>();

	@Before
	public void host() {
		// every sound plays for two seconds
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			mPlayed.add(source);
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		// Granted up front, so the voice screen records without asking for permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	/** A song on the phone, with its MediaStore row. */
	private static void song(String title, String artist) throws Exception {
		SONGS.mkdirs();
		File file = new File(SONGS, title + ".mp3");
		// The phone song is 4096 zero bytes; d10 checks the copied song by that size.
		Files.write(file.toPath(), new byte[4096]);
		ContentValues row = new ContentValues();
		row.put("_data", file.getAbsolutePath());
		row.put("title", title);
		row.put("artist", artist);
		// Inserts the MediaStore row with the path, title and artist that the phone-song list
		// shows.
		Media.sDb.insert("audio", null, row);
	}

	/** The rows of a list (a header or footer left out). */
	private static int rows(RecyclerView list) {
		RecyclerView.Adapter<?> adapter = list.getAdapter();
		// Returns -1 while no adapter is set, so polls for > 0 keep waiting. For a
		// RecyclerViewAdapter wrapper it counts only the inner adapter, leaving out the header and
		// footer.
		return adapter == null ? -1 : adapter instanceof RecyclerViewAdapter ? ((RecyclerViewAdapter) adapter).getInnerAdapter().getItemCount() : adapter.getItemCount();
	}

	/** The album overview, from the group screen's "next". */
	private DiyChapterCreateActivity overview(GroupMainActivity group) throws Exception {
		click(group, R.id.operate_view);
		DiyChapterCreateActivity overview = (DiyChapterCreateActivity) next(group);
		// The groups load after the screen opens, so the caller gets the overview only once it
		// lists at least one group.
		waitUntil("groups", () -> rows(list(overview)) > 0);
		return overview;
	}

	/** The description screen, from the overview's "next", once it lists the work types. */
	private DiyUploadActivity describe(DiyChapterCreateActivity overview) throws Exception {
		click(overview, R.id.operate_view);
		DiyUploadActivity upload = (DiyUploadActivity) next(overview);
		// >= 0 only needs the adapter set, so an empty work-type list also passes (see
		// eachMissingFieldIsRefusedWithItsOwnHint).
		waitUntil("work types", () -> rows(list(upload)) >= 0);
		return upload;
	}

	/** Records a voice of `bytes` bytes for the current group (the host's recorder writes them). */
	private VoiceRecordActivity record(GroupMainActivity group, int bytes) throws Exception {
		click(group, R.id.addvoice_view);
		VoiceRecordActivity voice = (VoiceRecordActivity) next(group);
		click(voice, R.id.start_btn);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.going_view).getVisibility());
		// Finds the one recording file, named MD5*.amr, in the draft's voices folder, and writes
		// `bytes` bytes into it before stopping.
		File[] recording = new File(DRAFT + "voices").listFiles((dir, name) -> name.startsWith("MD5") && name.endsWith(".amr"));
		assertEquals(1, recording.length);
		Files.write(recording[0].toPath(), new byte[bytes]);
		click(voice, R.id.stoptran_btn);
		return voice;
	}

	/** Chooses the song showing `name` of the music screen's tab (0 online, 1 the phone's) as the album's music. */
	private void chooseSong(DiyChapterCreateActivity overview, int tab, String name) throws Exception {
		click(overview, R.id.music_view);
		BackGroundMusicActivity music = (BackGroundMusicActivity) next(overview);
		// Tab 0 is first_text (online); any other value is the phone tab.
		click(music, tab == 0 ? R.id.first_text : R.id.second_text);
		Fragment songs = tab == 0 ? fragment(music, OnlineMusicFragment.class) : fragment(music, LocalMusicFragment.class);
		waitUntil("songs", () -> rows(list(songs)) > 0);
		click(row(list(songs), name).findViewById(R.id.chooseitem_view));
		// Choosing asks for confirmation. Once confirmed, the music screen finishes and the
		// overview is brought back.
		confirm();
		assertTrue(music.isFinishing());
		backTo(overview);
	}

	private static View row(RecyclerView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// The message lists every row's texts so a failure shows what was there.
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Chooses the photo at `index` as the cover and brings the choice back to the description screen. */
	private DiyChooseCoverActivity cover(DiyUploadActivity upload, int index) throws Exception {
		click(upload, R.id.choosecover_img);
		DiyChooseCoverActivity covers = (DiyChooseCoverActivity) next(upload);
		waitUntil("photos", () -> rows(list(covers)) > 0);
		// A negative index only opens the cover screen and returns it with nothing chosen.
		if (index >= 0) {
			click(list(covers).getChildAt(index).findViewById(R.id.choose_view));
			click(covers, R.id.operate_view);
			assertTrue(covers.isFinishing());
			// The result is handed to the description screen by hand, through an intent naming the
			// cover activity.
			shadowOf(upload).receiveResult(new Intent(upload, DiyChooseCoverActivity.class), shadowOf(covers).getResultCode(), shadowOf(covers).getResultIntent());
		}
		return covers;
	}

	private static void fill(Activity upload, String title, String address, String content) {
		((EditText) upload.findViewById(R.id.title_edit)).setText(title);
		((EditText) upload.findViewById(R.id.local_edit)).setText(address);
		((EditText) upload.findViewById(R.id.content_edit)).setText(content);
	}

	/** Taps "upload" and waits for the share dialog that follows a stored work. */
	private static void upload(DiyUploadActivity upload) {
		click(upload, R.id.upload_btn);
		// The success toast comes first. Idling the main looper then lets the share dialog show.
		waitUntil("uploaded", () -> "上传成功".equals(toast()));
		ShadowLooper.idleMainLooper();
	}

	private JSONObject work(String title) {
		// The first stored work with that title wins.
		for (JSONObject work : mBackend.mStore.mWorks) {
			if (title.equals(work.optString("title"))) {
				return work;
			}
		}
		throw new AssertionError("no work " + title);
	}

	private byte[] served(String path) throws Exception {
		// Fetches the file over HTTP from the stub server's /files/ path, reading byte by byte
		// until -1. The stream is closed by try-with-resources.
		try (InputStream in = new URL(mBackend.base() + "/files/" + path).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0; ) {
				out.write(b);
			}
			return out.toByteArray();
		}
	}

	@Test
	public void d10MusicIsFoundOnlineOrOnThePhonePreviewedChosenAndRemoved() throws Exception {
		photos(1, 160, 0);
		song("海边的歌", "阿福");
		// a song kept in the drafts' music folder by an earlier album
		new File(MUSICS).mkdirs();
		// A song left in MUSICS, whose title comes from metadata registered for its path.
		Files.write(new File(MUSICS + "old.mp3").toPath(), new byte[4096]);
		ShadowMediaMetadataRetriever.addMetadata(MUSICS + "old.mp3", MediaMetadataRetriever.METADATA_KEY_TITLE, "旧歌");
		DiyChapterCreateActivity overview = overview(album("配乐", 1));
		// musics_view is hidden while no music is chosen.
		assertEquals(View.GONE, overview.findViewById(R.id.musics_view).getVisibility());

		// online: the catalogue by pages, then a search that replaces the list
		click(overview, R.id.music_view);
		BackGroundMusicActivity music = (BackGroundMusicActivity) next(overview);
		OnlineMusicFragment online = fragment(music, OnlineMusicFragment.class);
		// The first page has 20 rows. Scrolling to the bottom loads the next page, bringing the
		// total to 23.
		waitUntil("first page", () -> rows(list(online)) == 20);
		online.onScrolledToBottom();
		waitUntil("second page", () -> rows(list(online)) == 23);
		EditText search = (EditText) online.getView().findViewById(R.id.search_edit);
		search.setText("许巍");
		// Enter starts the search, and its results replace the list: 3 rows for the first query,
		// then 1.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitUntil("found", () -> rows(list(online)) == 3);
		assertEquals("[蓝莲花, 许巍]", texts(list(online).getChildAt(0)).toString());
		search.setText("朴树");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitUntil("found again", () -> rows(list(online)) == 1);

		// a preview streams the song from the server
		View song = list(online).getChildAt(0);
		click(song.findViewById(R.id.control_view));
		assertEquals(View.VISIBLE, song.findViewById(R.id.animation_view).getVisibility());
		// mMusicIsOk marks playback as ready. The player got the stream URL, and the served file
		// begins with the WAV "RIFF" header.
		waitUntil("playing", () -> music.mMusicIsOk);
		String url = mBackend.base() + "/files/musics/m02.wav";
		assertTrue(mPlayed.contains(DataSource.toDataSource(url)));
		assertEquals("RIFF", new String(served("musics/m02.wav"), 0, 4, "US-ASCII"));

		// the phone's songs: the MediaStore's and the drafts folder's
		click(music, R.id.second_text);
		LocalMusicFragment local = fragment(music, LocalMusicFragment.class);
		// Two rows: the MediaStore song with its artist, and the MUSICS file shown by its metadata
		// title only.
		waitUntil("songs on the phone", () -> rows(list(local)) == 2);
		assertEquals("[海边的歌, 阿福, 旧歌]", texts(list(local)).toString());
		click(music, R.id.first_text);
		click(row(list(online), "平凡之路").findViewById(R.id.chooseitem_view));
		confirm();
		backTo(overview);
		assertEquals("《平凡之路》", ((TextView) overview.findViewById(R.id.musicname_text)).getText().toString());
		// Only the file name is stored in the chapter JSON, not a path.
		assertEquals("m02.wav", DiyInfo.getmChapterJson().getString("music"));

		// a song of the phone is copied into the drafts' music folder
		chooseSong(overview, 1, "海边的歌");
		assertEquals("《海边的歌》", ((TextView) overview.findViewById(R.id.musicname_text)).getText().toString());
		String copy = DiyInfo.getmChapterJson().getString("music");
		// A phone song is copied into MUSICS under a new .mp3 name, keeping its 4096 bytes, and
		// the MediaStore artist is stored as singername.
		assertTrue(copy.endsWith(".mp3") && new File(MUSICS + copy).length() == 4096);
		assertEquals("阿福", DiyInfo.getmChapterJson().getString("singername"));

		click(overview, R.id.musicdelete_img);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("确定删除背景音乐吗？"));
		confirm();
		assertEquals(View.GONE, overview.findViewById(R.id.musics_view).getVisibility());
		// After removal the music is "" and the song row is hidden again.
		assertEquals("", DiyInfo.getmChapterJson().getString("music"));
	}

	@Test
	public void d11AVoiceIsRecordedForTheGroupListenedToAndRecordedAgain() throws Exception {
		photos(2, 160, 0);
		GroupMainActivity group = album("配音", 2);
		VoiceRecordActivity voice = record(group, 3000);
		// the group's scenes are shown while recording
		assertEquals(((RecyclerView) group.findViewById(R.id.recycler_view)).getAdapter().getItemCount(), rows(list(voice)));
		assertEquals(View.VISIBLE, voice.findViewById(R.id.after_view).getVisibility());
		// The group's record is saved under an .mp3 name, 3000 bytes long, and it is the only file
		// in voices, so no .amr recording remains.
		String name = groups().getJSONObject(0).getString("record");
		assertTrue(name.endsWith(".mp3"));
		File saved = new File(DRAFT + "voices/" + name);
		assertEquals(3000, saved.length());
		assertEquals(1, saved.getParentFile().list().length);

		click(voice, R.id.listen_btn);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.listen_view).getVisibility());
		// Listening plays the saved path. After idling 3 s, past the 2 s duration, the screen is
		// back at after_view.
		assertTrue(mPlayed.contains(DataSource.toDataSource(saved.getPath())));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.after_view).getVisibility());

		// again: the recording goes, from the disk and from the group
		click(voice, R.id.restart_btn);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.before_view).getVisibility());
		assertFalse(saved.exists());
		assertEquals("", groups().getJSONObject(0).getString("record"));

		// a recording under 1 KB counts as failed: the microphone is not allowed
		click(voice, R.id.back_view);
		// A 100-byte recording is under 1 KB, so listening returns to before_view, shows the
		// microphone dialog and stores no record.
		voice = record(group, 100);
		click(voice, R.id.listen_btn);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.before_view).getVisibility());
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("录音权限未开启，请在设置中允许本应用使用麦克风"));
		assertEquals("", groups().getJSONObject(0).getString("record"));
	}

	@Test
	public void d12AGroupAndTheWholeAlbumArePreviewed() throws Exception {
		photos(2, 160, 0);
		GroupMainActivity group = album("预览", 2);
		click(group, R.id.preview_view);
		waitUntil("player started", () -> shadowOf(group).peekNextStartedActivity() != null);
		Cocos2dxDisplayActivity player = (Cocos2dxDisplayActivity) next(group);
		ChapterInfo shown = ((Cocos2dxActivity) player).mChapterInfo;
		// A group preview has play flag 1 and display type 1; the whole-album preview further down
		// has display type 0.
		assertEquals(1, shown.mPlayFlag);
		assertEquals(1, shown.mDisplayType);
		assertEquals("预览", ((TextView) player.findViewById(R.id.title_text)).getText().toString());
		assertTrue(((ViewGroup) player.findViewById(R.id.display_view)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		// the engine reads the album as it is now from the draft
		assertEquals("wrap", Cocos2dxLocalStorage.getItem("displaymode"));
		assertEquals(DRAFT + "s0.so", Cocos2dxLocalStorage.getItem("s0path"));
		assertEquals(DiyInfo.getmChapterJson().toString(), FileUtil.getIntance().readFile(DRAFT + "s0.so"));
		click(player, R.id.back_view);
		assertTrue(player.isFinishing());

		DiyChapterCreateActivity overview = overview(group);
		click(overview, R.id.preview_view);
		waitUntil("album player started", () -> shadowOf(overview).peekNextStartedActivity() != null);
		player = (Cocos2dxDisplayActivity) next(overview);
		assertEquals(0, ((Cocos2dxActivity) player).mChapterInfo.mDisplayType);
		// The engine's local storage holds the display type as the string "0".
		assertEquals("0", Cocos2dxLocalStorage.getItem("displaytype"));
	}

	@Test
	public void d13TheOverviewAddsOpensReordersAndDeletesGroups() throws Exception {
		photos(4, 160, 0);
		GroupMainActivity group = album("总览", 2);
		DiyChapterCreateActivity overview = overview(group);
		// The grid's header row, "add group", comes before the groups.
		assertEquals("[添加分组, 组1]", texts(list(overview)).toString());
		// a group added from the grid's header opens in the group screen
		click(overview, R.id.addgroup_img);
		pickFirst(folder(overview), 2);
		waitUntil("second group", () -> "组2".contentEquals(((TextView) group.findViewById(R.id.title_text)).getText()));
		assertTrue(overview.isFinishing());
		overview = overview(group);
		assertEquals("[添加分组, 组1, 组2]", texts(list(overview)).toString());
		// Both groups' JSON is kept before sorting, to check the swap.
		JSONObject first = groups().getJSONObject(0), second = groups().getJSONObject(1);

		// sort: the second group dragged before the first, then the first deleted
		click(overview, R.id.sort_view);
		DiyGroupEditActivity sort = (DiyGroupEditActivity) next(overview);
		RecyclerView cells = list(sort);
		assertEquals("[组1, 组2]", texts(cells).toString());
		// Dragging the second cell onto the first swaps the groups in the JSON, and the group
		// index is then 0.
		drag(cells, cells.getChildAt(1), cells.getChildAt(0));
		assertEquals(second.toString(), groups().getJSONObject(0).toString());
		assertEquals(first.toString(), groups().getJSONObject(1).toString());
		assertEquals(0, DiyInfo.getmGroupIndex(sort));
		// Cell 1 now holds the first group. Deleting it, after confirming, leaves only the second.
		click(list(sort).getChildAt(1).findViewById(R.id.delete_img));
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("确定删除该分组吗？"));
		confirm();
		assertEquals(1, groups().length());
		assertEquals(second.toString(), groups().getJSONObject(0).toString());
		click(sort, R.id.operate_view);
		assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
		// The sort screen's OK result is handed back by hand, and the overview reloads to one
		// group.
		shadowOf(overview).receiveResult(new Intent(overview, DiyGroupEditActivity.class), Activity.RESULT_OK, null);
		DiyChapterCreateActivity reloaded = overview;
		waitUntil("reloaded", () -> rows(list(reloaded)) == 1);

		// a group of the grid opens in the group screen
		click(list(overview).getChildAt(1).findViewById(R.id.item_view));
		GroupMainActivity opened = shown((GroupMainActivity) next(overview));
		assertEquals("组1", ((TextView) opened.findViewById(R.id.title_text)).getText().toString());
		assertEquals(0, DiyInfo.getmGroupIndex(opened));
	}

	/** A drag of one cell onto another, as the user's finger makes it after a long press. */
	private static void drag(RecyclerView list, View from, View to) {
		long now = SystemClock.uptimeMillis();
		// Starts at the middle of the cell being dragged.
		float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
		// a little past the other cell's middle, as far as the helper wants to see it crossed
		float toX = to.getLeft() + to.getWidth() / 2f, toY = to.getTop() + to.getHeight() / 2f;
		// The end point is pushed a fifth of the distance further: from y 50 to y 150, toY becomes
		// 150 + 20 = 170.
		toX += (toX - x) / 5;
		toY += (toY - y) / 5;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The long press starts the drag, and the moves that follow carry the cell.
		from.findViewById(R.id.item_view).performLongClick();
		// Ten moves 10 ms apart, each followed by a layout so the list sees the cell cross.
		for (int step = 1; step <= 10; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE,
					x + (toX - x) * step / 10, y + (toY - y) * step / 10, 0));
			laidOut(list);
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, toY, 0));
		// Idling a second lets the drop and the reorder finish before the JSON is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void theLastGroupCannotBeDeleted() throws Exception {
		photos(1, 160, 0);
		DiyChapterCreateActivity overview = overview(album("一组", 1));
		click(overview, R.id.sort_view);
		DiyGroupEditActivity sort = (DiyGroupEditActivity) next(overview);
		click(list(sort).getChildAt(0).findViewById(R.id.delete_img));
		// The only group cannot be deleted. The sort screen sets no result, so its result code
		// stays 0.
		assertEquals("至少保留一个分组", toast());
		assertEquals(1, groups().length());
		assertEquals(0, shadowOf(sort).getResultCode());
	}

	@Test
	public void d16ACoverIsChosenFromTheAlbumsPhotos() throws Exception {
		photos(3, 160, 0);
		DiyUploadActivity upload = describe(overview(album("封面", 3)));
		// -1 opens the cover screen without choosing, so the empty-choice toast can be checked.
		DiyChooseCoverActivity covers = cover(upload, -1);
		List<String> photos = albumPhotos();
		assertEquals(3, rows(list(covers)));
		click(covers, R.id.operate_view);
		assertEquals("请选择封面", toast());
		assertFalse(covers.isFinishing());
		click(list(covers).getChildAt(1).findViewById(R.id.choose_view));
		click(covers, R.id.operate_view);
		assertTrue(covers.isFinishing());
		// The chosen row's MD5 extra is albumPhotos().get(1), so the rows follow scene order.
		assertEquals(photos.get(1), shadowOf(covers).getResultIntent().getStringExtra("MD5"));
		shadowOf(upload).receiveResult(new Intent(upload, DiyChooseCoverActivity.class), shadowOf(covers).getResultCode(), shadowOf(covers).getResultIntent());
		ImageView shown = (ImageView) upload.findViewById(R.id.choosecover_img);
		// The cover loads after the result arrives, so the test waits for a bitmap of the photo's
		// width, 160.
		waitUntil("cover shown", () -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 160);
	}

	/** The photos of the album being made, in the order of its scenes. */
	private static List<String> albumPhotos() throws Exception {
		List<String> out = new ArrayList<>();
		// Groups first, then scenes within each group: the same order as the cover rows.
		for (int g = 0; g < groups().length(); g++) {
			out.addAll(photosOf(scenes(g)));
		}
		return out;
	}

	@Test
	public void d17AnAlbumIsDescribedUploadedWithItsPhotosVoiceAndMusicAndListed() throws Exception {
		photos(2, 160, 0);
		song("海边的歌", "阿福");
		GroupMainActivity group = album("海边", 2);
		// Records a 3000-byte voice and leaves the voice screen, so the group keeps the recording.
		click(record(group, 3000), R.id.back_view);
		String voice = groups().getJSONObject(0).getString("record");
		DiyChapterCreateActivity overview = overview(group);
		chooseSong(overview, 1, "海边的歌");
		String music = DiyInfo.getmChapterJson().getString("music");
		DiyUploadActivity upload = describe(overview);
		// A new work gets the "upload" label; the update test expects "update" instead.
		assertEquals("上传相册", ((TextView) upload.findViewById(R.id.upload_btn)).getText().toString());
		assertEquals("海边", ((EditText) upload.findViewById(R.id.title_edit)).getText().toString());
		cover(upload, 0);
		fill(upload, "海边一日", "青岛", "沙滩和海浪");
		click(row(list(upload), "生活").findViewById(R.id.relative_view));
		// who_view toggles who can see the work: the first tap makes it private, the second makes
		// it public again, stored as ispublic 1.
		click(upload, R.id.who_view);
		assertEquals("仅自己可见", ((TextView) upload.findViewById(R.id.who_text)).getText().toString());
		click(upload, R.id.who_view);
		assertEquals("所有人可见", ((TextView) upload.findViewById(R.id.who_text)).getText().toString());

		// logged out, the login dialog comes first
		click(upload, R.id.upload_btn);
		assertTrue(LoginDialog.getIntance().isShown());
		loginAs(1, "旅行家阿明");
		upload(upload);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分享作品"));
		// After the upload, the share dialog shows and the draft folder is removed.
		assertFalse(new File(DRAFT).exists());

		JSONObject work = work("海边一日");
		// The store holds 26 works at the start, so the new one is 27. Type 2 comes from the 生活
		// row.
		assertEquals(27, work.getInt("workid"));
		assertEquals(1, work.getInt("userid"));
		assertEquals("沙滩和海浪", work.getString("content"));
		assertEquals("青岛", work.getString("address"));
		assertEquals(2, work.getInt("type"));
		assertEquals(1, work.getInt("ispublic"));
		assertEquals("海边的歌", work.getString("songname"));
		// Every part of the work is served from the owner's works/1/27/ folder: the album file,
		// the voice, the photos; the music sits under musics and the cover under covers/1.
		String folder = "works/1/27/";
		JSONObject so = new JSONObject(new String(served(folder + "s0.so"), "UTF-8"));
		assertEquals("海边一日", so.getString("name"));
		assertEquals(voice, so.getJSONArray("datas").getJSONObject(0).getString("record"));
		assertEquals(3000, served(folder + "voices/" + voice).length);
		List<String> photos = albumPhotos();
		for (String photo : photos) {
			assertTrue(photo, mBackend.file(folder + "images/" + photo).isFile());
		}
		assertEquals(4096, served("musics/" + music).length);
		assertTrue(mBackend.file("covers/1/" + work.getString("coverimg")).isFile());

		// the work is listed among its owner's works, cover first
		Activity mine = Robolectric.buildActivity(UserChapterActivity.class, new Intent().putExtra("userId", 1)).setup().get();
		// Seven rows: the user's six earlier works plus this one.
		waitUntil("my works", () -> rows(list(mine)) == 7);
		assertTrue(texts(list(mine)).contains("海边一日"));
	}

	@Test
	public void eachMissingFieldIsRefusedWithItsOwnHint() throws Exception {
		photos(1, 160, 0);
		loginAs(1, "旅行家阿明");
		// this time the server offers no work types
		mBackend.mStore.table("worktypes").clear();
		GroupMainActivity group = album("", 1);
		DiyChapterCreateActivity overview = overview(group);
		click(overview, R.id.operate_view);
		DiyUploadActivity upload = (DiyUploadActivity) next(overview);
		String[] hints = {"请选择封面", "请填写标题", "请填写地址", "请填写相册描述", "请选择作品类型"};
		// Each pass fills one more field: i 0, no cover, gives the cover hint; i 1 chooses a cover
		// with title " ", giving the title hint; i 2 adds the title; i 3 the address; i 4 the
		// description, leaving only the type.
		for (int i = 0; i < hints.length; i++) {
			if (i == 1) {
				cover(upload, 0);
			}
			fill(upload, i > 1 ? "春游" : " ", i > 2 ? "杭州" : "", i > 3 ? "西湖边" : "");
			click(upload, R.id.upload_btn);
			assertEquals(hints[i], toast());
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// No work was stored and no dialog shows.
		assertEquals(26, mBackend.mStore.mWorks.size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 故宫雪景, continued from my works (logged in as its owner): its first group in the group screen. */
	private static GroupMainActivity continueMyWork() {
		loginAs(1, "旅行家阿明");
		UserChapterActivity mine = (UserChapterActivity) Robolectric.buildActivity(UserChapterActivity.class, new Intent().putExtra("userId", 1)).setup().get();
		// Six works of user 1 are listed before any upload.
		waitUntil("my works", () -> rows(list(mine)) == 6);
		click(row(list(mine), "故宫雪景").findViewById(R.id.more_view));
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edit_text));
		Intent edit = shadowOf(mine).getNextStartedActivity();
		// The edit screen is built with the intent the works list started. It finishes once the
		// work is fetched, and its result is passed back to the list.
		Activity engine = Robolectric.buildActivity(EditChapterUploadDialog.class, edit).setup().get();
		waitUntil("the work fetched", engine::isFinishing);
		shadowOf(mine).receiveResult(edit, shadowOf(engine).getResultCode(), shadowOf(engine).getResultIntent());
		// The works list then starts the group screen on the work's first group.
		waitUntil("editing", () -> shadowOf(mine).peekNextStartedActivity() != null);
		return shown((GroupMainActivity) next(mine));
	}

	@Test
	public void anUpdateReplacesOnesOwnWork() throws Exception {
		GroupMainActivity group = continueMyWork();

		// with a song of the catalogue, which the server has already
		DiyChapterCreateActivity overview = overview(group);
		// The server already has this catalogue song, so m02.wav is stored without an upload.
		chooseSong(overview, 0, "平凡之路");
		DiyUploadActivity upload = describe(overview);
		assertEquals("更新相册", ((TextView) upload.findViewById(R.id.upload_btn)).getText().toString());
		assertEquals("故宫雪景", ((EditText) upload.findViewById(R.id.title_edit)).getText().toString());
		((EditText) upload.findViewById(R.id.title_edit)).setText("故宫初雪");
		upload(upload);
		// Work 6 is changed in place: the new title and song, the old content and cover. The count
		// stays 26.
		JSONObject work = mBackend.mStore.work(6);
		assertEquals("故宫初雪", work.getString("title"));
		assertEquals("故宫雪景的美好回忆", work.getString("content"));
		assertEquals("p1.png", work.getString("coverimg"));
		assertEquals("平凡之路", work.getString("songname"));
		assertEquals(26, mBackend.mStore.mWorks.size());
		JSONObject so = new JSONObject(new String(served("works/1/6/s0.so"), "UTF-8"));
		assertEquals("故宫初雪", so.getString("name"));
		assertEquals("m02.wav", so.getString("music"));
		for (String photo : new String[]{"p1.png", "p2.png", "p3.png"}) {
			assertTrue(mBackend.file("works/1/6/images/" + photo).isFile());
		}
		// The work's local folder is gone after the update.
		assertFalse(new File("/mnt/sdcard/9man/ly/datas/recorder/1/6").exists());
	}

	@Test
	public void anUpdateOfAWorkLeftWithoutPhotosIsAnsweredByTheServer() throws Exception {
		GroupMainActivity group = continueMyWork();
		// the first group keeps its title scene only, the second group (one photo) is deleted
		click(list(group).getLayoutManager().findViewByPosition(1).findViewById(R.id.delete_tv));
		confirm();
		DiyChapterCreateActivity overview = overview(group);
		click(overview, R.id.sort_view);
		DiyGroupEditActivity sort = (DiyGroupEditActivity) next(overview);
		click(list(sort).getChildAt(1).findViewById(R.id.delete_img));
		confirm();
		assertEquals("[]", photosOf(scenes(0)).toString());
		assertEquals(1, groups().length());

		// the work's file goes up with no photo before it; the server wants its cover among the photos
		click(describe(overview), R.id.upload_btn);
		// Waits for the server's single answer to updatework; the cover hint shown then comes from
		// that answer.
		waitForAnswers("updatework", 1);
		assertEquals("请选择封面", toast());
	}

	@Test
	public void anUploadCutOffByTheNetworkIsTriedAgain() throws Exception {
		photos(2, 160, 0);
		loginAs(1, "旅行家阿明");
		DiyUploadActivity upload = describe(overview(album("断网", 2)));
		cover(upload, 0);
		fill(upload, "断网", "杭州", "上传到一半断网了");
		List<String> photos = albumPhotos();
		String server = System.getProperty("stubs.server");
		click(upload, R.id.upload_btn);
		// The property is switched only after every photo is in the upload folder, so the cut
		// falls between the photos and the rest of the upload.
		waitUntil("photos sent", () -> photos.stream().allMatch(p -> mBackend.file("uploads/1/images/" + p).isFile()));
		System.setProperty("stubs.server", "127.0.0.1:1");
		try {
			waitUntil("cut off", () -> String.valueOf(toast()).contains("ConnectException"));
		} finally {
			System.setProperty("stubs.server", server);
		}
		// The cut-off upload stored no work.
		assertEquals(26, mBackend.mStore.mWorks.size());
		// the photos are on the server already: the second try sends the rest
		upload(upload);
		assertEquals(27, work("断网").getInt("workid"));
	}

	@Test
	public void aPreviewShowsTheEnginesSurfaceOnTheScreen() throws Exception {
		photos(1, 160, 0);
		GroupMainActivity group = album("预览", 1);
		click(group, R.id.preview_view);
		waitUntil("player started", () -> shadowOf(group).peekNextStartedActivity() != null);
		Activity player = next(group);
		// Laying out the decor view gives the surface a real size.
		View surface = ((ViewGroup) laidOut(player.getWindow().getDecorView()).findViewById(R.id.display_view)).getChildAt(0);
		assertTrue(surface instanceof Cocos2dxGLSurfaceView);
		assertTrue(surface.getWidth() > 0 && surface.getHeight() > 0);
		// a landscape album plays on the engine's 480x320 stage
		assertEquals(480f / 320, (float) surface.getWidth() / surface.getHeight(), 0.02f);
	}
}
