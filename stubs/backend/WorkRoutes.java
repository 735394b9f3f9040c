/*
 * Part of the replacement for the app's backend server (see Backend): the work lists of the home tabs
 * and searches, and a work's page (the work, its view count and its comments).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class WorkRoutes {

	static void register(Backend backend) {
		// 达人秀: works of users with a talent level, most watched first
		backend.route("querytalentworks", (store, call) -> {
			List<JSONObject> works = Store.filter(store.visibleWorks(call.viewer()), w -> store.user(w.optInt("userid")).optInt("level") > 0);
			works.sort(Comparator.comparingInt((JSONObject w) -> -w.optInt("viewcount")));
			return store.works(Store.page(works, call), call.viewer());
		});
		// 热门: most liked first, then most watched
		backend.route("queryrecommendworks", (store, call) -> {
			List<JSONObject> works = store.visibleWorks(call.viewer());
			works.sort(Comparator.comparingInt((JSONObject w) -> -store.supportCount(w.optInt("workid")))
					.thenComparingInt(w -> -w.optInt("viewcount")));
			return store.works(Store.page(works, call), call.viewer());
		});
		// 最新: newest first
		backend.route("querynewestworks", (store, call) -> {
			List<JSONObject> works = store.visibleWorks(call.viewer());
			works.sort(Comparator.comparing((JSONObject w) -> w.optString("uploadtime")).reversed());
			return store.works(Store.page(works, call), call.viewer());
		});
		// keyword in the title, content, address or author's name; type (category) when sent
		backend.route("searchworks", (store, call) -> {
			String keyword = call.text("keyword").trim().toLowerCase(Locale.ROOT);
			int type = call.number("type", 0);
			List<JSONObject> works = Store.filter(store.visibleWorks(call.viewer()), w -> (type == 0 || w.optInt("type") == type)
					&& (w.optString("title") + "\n" + w.optString("content") + "\n" + w.optString("address") + "\n"
					+ store.user(w.optInt("userid")).optString("name")).toLowerCase(Locale.ROOT).contains(keyword));
			works.sort(Comparator.comparing((JSONObject w) -> w.optString("uploadtime")).reversed());
			return store.works(Store.page(works, call), call.viewer());
		});
		backend.route("querywork", (store, call) -> {
			JSONObject work = store.work(call.number("workid", 0));
			JSONArray out = new JSONArray();
			if (work != null && (work.optInt("ispublic") == 1 || work.optInt("userid") == call.viewer())) {
				out.put(store.workJson(work, call.viewer()));
			}
			return out;
		});
		backend.route("updateworkviewcount", (store, call) -> {
			JSONObject work = store.work(call.number("workid", 0));
			if (work == null) {
				throw new Backend.Refused("作品不存在");
			}
			work.put("viewcount", work.optInt("viewcount") + 1);
			return null;
		});
		// newest first
		backend.route("queryworkcomments", (store, call) -> {
			int workId = call.number("workid", 0);
			List<JSONObject> comments = Store.filter(store.mComments, c -> c.optInt("workid") == workId);
			comments.sort(Comparator.comparingInt((JSONObject c) -> -c.optInt("workcommentid")));
			JSONArray page = Store.page(comments, call), out = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				out.put(store.commentJson(page.getJSONObject(i)));
			}
			return out;
		});
	}
}
