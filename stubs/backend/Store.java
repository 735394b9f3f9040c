/*
 * Part of the replacement for the app's backend server (see Backend): its data, kept in memory, seeded
 * from data/seed.json, and the shapes in which the app reads users, works and comments.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

	/** Every table of the data files, by name (each file is an object of named arrays). */
	private final Map<String, List<JSONObject>> mTables = new HashMap<>();
	public final List<JSONObject> mUsers = table("users");
	public final List<JSONObject> mWorks = table("works");
	public final List<JSONObject> mComments = table("comments");
	/** {workid, userid}: userid likes workid. */
	public final List<JSONObject> mSupports = table("supports");
	/** {userid, concernuserid}: userid follows concernuserid. */
	public final List<JSONObject> mConcerns = table("concerns");

	public final Backend mBackend;

	Store(Backend backend) throws IOException {
		mBackend = backend;
		try {
			for (String file : Backend.DATA_FILES) {
				JSONObject data = new JSONObject(resource(file));
				for (Iterator<String> names = data.keys(); names.hasNext(); ) {
					String name = names.next();
					add(table(name), data.getJSONArray(name));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		PeopleRoutes.storeWorkFiles(this);
	}

	/** A table of the data, empty when no data file has it. */
	public List<JSONObject> table(String name) {
		List<JSONObject> table = mTables.get(name);
		if (table == null) {
			table = new ArrayList<>();
			mTables.put(name, table);
		}
		return table;
	}

	/** A data file of the server, from backend/data/ on the class path. */
	public static String resource(String name) throws IOException {
		try (InputStream in = Store.class.getResourceAsStream("data/" + name)) {
			if (in == null) {
				throw new IOException("no data file " + name);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	private static void add(List<JSONObject> list, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
	}

	/** The server's time format. */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** The server's time some days after the given one. */
	public static String later(String time, int days) {
		return LocalDateTime.parse(time, TIME).plusDays(days).format(TIME);
	}

	/** The next id for a list whose rows carry the key idKey. */
	public static int nextId(List<JSONObject> list, String idKey) {
		int max = 0;
		for (JSONObject row : list) {
			max = Math.max(max, row.optInt(idKey));
		}
		return max + 1;
	}

	public static List<JSONObject> filter(List<JSONObject> list, Predicate<JSONObject> test) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : list) {
			if (test.test(row)) {
				out.add(row);
			}
		}
		return out;
	}

	public static JSONObject find(List<JSONObject> list, String key, int value) {
		for (JSONObject row : list) {
			if (row.optInt(key) == value) {
				return row;
			}
		}
		return null;
	}

	public JSONObject user(int userId) {
		return find(mUsers, "userid", userId);
	}

	public JSONObject work(int workId) {
		return find(mWorks, "workid", workId);
	}

	/** The works the viewer may see: public ones, and the viewer's own. */
	public List<JSONObject> visibleWorks(int viewer) {
		return filter(mWorks, w -> w.optInt("ispublic") == 1 || w.optInt("userid") == viewer);
	}

	public boolean follows(int userId, int concernUserId) {
		for (JSONObject row : mConcerns) {
			if (row.optInt("userid") == userId && row.optInt("concernuserid") == concernUserId) {
				return true;
			}
		}
		return false;
	}

	public boolean likes(int userId, int workId) {
		for (JSONObject row : mSupports) {
			if (row.optInt("userid") == userId && row.optInt("workid") == workId) {
				return true;
			}
		}
		return false;
	}

	public int fansCount(int userId) {
		return filter(mConcerns, c -> c.optInt("concernuserid") == userId).size();
	}

	public int concernCount(int userId) {
		return filter(mConcerns, c -> c.optInt("userid") == userId).size();
	}

	public int supportCount(int workId) {
		return filter(mSupports, s -> s.optInt("workid") == workId).size();
	}

	public int commentCount(int workId) {
		return filter(mComments, c -> c.optInt("workid") == workId).size();
	}

	public String avatarPrefix() {
		return mBackend.base() + "/files/avatars/";
	}

	public String coverPrefix() {
		return mBackend.base() + "/files/covers/";
	}

	/** The rows from startrow, at most querynum (20 when not sent). */
	public static JSONArray page(List<JSONObject> rows, Backend.Call call) {
		JSONArray out = new JSONArray();
		int from = Math.max(call.number("startrow", 0), 0);
		int count = call.number("querynum", 20);
		for (int i = from; i < rows.size() && i < from + count; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	/** USERROW: a user in a list, with the viewer's concern status. */
	public JSONObject userRow(JSONObject user, int viewer) throws JSONException {
		int id = user.getInt("userid");
		return new JSONObject().put("userid", id).put("name", user.getString("name"))
				.put("avatarimgprefix", avatarPrefix()).put("avatarimgname", user.getString("avatarimgname"))
				.put("fanscount", fansCount(id)).put("concernstatus", follows(viewer, id) ? 1 : 0);
	}

	/** USERFULL: a user's profile; wealth and account only for the user themself. */
	public JSONObject userFull(JSONObject user, int viewer) throws JSONException {
		int id = user.getInt("userid");
		JSONObject out = userRow(user, viewer);
		for (String key : new String[]{"address", "sex", "birthday", "sign"}) {
			out.put(key, user.optString(key));
		}
		out.put("visits", user.optInt("visits")).put("concerncount", concernCount(id))
				.put("levelinfo", new JSONObject().put("level", user.optInt("level")))
				.put("vipinfo", new JSONObject().put("totaltime", user.optInt("totaltime")).put("deadline", user.optString("deadline")));
		if (viewer == id) {
			out.put("wealthinfo", new JSONObject().put("wealth", user.optInt("wealth")))
					.put("accountinfo", new JSONObject().put("account", user.optString("account")).put("password", user.optString("password")));
		}
		return out;
	}

	/** WORK: a work with its author, likers and counts, as the viewer sees it. */
	public JSONObject workJson(JSONObject work, int viewer) throws JSONException {
		int id = work.getInt("workid"), owner = work.getInt("userid");
		JSONObject out = new JSONObject();
		for (String key : new String[]{"title", "content", "songname", "singername", "address", "coverimg", "uploadtime"}) {
			out.put(key, work.optString(key));
		}
		for (String key : new String[]{"workid", "userid", "hvflag", "coverimgwidth", "coverimgheight", "ispublic", "type", "viewcount"}) {
			out.put(key, work.optInt(key));
		}
		out.put("sofile", work.optString("sofile", "s0.so")).put("sofileprefix", mBackend.base() + "/files/works/" + owner + "/" + id + "/")
				.put("coverimgprefix", coverPrefix()).put("shareprefix", mBackend.base() + "/share?")
				.put("commentcount", commentCount(id)).put("supportcount", supportCount(id))
				.put("supportstatus", likes(viewer, id) ? 1 : 0);
		JSONObject user = user(owner);
		JSONObject author = userRow(user, viewer);
		author.put("levelinfo", new JSONObject().put("level", user.optInt("level")))
				.put("vipinfo", new JSONObject().put("totaltime", user.optInt("totaltime")).put("deadline", user.optString("deadline")));
		out.put("user", author);
		JSONArray likers = new JSONArray();
		for (JSONObject support : filter(mSupports, s -> s.optInt("workid") == id)) {
			JSONObject liker = user(support.getInt("userid"));
			likers.put(new JSONObject().put("userid", liker.getInt("userid")).put("name", liker.getString("name"))
					.put("avatarimgprefix", avatarPrefix()).put("avatarimgname", liker.getString("avatarimgname")));
		}
		return out.put("supportlist", likers);
	}

	/** COMMENT: a comment with its writer and the user it answers. */
	public JSONObject commentJson(JSONObject comment) throws JSONException {
		JSONObject writer = user(comment.getInt("userid"));
		JSONObject to = user(comment.optInt("touserid"));
		return new JSONObject().put("workcommentid", comment.getInt("workcommentid")).put("workid", comment.getInt("workid"))
				.put("userid", comment.getInt("userid")).put("usernickname", writer.getString("name"))
				.put("useravatarimgname", writer.getString("avatarimgname"))
				.put("touserid", to == null ? 0 : to.getInt("userid")).put("tousernickname", to == null ? "" : to.getString("name"))
				.put("touseravatarimgname", to == null ? "" : to.getString("avatarimgname"))
				.put("parentcommentid", comment.optInt("parentcommentid")).put("content", comment.getString("content"))
				.put("commenttime", comment.getString("commenttime")).put("avatarimgprefix", avatarPrefix());
	}

	/** Renders each work for the viewer. */
	public JSONArray works(JSONArray page, int viewer) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			out.put(workJson(page.getJSONObject(i), viewer));
		}
		return out;
	}
}
