/*
 * Static helpers shared by the UI tests. A Robolectric content provider plays the MediaStore under
 * the authority media: the media() rule registers it before each test, and photo() and photos()
 * write JPEG files plus rows straight into its database, where the app finds them through its
 * normal queries. Each screen helper taps through one step and waits for the next screen's list
 * adapter before returning, so the helpers chain: chooseAlbum, titled, photoGrid and pickFirst
 * make album(), and captions() adds a scene. groups(), scenes() and photosOf() read the draft held
 * in DiyInfo's chapter JSON.
 */
package com.norrorix.ly.store;

import static com.norrorix.ly.store.AppTest.click;
import static com.norrorix.ly.store.AppTest.delete;
import static com.norrorix.ly.store.AppTest.laidOut;
import static com.norrorix.ly.store.AppTest.launch;
import static com.norrorix.ly.store.AppTest.next;
import static com.norrorix.ly.store.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.norrorix.ly.store.a.MainActivity;
import com.norrorix.ly.store.a.diy.DiyTextImageEditActivity;
import com.norrorix.ly.store.a.diy.GroupMainActivity;
import com.norrorix.ly.store.a.diy.ImageCategoryActivity;
import com.norrorix.ly.store.a.diy.ImageShowActivity;
import com.norrorix.ly.store.bean.DiyInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

/**
 * Test support for the album jobs (DiyCreateTest, DiyEditTest, DiyFinishTest, DecorateTest, AccountTest's avatar):
 * the host's MediaStore with the phone's photos, and the user's steps from the home screen to a new album.
 */
class Album {

	static final File PHOTOS = new File("/mnt/sdcard/DCIM/Trip"), SONGS = new File("/mnt/sdcard/Music");

	static final String DRAFTS = "/mnt/sdcard/9man/ly/drafts/", DRAFT = DRAFTS + "1/";

	/** The host's MediaStore: photos and songs, queried as the app queries them. */
	public static class Media extends ContentProvider {
		/**
		 * Static so that photo() can insert rows without a provider instance. Each time the
		 * provider is created it is replaced by a new in-memory database, and it is null until the
		 * rule's before() has run.
		 */
		static SQLiteDatabase sDb;

		@Override
		public boolean onCreate() {
			sDb = SQLiteDatabase.create(null);
			sDb.execSQL("create table images (_id integer primary key, _data text, mime_type text, date_added integer)");
			sDb.execSQL("create table audio (_id integer primary key, _data text, title text, artist text)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Any URI with an audio path segment reads the audio table; every other URI reads the
			// images table. No grouping or having clause is passed on.
			return sDb.query(uri.getPathSegments().contains("audio") ? "audio" : "images", projection, selection, args, null, null, order);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes made through the resolver are ignored; the helpers write to sDb directly.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A rule: an empty MediaStore for each test, and no photos or songs on the phone before or after it. */
	static ExternalResource media() {
		return new ExternalResource() {
			@Override
			protected void before() {
				// Clears the folders first, so files that earlier runs left on the phone's storage
				// do not show up.
				after();
				// Registering again creates the provider anew, and its onCreate gives it a fresh
				// empty database.
				Robolectric.setupContentProvider(Media.class, "media");
			}

			@Override
			protected void after() {
				delete(PHOTOS);
				delete(SONGS);
			}
		};
	}

	/** A photo the user took: a JPEG file (one colour per name) in the camera folder (or a folder under it) and its MediaStore row. */
	static void photo(String name, int width, long time) throws Exception {
		// The height is three quarters of the width: 400 gives 400 by 300.
		BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		// The colour comes from the name's hash, kept to 24 bits, so each name always gets the
		// same colour.
		g.setColor(new Color(name.hashCode() * 0x9E3779B1 & 0xFFFFFF));
		g.fillRect(0, 0, width, width * 3 / 4);
		File file = new File(PHOTOS, name + ".jpg");
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
		// The file time and date_added record the same moment; date_added is in seconds, so
		// 12345678 ms becomes 12345.
		file.setLastModified(time);
		ContentValues row = new ContentValues();
		row.put("_data", file.getAbsolutePath());
		row.put("mime_type", "image/jpeg");
		row.put("date_added", time / 1000);
		Media.sDb.insert("images", null, row);
	}

	/** Photos p1 (the newest) to p[count], taken daysApart days from each other. */
	static void photos(int count, int width, int daysApart) throws Exception {
		for (int n = 1; n <= count; n++) {
			// Example with daysApart 3: p1 is now minus 1 s, and p2 is now minus 3 days and 2 s.
			// The extra n seconds keep the order strict even when daysApart is 0.
			photo("p" + n, width, System.currentTimeMillis() - (n - 1) * daysApart * 86400000L - n * 1000L);
		}
	}

	static RecyclerView list(Activity activity) {
		return laidOut((RecyclerView) activity.findViewById(R.id.recycler_view));
	}

	static RecyclerView list(Fragment fragment) {
		return laidOut((RecyclerView) fragment.getView().findViewById(R.id.recycler_view));
	}

	static Dialog dialog() {
		// Waits for the newest dialog to be showing, so a dialog that was opened and closed
		// earlier does not count.
		waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static void confirm() {
		click(dialog().findViewById(R.id.sure_text));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The photo folders screen the given screen opened, once it lists the folders. */
	static ImageCategoryActivity folders(Activity from) {
		ImageCategoryActivity folders = (ImageCategoryActivity) next(from);
		RecyclerView rows = (RecyclerView) folders.findViewById(R.id.recycler_view);
		// More than one row is needed because row 0 is the take-a-photo row; any further row means
		// a folder was found.
		waitUntil("folders", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1);
		return folders;
	}

	/** Opens the camera folder (the row after the take-a-photo row) of a folder list: its photo grid. */
	static ImageShowActivity photoGrid(Activity folders) {
		// Child 1 is the first folder row below the take-a-photo row. list() lays the list out
		// first, so that child exists.
		click(list(folders).getChildAt(1).findViewById(R.id.item_view));
		ImageShowActivity grid = (ImageShowActivity) next(folders);
		waitUntil("photos", () -> ((GridView) grid.findViewById(R.id.grid_view)).getAdapter() != null);
		return grid;
	}

	/** The camera folder's photo grid, from the folders screen the given screen opened. */
	static ImageShowActivity folder(Activity from) {
		return photoGrid(folders(from));
	}

	/** The grid cell of the item-th photo (date headers and fillers left out), made as the grid makes it. */
	static View cell(ImageShowActivity grid, int item) {
		GridView view = (GridView) grid.findViewById(R.id.grid_view);
		ListAdapter adapter = view.getAdapter();
		for (int i = 0, n = 0; i < adapter.getCount(); i++) {
			// Items that are null are skipped, and n counts only photos. For example, items null,
			// p1, p2, null, p3 make item 2 = p3.
			if (adapter.getItem(i) != null && n++ == item) {
				// The cell is built by the adapter rather than taken from the grid's visible
				// children, so it can be reached even for a photo outside the visible area.
				return adapter.getView(i, null, view);
			}
		}
		throw new AssertionError("no photo " + item);
	}

	/** Taps the given photos of the grid (0 = the newest), then the grid's confirm button. */
	static void pick(ImageShowActivity grid, int... photos) {
		for (int photo : photos) {
			// choose_view marks each photo in turn; operate_view then confirms them and closes the
			// grid.
			click(cell(grid, photo).findViewById(R.id.choose_view));
		}
		click(grid, R.id.operate_view);
		waitUntil("photos used", grid::isFinishing);
	}

	/** Picks the grid's first photos and confirms them. */
	static void pickFirst(ImageShowActivity grid, int photos) {
		// range(0, photos) gives 0 to photos - 1, so 3 picks the three newest photos.
		pick(grid, IntStream.range(0, photos).toArray());
	}

	/** From the home screen: the album chooser, an orientation, then the folders screen with its title dialog. */
	static ImageCategoryActivity chooseAlbum(MainActivity main, int orientation) {
		// the chooser stays open when the user comes back from an album
		if (main.findViewById(R.id.choosealbum_view).getVisibility() != View.VISIBLE) {
			click(main, R.id.make_img);
			// Runs one second of delayed main-thread work before the chooser's visibility is
			// checked below.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.choosealbum_view).getVisibility());
		// orientation is the id of the view to tap, such as R.id.landscapealbum_view.
		click(main, orientation);
		return folders(main);
	}

	/** Fills the title dialog: a title and the type at typeIndex, saved; waits for the title template. */
	static void titled(String title, int typeIndex) {
		Dialog titleDialog = dialog();
		((EditText) titleDialog.findViewById(R.id.title_edit)).setText(title);
		RecyclerView types = laidOut((RecyclerView) titleDialog.findViewById(R.id.recycler_view));
		// typeIndex counts the laid-out rows of the type list, starting at 0.
		click(types.getChildAt(typeIndex).findViewById(R.id.relative_view));
		click(titleDialog.findViewById(R.id.save_btn));
		waitUntil("title template", () -> DiyInfo.getmSwitchType() == 6);
	}

	/** A new landscape album of the first type, of the camera folder's first photos, shown in its group screen. */
	static GroupMainActivity album(MainActivity main, String title, int photos) {
		// The order matters: the title dialog appears over the folders screen and is filled first,
		// and only then is the camera folder opened.
		ImageCategoryActivity folders = chooseAlbum(main, R.id.landscapealbum_view);
		titled(title, 0);
		ImageShowActivity grid = photoGrid(folders);
		pickFirst(grid, photos);
		return shown((GroupMainActivity) next(grid));
	}

	static GroupMainActivity album(String title, int photos) {
		return album(launch(MainActivity.class), title, photos);
	}

	static GroupMainActivity shown(GroupMainActivity group) {
		// The group screen counts as shown once its scene list has an adapter.
		waitUntil("scenes", () -> ((RecyclerView) group.findViewById(R.id.recycler_view)).getAdapter() != null);
		return group;
	}

	/** A picture-with-text scene of the given photos, added from the group screen: its captions screen. */
	static DiyTextImageEditActivity captions(GroupMainActivity group, int... photos) {
		click(group, R.id.add_sence_view);
		click(dialog().findViewById(R.id.add_picttext_btn));
		// The scene's photos come from the camera folder, reached through the folders screen that
		// the group screen opens.
		ImageShowActivity grid = folder(group);
		pick(grid, photos);
		DiyTextImageEditActivity captions = (DiyTextImageEditActivity) next(grid);
		// The captions screen is ready once verrecycler_view has an adapter.
		waitUntil("captions", () -> ((RecyclerView) captions.findViewById(R.id.verrecycler_view)).getAdapter() != null);
		return captions;
	}

	/** The groups of the album being made. */
	static JSONArray groups() throws Exception {
		return DiyInfo.getmChapterJson().getJSONArray("datas");
	}

	/** The scenes of a group of the album being made. */
	static JSONArray scenes(int group) throws Exception {
		// Groups are under datas and their scenes under udatas in the chapter JSON; getJSONArray
		// throws if either is missing.
		return groups().getJSONObject(group).getJSONArray("udatas");
	}

	static List<String> photosOf(JSONObject scene) throws Exception {
		List<String> out = new ArrayList<>();
		JSONArray images = scene.getJSONArray("imgdatas");
		for (int i = 0; i < images.length(); i++) {
			// Keeps the order of imgdatas, so tests can compare it with the order the photos were
			// picked in.
			out.add(images.getJSONObject(i).getString("img"));
		}
		return out;
	}

	static List<String> photosOf(JSONArray scenes) throws Exception {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < scenes.length(); i++) {
			// Joins every scene's photos, in scene order.
			out.addAll(photosOf(scenes.getJSONObject(i)));
		}
		return out;
	}
}
