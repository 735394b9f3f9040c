/*
 * Part of the replacement for the app's backend server (see Backend): the DIY templates, from two
 * tables of data/templates.json. "templatedicts" {templatedictid, name} are the template categories;
 * "templates" {templateid, kind, hvflag, templatedictid, imgscount, flag, title, texts, addtime} are
 * the templates: kind "title" (an album's opening scene), "image" (a picture scene for imgscount
 * photos), "text" (a text-only scene) or "imagetext" (imgscount photos with text; flag 0 a caption
 * per photo, 1 one text for all). Each template's file, the JSON the app downloads
 * ({"datas":[{"imagetext":0} per photo, {"imagetext":1,"text","texttitle"} per text]}), is made from
 * its row and served under /files/templates/; its background and cover are served as placeholders.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

class TemplateRoutes {

	private static final Random sRandom = new Random();

	static void register(Backend backend) {
		// the template categories (the type grid of a new album's dialog)
		backend.route("querytemplatedicts", (store, call) -> new JSONArray(store.table("templatedicts")));
		// an album's title template: one of the orientation's, from the chosen category when it has one
		backend.route("queryrandtitletemplate", (store, call) -> one(store, call, of(store, "title", call)));
		// a text-only scene
		backend.route("queryrandtexttemplate", (store, call) -> one(store, call, of(store, "text", call)));
		// a scene of photos with text: the most photos up to imgscount, of the asked combination if there is one
		backend.route("queryrandimagetexttemplate", (store, call) -> {
			int photos = call.number("imgscount", 0), flag = call.number("flag", 0);
			List<JSONObject> fit = Store.filter(of(store, "imagetext", call), t -> t.optInt("imgscount") <= photos);
			List<JSONObject> same = Store.filter(fit, t -> t.optInt("flag") == flag);
			List<JSONObject> rows = same.isEmpty() ? fit : same;
			int most = 0;
			for (JSONObject row : rows) {
				most = Math.max(most, row.optInt("imgscount"));
			}
			int best = most;
			return one(store, call, Store.filter(rows, t -> t.optInt("imgscount") == best));
		});
		// the picked photos laid out: picture templates, one per scene, whose photo counts add up to imgscount
		backend.route("queryrandtemplatealloc1", (store, call) -> {
			List<JSONObject> images = of(store, "image", call);
			JSONArray out = new JSONArray();
			for (int left = call.number("imgscount", 0); left > 0; ) {
				int room = left;
				List<JSONObject> fit = Store.filter(images, t -> t.optInt("imgscount") > 0 && t.optInt("imgscount") <= room);
				if (fit.isEmpty()) {
					break;
				}
				JSONObject row = fit.get(sRandom.nextInt(fit.size()));
				out.put(tpl(store, row));
				left -= row.optInt("imgscount");
			}
			return out;
		});
	}

	/** The templates of one kind for the call's orientation (hvflag). */
	static List<JSONObject> of(Store store, String kind, Backend.Call call) {
		int hvflag = call.number("hvflag", 0);
		return Store.filter(store.table("templates"), t -> kind.equals(t.optString("kind")) && t.optInt("hvflag") == hvflag);
	}

	/** One of the rows at random, preferring the call's category (templatedictid); never an empty answer. */
	private static JSONArray one(Store store, Backend.Call call, List<JSONObject> rows) throws Exception {
		int dict = call.number("templatedictid", 0);
		List<JSONObject> inDict = Store.filter(rows, t -> t.optInt("templatedictid") == dict);
		List<JSONObject> from = inDict.isEmpty() ? rows : inDict;
		if (from.isEmpty()) {
			throw new Backend.Refused("没有合适的模版");
		}
		return new JSONArray().put(tpl(store, from.get(sRandom.nextInt(from.size()))));
	}

	/** TPL: a template as the app reads it; its file is stored for serving the first time it is handed out. */
	static JSONObject tpl(Store store, JSONObject row) throws Exception {
		int id = row.getInt("templateid");
		String file = "tpl" + id + ".so";
		if (!store.mBackend.file("templates/" + file).isFile()) {
			store.mBackend.saveFile("templates/" + file, content(row).toString().getBytes(StandardCharsets.UTF_8));
		}
		String prefix = store.mBackend.base() + "/files/templates/";
		return new JSONObject().put("templateid", id).put("title", row.getString("title")).put("addtime", row.getString("addtime"))
				.put("hvflag", row.getInt("hvflag")).put("imgscount", row.getInt("imgscount")).put("templatedictid", row.getInt("templatedictid"))
				.put("flag", row.optInt("flag")).put("filename", file).put("fileprefix", prefix)
				.put("bgimgname", "bg" + id + ".png").put("bgimgprefix", prefix)
				.put("coverimgname", "cover" + id + ".png").put("coverimgprefix", prefix);
	}

	/** The template file: one item per photo slot, then one per text (a title template's texts are titles). */
	private static JSONObject content(JSONObject row) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < row.getInt("imgscount"); i++) {
			items.put(new JSONObject().put("imagetext", 0).put("index", i));
		}
		JSONArray texts = row.getJSONArray("texts");
		for (int i = 0; i < texts.length(); i++) {
			items.put(new JSONObject().put("imagetext", 1).put("text", texts.getString(i))
					.put("texttitle", "title".equals(row.getString("kind")) ? 1 : 0));
		}
		return new JSONObject().put("datas", items);
	}
}
