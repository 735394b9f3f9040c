/*
 * Part of the replacement for the app's backend server (see Backend): search, the work categories and
 * their works, and users found by a keyword (searchworks is in WorkRoutes).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class SearchRoutes {

	static void register(Backend backend) {
		// the work categories {name, type}, from data/search.json
		backend.route("queryworktype", (store, call) -> new JSONArray(store.table("worktypes")));
		// public works of one category, newest first
		backend.route("queryworksoftype", (store, call) -> {
			int type = call.number("type", 0);
			List<JSONObject> works = Store.filter(store.mWorks, w -> w.optInt("ispublic") == 1 && w.optInt("type") == type);
			works.sort(Comparator.comparing((JSONObject w) -> w.optString("uploadtime")).reversed());
			return store.works(Store.page(works, call), call.viewer());
		});
		// keyword in the user's name or address: the app's user search and its city search both post
		// here with the keyword only, and a city search lists the users who live there
		backend.route("searchusers", (store, call) -> {
			String keyword = call.text("keyword").trim().toLowerCase(Locale.ROOT);
			List<JSONObject> users = Store.filter(store.mUsers, u -> !keyword.isEmpty()
					&& (u.optString("name") + "\n" + u.optString("address")).toLowerCase(Locale.ROOT).contains(keyword));
			JSONArray page = Store.page(users, call), out = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				out.put(store.userRow(page.getJSONObject(i), call.viewer()));
			}
			return out;
		});
	}
}
