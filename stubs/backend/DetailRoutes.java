/*
 * Part of the replacement for the app's backend server (see Backend): what a work's page does besides
 * showing it (WorkRoutes): likes and likers, posting and deleting comments, and the player's resource
 * pack (its version and the zip of the unit/ files, built from data/detail.json).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class DetailRoutes {

	static void register(Backend backend) {
		// 点赞 / 取消点赞: toggles the viewer's like, answers the new status
		backend.route("applysupport", (store, call) -> {
			int viewer = call.viewer(), workId = call.number("workid", 0);
			JSONObject work = visibleWork(store, workId, viewer);
			if (viewer <= 0 || store.user(viewer) == null) {
				throw new Backend.Refused("请先登录");
			}
			boolean liked = store.likes(viewer, workId);
			if (liked) {
				store.mSupports.removeIf(s -> s.optInt("userid") == viewer && s.optInt("workid") == workId);
			} else {
				store.mSupports.add(new JSONObject().put("workid", work.getInt("workid")).put("userid", viewer));
			}
			return new JSONArray().put(new JSONObject().put("supportstatus", liked ? 0 : 1));
		});
		// the users who like a work, latest like first
		backend.route("queryworksupports", (store, call) -> {
			int workId = call.number("workid", 0);
			visibleWork(store, workId, call.viewer());
			List<JSONObject> supports = Store.filter(store.mSupports, s -> s.optInt("workid") == workId);
			Collections.reverse(supports);
			JSONArray page = Store.page(supports, call), out = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				out.put(store.userRow(store.user(page.getJSONObject(i).getInt("userid")), call.viewer()));
			}
			return out;
		});
		// a comment on the work (touserid 0, parentcommentid 0) or a reply to one of its comments
		backend.route("insertcomment", (store, call) -> {
			int viewer = call.viewer(), workId = call.number("workid", 0);
			visibleWork(store, workId, viewer);
			if (viewer <= 0 || store.user(viewer) == null) {
				throw new Backend.Refused("请先登录");
			}
			String content = call.text("content").trim();
			if (content.isEmpty()) {
				throw new Backend.Refused("评论内容不能为空");
			}
			int parentId = call.number("parentcommentid", 0), toUserId = call.number("touserid", 0);
			if (parentId != 0) {
				JSONObject parent = Store.find(store.mComments, "workcommentid", parentId);
				if (parent == null || parent.getInt("workid") != workId) {
					throw new Backend.Refused("回复的评论不存在");
				}
				if (store.user(toUserId) == null) {
					toUserId = parent.getInt("userid");
				}
			} else if (store.user(toUserId) == null) {
				toUserId = 0;
			}
			JSONObject comment = new JSONObject().put("workcommentid", Store.nextId(store.mComments, "workcommentid"))
					.put("workid", workId).put("userid", viewer).put("touserid", toUserId).put("parentcommentid", parentId)
					.put("content", content).put("commenttime", Store.now());
			store.mComments.add(comment);
			return new JSONArray().put(new JSONObject(comment.toString()));
		});
		// its writer or the work's owner may delete a comment
		backend.route("deletecomment", (store, call) -> {
			int viewer = call.viewer();
			JSONObject comment = Store.find(store.mComments, "workcommentid", call.number("commentid", 0));
			if (comment == null) {
				throw new Backend.Refused("评论不存在");
			}
			JSONObject work = store.work(comment.getInt("workid"));
			if (viewer <= 0 || (comment.getInt("userid") != viewer && (work == null || work.getInt("userid") != viewer))) {
				throw new Backend.Refused("没有权限删除这条评论");
			}
			store.mComments.remove(comment);
			return null;
		});
		// the player's resource version (plain text); the app downloads updately.dat when it changes
		backend.route("versionly.so", (store, call) -> store.table("resourceversion").get(0).getString("version"));
		backend.route("updately.dat", (store, call) -> resourcePack(store));
	}

	/** A work the viewer may see, or a refusal. */
	private static JSONObject visibleWork(Store store, int workId, int viewer) throws Backend.Refused {
		JSONObject work = store.work(workId);
		if (work == null || (work.optInt("ispublic") != 1 && work.optInt("userid") != viewer)) {
			throw new Backend.Refused("作品已删除或不存在");
		}
		return work;
	}

	/**
	 * The zip unpacked into /mnt/sdcard/9man/ly/: unit/unitdata.so (the widgets), unit/labeldata.so and
	 * unit/textlabeldata.so (saved labels, as JSON strings), unit/mlabel/<folder>/data.so with its
	 * preview and frames (the animations), and every image these name by their mypath.
	 */
	private static byte[] resourcePack(Store store) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			JSONArray units = new JSONArray();
			for (JSONObject unit : store.table("resourceunits")) {
				units.put(unit);
				image(zip, unit.getString("mypath"));
			}
			entry(zip, "unit/unitdata.so", new JSONObject().put("datas", units).toString());
			Map<String, JSONArray> labels = new HashMap<>();
			labels.put("labeldata.so", new JSONArray());
			labels.put("textlabeldata.so", new JSONArray());
			for (JSONObject label : store.table("resourcelabels")) {
				labels.get(label.getString("file")).put(new JSONObject().put("mypath", label.getString("mypath"))
						.put("type", label.getInt("type")).toString());
				image(zip, label.getString("mypath"));
			}
			for (Map.Entry<String, JSONArray> file : labels.entrySet()) {
				entry(zip, "unit/" + file.getKey(), new JSONObject().put("datas", file.getValue()).toString());
			}
			for (JSONObject cartoon : store.table("resourcecartoons")) {
				String dir = "unit/mlabel/" + cartoon.getString("folder") + "/", name = cartoon.getString("name"), ext = cartoon.getString("ext");
				entry(zip, dir + "data.so", new JSONObject().put("ext", ext).put("interval", cartoon.getString("interval"))
						.put("name", name).put("totalimages", cartoon.getString("totalimages")).toString());
				image(zip, dir + name + ext);
				for (int i = 1; i <= Integer.parseInt(cartoon.getString("totalimages")); i++) {
					image(zip, dir + name + i + ext);
				}
			}
		}
		return bytes.toByteArray();
	}

	private static void image(ZipOutputStream zip, String path) throws IOException {
		zip.putNextEntry(new ZipEntry(path));
		zip.write(Backend.placeholder(path));
		zip.closeEntry();
	}

	private static void entry(ZipOutputStream zip, String path, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(path));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}
}
