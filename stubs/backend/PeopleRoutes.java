/*
 * Part of the replacement for the app's backend server (see Backend): people and their works: a
 * profile, its follow status and works, follow / unfollow, the following and fans lists, the user
 * search, and deleting one's own work. It also stores each seeded work's files (its s0.so, built from
 * the album in data/people.json) under the work's folder, where sofileprefix points.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

class PeopleRoutes {

	static void register(Backend backend) {
		// userid = the profile's owner
		backend.route("queryuser", (store, call) -> {
			JSONObject user = store.user(call.number("userid", 0));
			if (user == null) {
				throw new Backend.Refused("用户不存在");
			}
			return new JSONArray().put(store.userFull(user, call.viewer()));
		});
		// this one names the viewer userid and the owner touserid, and sends no loginuserid
		backend.route("queryconcernstatus", (store, call) -> new JSONArray().put(new JSONObject()
				.put("concernstatus", store.follows(call.number("userid", 0), call.number("touserid", 0)) ? 1 : 0)));
		// a user's works, newest first; the owner also sees the private ones
		backend.route("queryworksofuser", (store, call) -> {
			int owner = call.number("userid", 0);
			List<JSONObject> works = Store.filter(store.visibleWorks(call.viewer()), w -> w.optInt("userid") == owner);
			works.sort(Comparator.comparing((JSONObject w) -> w.optString("uploadtime")).reversed());
			return store.works(Store.page(works, call), call.viewer());
		});
		// toggles loginuserid -> concernuserid; answers the new state
		backend.route("reverseconcern", (store, call) -> {
			int viewer = call.viewer(), other = call.number("concernuserid", 0);
			if (viewer == 0 || store.user(viewer) == null) {
				throw new Backend.Refused("请先登录");
			}
			if (store.user(other) == null) {
				throw new Backend.Refused("用户不存在");
			}
			if (other == viewer) {
				throw new Backend.Refused("不能关注自己");
			}
			boolean follows = store.follows(viewer, other);
			if (follows) {
				store.mConcerns.removeIf(c -> c.optInt("userid") == viewer && c.optInt("concernuserid") == other);
			} else {
				store.mConcerns.add(new JSONObject().put("userid", viewer).put("concernuserid", other));
			}
			return new JSONArray().put(new JSONObject().put("concernstatus", follows ? 0 : 1));
		});
		// the users userid follows, and the users following userid, in the order they were followed
		backend.route("queryconcerns", (store, call) -> users(store, call, "userid", "concernuserid"));
		backend.route("queryfans", (store, call) -> users(store, call, "concernuserid", "userid"));
		// owner only; the work leaves every list, with its likes, comments and files
		backend.route("deletework", (store, call) -> {
			int workId = call.number("workid", 0);
			JSONObject work = store.work(workId);
			if (work == null) {
				throw new Backend.Refused("作品不存在");
			}
			if (work.optInt("userid") != call.viewer()) {
				throw new Backend.Refused("只能删除自己的作品");
			}
			store.mWorks.remove(work);
			store.mSupports.removeIf(s -> s.optInt("workid") == workId);
			store.mComments.removeIf(c -> c.optInt("workid") == workId);
			deleteTree(store.mBackend.file(folder(work)));
			return null;
		});
	}

	/** USERROWs of the users at column `show` of the concern rows whose column `match` is userid. */
	private static JSONArray users(Store store, Backend.Call call, String match, String show) throws JSONException {
		int userId = call.number("userid", 0);
		List<JSONObject> users = new java.util.ArrayList<>();
		for (JSONObject concern : store.mConcerns) {
			if (concern.optInt(match) == userId) {
				users.add(store.user(concern.optInt(show)));
			}
		}
		return rows(store, Store.page(users, call), call.viewer());
	}

	private static JSONArray rows(Store store, JSONArray users, int viewer) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < users.length(); i++) {
			out.put(store.userRow(users.getJSONObject(i), viewer));
		}
		return out;
	}

	/** A work's folder under the served files (Store.workJson's sofileprefix): s0.so, images/, voices/. */
	static String folder(JSONObject work) {
		return "works/" + work.optInt("userid") + "/" + work.optInt("workid") + "/";
	}

	/**
	 * Stores each seeded work's s0.so: the album of data/people.json with the work's own name, info,
	 * orientation, category, visibility and address. Template and background URLs in the album are
	 * written with "{files}" for this server's file base.
	 */
	static void storeWorkFiles(Store store) throws IOException {
		List<JSONObject> albums = store.table("workalbums");
		if (albums.isEmpty()) {
			return;
		}
		String album = albums.get(0).toString().replace("{files}", store.mBackend.base() + "/files/");
		try {
			for (JSONObject work : store.mWorks) {
				JSONObject so = new JSONObject(album).put("name", work.optString("title")).put("info", work.optString("content"))
						.put("hvflag", work.optInt("hvflag")).put("worktype", work.optInt("type"))
						.put("public", work.optInt("ispublic")).put("address", work.optString("address"))
						.put("time", work.optString("uploadtime"));
				store.mBackend.saveFile(folder(work) + work.optString("sofile", "s0.so"), so.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			throw new IOException(e);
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
