/*
 * Part of the replacement for the app's backend server (see Backend): the photo decorations offered under
 * "more" (WidgetClassifyActivity), from two tables of data/widgets.json. "widgetdicts" {dictid, kind, name}
 * are the categories, "widgets" {widgetid, kind, dictid, name, title, addtime, ...} the items; kind 1 is a
 * sticker, 2 a text box (offsetx, offsety, textwidth, textheight: its text area), 3 an animation (ext,
 * interval, totalimages). Each item's file is a zip laid out like the resource pack (paths under
 * /mnt/sdcard/9man/ly/): a sticker or text box is unit/more/<name>.png with unit/more/<name>.so, its row
 * for unit/unitdata.so; an animation is unit/mlabel/<name>/ with its data.so, preview and frames. It is
 * made from the row and stored under /files/widgets/ the first time it is handed out.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class WidgetRoutes {

	static void register(Backend backend) {
		// the categories of stickers, text boxes, animations: {name, type (the kind), maintype (the category)}
		backend.route("querystickerdicts", (store, call) -> dicts(store, 1));
		backend.route("querytextboxdicts", (store, call) -> dicts(store, 2));
		backend.route("queryanimatedicts", (store, call) -> dicts(store, 3));
		// the items of a category (type = its maintype), paged. The stickers' list is also read as a list of
		// categories ("more effects", sent without type: every sticker), so its rows carry both sets of fields
		backend.route("querystickersoftype", (store, call) -> items(store, call, 1));
		backend.route("querytextboxesoftype", (store, call) -> items(store, call, 2));
		backend.route("queryanimatesoftype", (store, call) -> items(store, call, 3));
	}

	private static JSONArray dicts(Store store, int kind) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject dict : Store.filter(store.table("widgetdicts"), d -> d.optInt("kind") == kind)) {
			out.put(new JSONObject().put("name", dict.getString("name")).put("type", kind).put("maintype", dict.getInt("dictid")));
		}
		return out;
	}

	private static JSONArray items(Store store, Backend.Call call, int kind) throws Exception {
		int dict = call.number("type", 0);
		List<JSONObject> rows = Store.filter(store.table("widgets"), w -> w.optInt("kind") == kind && (dict == 0 || w.optInt("dictid") == dict));
		JSONArray page = Store.page(rows, call), out = new JSONArray();
		String prefix = store.mBackend.base() + "/files/widgets/";
		for (int i = 0; i < page.length(); i++) {
			JSONObject row = page.getJSONObject(i);
			String name = row.getString("name");
			if (!store.mBackend.file("widgets/" + name + ".zip").isFile()) {
				store.mBackend.saveFile("widgets/" + name + ".zip", zip(row));
			}
			// a widget fits either orientation: it is offered for the one asked for
			out.put(new JSONObject().put("name", row.getString("title")).put("type", kind).put("maintype", row.getInt("dictid"))
					.put("templateid", row.getInt("widgetid")).put("title", row.getString("title")).put("addtime", row.getString("addtime"))
					.put("hvflag", call.number("hvflag", 0)).put("imgscount", 0)
					.put("fileprefix", prefix).put("filename", name + ".zip")
					.put("bgimgprefix", prefix).put("bgimgname", name + ".png")
					.put("coverimgprefix", prefix).put("coverimgname", name + ".png"));
		}
		return out;
	}

	private static byte[] zip(JSONObject row) throws Exception {
		String name = row.getString("name");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			if (row.getInt("kind") == 3) {
				String dir = "unit/mlabel/" + name + "/", ext = row.getString("ext");
				entry(zip, dir + "data.so", new JSONObject().put("ext", ext).put("interval", row.getString("interval"))
						.put("name", name).put("totalimages", row.getString("totalimages")).toString().getBytes(StandardCharsets.UTF_8));
				entry(zip, dir + name + ext, Backend.placeholder(dir + name + ext));
				for (int i = 1; i <= Integer.parseInt(row.getString("totalimages")); i++) {
					entry(zip, dir + name + i + ext, Backend.placeholder(dir + name + i + ext));
				}
			} else {
				String image = "unit/more/" + name + ".png";
				entry(zip, image, Backend.placeholder(image));
				entry(zip, "unit/more/" + name + ".so", new JSONObject().put("type", row.getInt("kind")).put("mypath", image)
						.put("offsetx", row.optInt("offsetx")).put("offsety", row.optInt("offsety"))
						.put("textwidth", row.optInt("textwidth")).put("textheight", row.optInt("textheight"))
						.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	private static void entry(ZipOutputStream zip, String path, byte[] content) throws IOException {
		zip.putNextEntry(new ZipEntry(path));
		zip.write(content);
		zip.closeEntry();
	}
}
