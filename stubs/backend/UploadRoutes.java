/*
 * Part of the replacement for the app's backend server (see Backend): what a new album needs from the
 * server besides its templates: the online music catalogue (searchonlinemusics, from the table
 * "onlinemusics" {songname, singername, filename} of data/uploads.json; each song is served under
 * /files/musics/ as a short silent WAV, stored the first time it is listed), and the upload chain the
 * dynamic API list (querydynamicapis) points at: check and upload of images, voices (checkfile /
 * uploadfile), music and videos, then the work itself as a zip holding its s0.so (uploadwork for a new
 * work, updatework to replace one's own). Uploaded images, voices and videos wait by name in the
 * uploader's folder uploads/<userid>/; music goes to musics/ beside the catalogue's. A stored work keeps
 * its files where sofileprefix points (works/<userid>/<workid>/: s0.so, images/, voices/) and its cover
 * under covers/<userid>/.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

class UploadRoutes {

	static void register(Backend backend) {
		// the catalogue, or the songs whose name or singer holds the keyword
		backend.route("searchonlinemusics", (store, call) -> {
			String keyword = call.text("keyword").trim().toLowerCase(Locale.ROOT);
			List<JSONObject> songs = Store.filter(store.table("onlinemusics"),
					m -> (m.optString("songname") + "\n" + m.optString("singername")).toLowerCase(Locale.ROOT).contains(keyword));
			JSONArray page = Store.page(songs, call), out = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				JSONObject song = page.getJSONObject(i);
				String name = song.getString("filename");
				if (!store.mBackend.file("musics/" + name).isFile()) {
					store.mBackend.saveFile("musics/" + name, silence());
				}
				out.put(new JSONObject().put("songname", song.getString("songname")).put("singername", song.getString("singername"))
						.put("filename", name).put("fileprefix", store.mBackend.base() + "/files/musics/"));
			}
			return out;
		});
		backend.route("checkimage", (store, call) -> exists(store, call, "uploads/" + uploader(store, call) + "/images/", "uploadfilename"));
		backend.route("uploadimage", (store, call) -> keep(store, call, "uploads/" + uploader(store, call) + "/images/", "uploadfile", "uploadfilename"));
		backend.route("checkfile", (store, call) -> exists(store, call, "uploads/" + uploader(store, call) + "/voices/", "uploadfilename"));
		backend.route("uploadfile", (store, call) -> keep(store, call, "uploads/" + uploader(store, call) + "/voices/", "uploadfile", "uploadfilename"));
		// a catalogue song, or one uploaded before (by anyone), is there
		backend.route("checkmusic", (store, call) -> {
			uploader(store, call);
			String name = call.text("musicfilename");
			boolean known = !Store.filter(store.table("onlinemusics"), m -> name.equals(m.optString("filename"))).isEmpty();
			return new JSONArray().put(new JSONObject().put("exist", known || stored(store, "musics/", name) ? 1 : 0));
		});
		backend.route("uploadmusic", (store, call) -> {
			uploader(store, call);
			return keep(store, call, "musics/", "musicfile", "musicfilename");
		});
		backend.route("uploadwork", (store, call) -> storeWork(store, call, null));
		// owner only: the work keeps its id, likes and comments; the rest is replaced
		backend.route("updatework", (store, call) -> {
			JSONObject work = store.work(call.number("workid", 0));
			if (work == null) {
				throw new Backend.Refused("作品不存在");
			}
			if (work.optInt("userid") != call.viewer()) {
				throw new Backend.Refused("只能更新自己的作品");
			}
			return storeWork(store, call, work);
		});
	}

	/** The signed-in uploader's id, or a refusal. */
	private static int uploader(Store store, Backend.Call call) throws Backend.Refused {
		if (store.user(call.viewer()) == null) {
			throw new Backend.Refused("请先登录");
		}
		return call.viewer();
	}

	private static boolean stored(Store store, String dir, String name) {
		return !name.isEmpty() && !name.contains("/") && !name.contains("..") && store.mBackend.file(dir + name).isFile();
	}

	/** data[0].exist: 1 when the file named by the parameter nameKey is in dir. */
	private static JSONArray exists(Store store, Backend.Call call, String dir, String nameKey) throws JSONException {
		return new JSONArray().put(new JSONObject().put("exist", stored(store, dir, call.text(nameKey)) ? 1 : 0));
	}

	/** Stores the multipart file fileKey in dir under the name given by nameKey. */
	private static JSONArray keep(Store store, Backend.Call call, String dir, String fileKey, String nameKey) throws Exception {
		String name = call.text(nameKey);
		byte[] content = call.mFiles.get(fileKey);
		if (name.isEmpty() || name.contains("/") || name.contains("..")) {
			throw new Backend.Refused("文件名不正确");
		}
		if (content == null || content.length == 0) {
			throw new Backend.Refused("文件为空，上传失败");
		}
		store.mBackend.saveFile(dir + name, content);
		return null;
	}

	/**
	 * Creates (work null) or replaces a work of the uploader from the zip's s0.so and the files it names,
	 * which must have been uploaded first; answers {workid, coverimgprefix (ending in "<userid>/"),
	 * coverimg, shareprefix}.
	 */
	private static JSONArray storeWork(Store store, Backend.Call call, JSONObject work) throws Exception {
		int userId = uploader(store, call);
		String title = call.text("title").trim(), cover = call.text("coverimg");
		if (title.isEmpty()) {
			throw new Backend.Refused("标题不能为空");
		}
		JSONObject so = album(call.mFiles.get("zipfile"));
		String pool = "uploads/" + userId + "/";
		Set<String> images = new LinkedHashSet<>(), voices = new LinkedHashSet<>();
		JSONArray groups = so.getJSONArray("datas");
		for (int g = 0; g < groups.length(); g++) {
			JSONObject group = groups.getJSONObject(g);
			if (!group.optString("record").trim().isEmpty()) {
				voices.add(group.getString("record"));
			}
			JSONArray scenes = group.getJSONArray("udatas");
			for (int s = 0; s < scenes.length(); s++) {
				JSONObject scene = scenes.getJSONObject(s);
				if (scene.optInt("bgtype") == 2) {
					images.add(scene.getString("bg"));
				}
				JSONArray imgs = scene.optJSONArray("imgdatas");
				for (int i = 0; imgs != null && i < imgs.length(); i++) {
					images.add(imgs.getJSONObject(i).getString("img"));
				}
			}
		}
		for (String name : images) {
			if (!stored(store, pool + "images/", name)) {
				throw new Backend.Refused("图片未上传：" + name);
			}
		}
		for (String name : voices) {
			if (!stored(store, pool + "voices/", name)) {
				throw new Backend.Refused("配音未上传：" + name);
			}
		}
		String music = so.optString("music").trim();
		if (!music.isEmpty() && !stored(store, "musics/", music)
				&& Store.filter(store.table("onlinemusics"), m -> music.equals(m.optString("filename"))).isEmpty()) {
			throw new Backend.Refused("音乐未上传：" + music);
		}
		if (!images.contains(cover)) {
			throw new Backend.Refused("请选择封面");
		}
		if (work == null) {
			work = new JSONObject().put("workid", Store.nextId(store.mWorks, "workid")).put("userid", userId).put("viewcount", 0);
			store.mWorks.add(work);
		}
		String folder = PeopleRoutes.folder(work);
		deleteTree(store.mBackend.file(folder));
		store.mBackend.saveFile(folder + "s0.so", so.toString().getBytes(StandardCharsets.UTF_8));
		for (String name : images) {
			store.mBackend.saveFile(folder + "images/" + name, Files.readAllBytes(store.mBackend.file(pool + "images/" + name).toPath()));
		}
		for (String name : voices) {
			store.mBackend.saveFile(folder + "voices/" + name, Files.readAllBytes(store.mBackend.file(pool + "voices/" + name).toPath()));
		}
		byte[] coverBytes = Files.readAllBytes(store.mBackend.file(pool + "images/" + cover).toPath());
		store.mBackend.saveFile("covers/" + userId + "/" + cover, coverBytes);
		BufferedImage coverImage = ImageIO.read(new ByteArrayInputStream(coverBytes));
		work.put("title", title).put("content", call.text("content")).put("address", call.text("address"))
				.put("songname", call.text("songname")).put("singername", call.text("singername"))
				.put("hvflag", call.number("hvflag", 0)).put("type", call.number("type", 0))
				.put("ispublic", call.number("ispublic", 1) == 1 ? 1 : 0).put("coverimg", cover)
				.put("coverimgwidth", coverImage == null ? 400 : coverImage.getWidth())
				.put("coverimgheight", coverImage == null ? 300 : coverImage.getHeight())
				.put("sofile", "s0.so").put("uploadtime", Store.now());
		return new JSONArray().put(new JSONObject().put("workid", work.getInt("workid"))
				.put("coverimgprefix", store.coverPrefix() + userId + "/").put("coverimg", cover)
				.put("shareprefix", store.mBackend.base() + "/share?"));
	}

	/** The work JSON in the uploaded zip (its s0.so), or a refusal. */
	private static JSONObject album(byte[] zip) throws Backend.Refused, IOException {
		if (zip != null) {
			try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
				for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
					if (new File(entry.getName()).getName().equals("s0.so")) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
						}
						return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
					}
				}
			} catch (JSONException e) {
				throw new Backend.Refused("作品数据不正确");
			}
		}
		throw new Backend.Refused("作品文件不完整");
	}

	/** Half a second of silence as a WAV file (8 kHz, 8 bit, mono): a catalogue song's stand-in. */
	static byte[] silence() {
		int samples = 4000;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('R'); out.write('I'); out.write('F'); out.write('F');
		le(out, 36 + samples, 4);
		for (char c : "WAVEfmt ".toCharArray()) {
			out.write(c);
		}
		le(out, 16, 4);
		le(out, 1, 2);
		le(out, 1, 2);
		le(out, 8000, 4);
		le(out, 8000, 4);
		le(out, 1, 2);
		le(out, 8, 2);
		for (char c : "data".toCharArray()) {
			out.write(c);
		}
		le(out, samples, 4);
		for (int i = 0; i < samples; i++) {
			out.write(128);
		}
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >>> (8 * i) & 0xFF);
		}
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		file.delete();
	}
}
