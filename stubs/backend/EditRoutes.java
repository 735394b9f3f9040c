/*
 * Part of the replacement for the app's backend server (see Backend): what the scene editors ask for.
 * Template lists per category and a random picture template come from the template tables of
 * TemplateRoutes ("templatedicts", "templates"; more rows in data/edit.json). Backgrounds come from
 * data/edit.json: "bgimgdicts" {bgimgdictid, name} are the background categories, "bgimgs"
 * {bgimgid, bgimgdictid, filename} their images, served as placeholders under /files/backgrounds/.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Random;

class EditRoutes {

	private static final Random sRandom = new Random();

	static void register(Backend backend) {
		// the categories of the text editors (text templates, picture-with-text templates)
		backend.route("querytexttemplatedicts", (store, call) -> new JSONArray(store.table("templatedicts")));
		// a category's picture templates for the scene's photo count (picture editor)
		backend.route("querytemplatesofdict", (store, call) -> ofDict(store, call, "image", true));
		// a category's picture-with-text templates for the photo count and combination (flag)
		backend.route("queryimgtexttemplatesofdict1", (store, call) -> ofDict(store, call, "imagetext", true));
		// a category's text templates (no photo count is sent)
		backend.route("querypuretexttemplatesofdict", (store, call) -> ofDict(store, call, "text", false));
		// a random picture template: the most photo slots up to imgscount, from the call's category
		// (templatedictid, sent by one caller only) when it has one
		backend.route("queryrandtemplate", (store, call) -> {
			int photos = call.number("imgscount", 0);
			List<JSONObject> fit = Store.filter(TemplateRoutes.of(store, "image", call),
					t -> t.optInt("imgscount") > 0 && t.optInt("imgscount") <= photos);
			int most = 0;
			for (JSONObject row : fit) {
				most = Math.max(most, row.optInt("imgscount"));
			}
			int best = most;
			List<JSONObject> rows = Store.filter(fit, t -> t.optInt("imgscount") == best);
			List<JSONObject> inDict = Store.filter(rows, t -> t.optInt("templatedictid") == call.number("templatedictid", 0));
			List<JSONObject> from = inDict.isEmpty() ? rows : inDict;
			if (from.isEmpty()) {
				throw new Backend.Refused("没有合适的模版");
			}
			return new JSONArray().put(TemplateRoutes.tpl(store, from.get(sRandom.nextInt(from.size()))));
		});
		// the background categories (one tab each)
		backend.route("querybgimgdicts", (store, call) -> new JSONArray(store.table("bgimgdicts")));
		// a page of one category's backgrounds
		backend.route("querybgimgsofdict", (store, call) -> {
			int dict = call.number("bgimgdictid", 0);
			JSONArray page = Store.page(Store.filter(store.table("bgimgs"), b -> b.optInt("bgimgdictid") == dict), call);
			JSONArray out = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				JSONObject row = page.getJSONObject(i);
				out.put(new JSONObject().put("bgimgid", row.getInt("bgimgid")).put("filename", row.getString("filename"))
						.put("fileprefix", store.mBackend.base() + "/files/backgrounds/"));
			}
			return out;
		});
	}

	/**
	 * A page of one category's templates of a kind for the call's orientation; with photos, only
	 * those for imgscount photos, and for picture-with-text ones of the call's combination (flag).
	 */
	private static JSONArray ofDict(Store store, Backend.Call call, String kind, boolean photos) throws Exception {
		int dict = call.number("templatedictid", 0), count = call.number("imgscount", 0), flag = call.number("flag", 0);
		List<JSONObject> rows = Store.filter(TemplateRoutes.of(store, kind, call), t -> t.optInt("templatedictid") == dict
				&& (!photos || t.optInt("imgscount") == count && t.optInt("flag") == flag));
		JSONArray page = Store.page(rows, call), out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			out.put(TemplateRoutes.tpl(store, page.getJSONObject(i)));
		}
		return out;
	}
}
