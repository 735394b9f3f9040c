/*
 * Part of the replacement for the app's backend server (see Backend): coins (wealth), the coin and VIP
 * products, VIP status, exporting a work to video for a price in coins, the exported videos (a
 * placeholder "mp4" of the declared size, served with ranges), and reports on an export.
 * A payment is credited only by Alipay's notification (alipaynotify), which the Alipay stand-in posts when it answers paid.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

class PaidRoutes {

	static void register(Backend backend) {
		backend.route("querywealth", (store, call) -> {
			JSONObject user = store.user(call.number("userid", 0));
			if (user == null) {
				throw new Backend.Refused("用户不存在");
			}
			return new JSONArray().put(new JSONObject().put("userid", user.getInt("userid")).put("wealth", user.optInt("wealth")));
		});
		// type 1: coin packages, type 2: VIP packages (extraparam: VIP days)
		backend.route("queryothersproducts", (store, call) -> {
			int type = call.number("type", 0);
			JSONArray out = new JSONArray();
			for (JSONObject product : Store.filter(store.table("products"), p -> p.optInt("type") == type)) {
				out.put(product);
			}
			return out;
		});
		backend.route("queryvip", (store, call) -> {
			JSONObject user = store.user(call.number("userid", 0));
			if (user == null) {
				throw new Backend.Refused("用户不存在");
			}
			return new JSONArray().put(new JSONObject().put("userid", user.getInt("userid"))
					.put("totaltime", user.optInt("totaltime")).put("deadline", user.optString("deadline")));
		});
		// Alipay's notification of a payment: out_trade_no is user_product_time (AlipyUtil); the user gets the
		// product's coins, or its VIP days on the deadline and as months (days / 30) in totaltime
		backend.route("alipaynotify", (store, call) -> {
			String[] trade = call.text("out_trade_no").split("_");
			JSONObject user = store.user(Integer.parseInt(trade[0]));
			JSONObject product = Store.find(store.table("products"), "productid", Integer.parseInt(trade[1]));
			if (user == null || product == null || !"TRADE_SUCCESS".equals(call.text("trade_status"))) {
				return "fail";
			}
			int days = product.optInt("extraparam");
			user.put("wealth", user.optInt("wealth") + product.optInt("coin"));
			if (days > 0) {
				String from = user.optString("deadline").compareTo(Store.now()) > 0 ? user.optString("deadline") : Store.now();
				user.put("totaltime", user.optInt("totaltime") + days / 30).put("deadline", Store.later(from, days));
			}
			return "success";
		});
		// an export costs the price of the data in coins; nothing renders here, so its placeholder video is ready at once, for 30 days
		backend.route("applyexport", (store, call) -> {
			JSONObject user = store.user(call.viewer());
			JSONObject work = store.work(call.number("workid", 0));
			if (user == null) {
				throw new Backend.Refused("请先登录");
			}
			if (work == null || work.optInt("ispublic") != 1 && work.optInt("userid") != user.getInt("userid")) {
				throw new Backend.Refused("作品不存在");
			}
			int price = store.table("exportprice").get(0).getInt("coin"), wealth = user.optInt("wealth");
			if (wealth < price) {
				throw new Backend.Refused("金币不足：导出视频需要" + price + "金币，当前余额" + wealth + "金币，请先充值");
			}
			user.put("wealth", wealth - price);
			List<JSONObject> exports = store.table("exports");
			exports.add(new JSONObject().put("exportid", Store.nextId(exports, "exportid")).put("userid", user.getInt("userid"))
					.put("workid", work.getInt("workid")).put("status", 1).put("filesize", 2 * 1024 * 1024).put("exporttime", Store.now()).put("deadline", Store.later(Store.now(), 30)));
			return null;
		});
		// own=1: exports of the viewer's own works, own=0: of others' works; newest first.
		// status 1 (ready) turns 2 (overdue) once its deadline has passed
		backend.route("queryexports", (store, call) -> {
			int viewer = call.viewer(), own = call.number("own", 1);
			List<JSONObject> rows = Store.filter(store.table("exports"), e -> e.optInt("userid") == viewer && store.work(e.optInt("workid")) != null
					&& (store.work(e.optInt("workid")).optInt("userid") == viewer) == (own == 1));
			rows.sort(Comparator.comparing((JSONObject e) -> e.optString("exporttime")).reversed());
			JSONArray page = Store.page(rows, call), out = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				JSONObject export = page.getJSONObject(i), work = store.work(export.getInt("workid"));
				int status = export.optInt("status");
				if (status == 1 && export.optString("deadline").compareTo(Store.now()) < 0) {
					status = 2;
				}
				String path = "exports/" + viewer + "/video" + export.getInt("exportid") + ".mp4";
				if (status == 1 && !store.mBackend.file(path).isFile()) {
					store.mBackend.saveFile(path, video(export.getInt("filesize")));
				}
				JSONObject author = store.user(work.getInt("userid"));
				out.put(new JSONObject().put("userid", viewer).put("workid", work.getInt("workid")).put("status", status)
						.put("filesize", export.getLong("filesize")).put("downloadurl", store.mBackend.base() + "/files/" + path)
						.put("shareurl", store.mBackend.base() + "/share?workid=" + work.getInt("workid") + "&userid=" + work.getInt("userid"))
						.put("work", new JSONObject().put("workid", work.getInt("workid")).put("userid", work.getInt("userid"))
								.put("title", work.getString("title")).put("content", work.getString("content"))
								.put("coverimgprefix", store.coverPrefix()).put("coverimg", work.getString("coverimg"))
								.put("user", new JSONObject().put("userid", author.getInt("userid")).put("name", author.getString("name")))));
			}
			return out;
		});
		backend.route("queryexportadvicereasons", (store, call) -> {
			JSONArray out = new JSONArray();
			for (JSONObject reason : store.table("exportadvicereasons")) {
				out.put(new JSONObject().put("content", reason.getString("content")));
			}
			return out;
		});
		// a report needs a reason, a text, and an export of that work by the viewer
		backend.route("insertexportadvice", (store, call) -> {
			int viewer = call.viewer(), workId = call.number("workid", 0);
			if (store.user(viewer) == null) {
				throw new Backend.Refused("请先登录");
			}
			if (call.text("reason").trim().isEmpty() || call.text("content").trim().isEmpty()) {
				throw new Backend.Refused("请选择原因并填写内容");
			}
			if (Store.filter(store.table("exports"), e -> e.optInt("userid") == viewer && e.optInt("workid") == workId).isEmpty()) {
				throw new Backend.Refused("您没有导出过这个作品");
			}
			List<JSONObject> advices = store.table("exportadvices");
			advices.add(new JSONObject().put("exportadviceid", Store.nextId(advices, "exportadviceid")).put("userid", viewer)
					.put("workid", workId).put("reason", call.text("reason")).put("content", call.text("content")).put("addtime", Store.now()));
			return null;
		});
	}

	/** A placeholder video of the given size: an mp4 "ftyp" box, then a "free" box filling the rest. */
	static byte[] video(int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
		out.write(ftyp, 0, ftyp.length);
		int rest = size - ftyp.length;
		out.write(new byte[]{(byte) (rest >>> 24), (byte) (rest >>> 16), (byte) (rest >>> 8), (byte) rest}, 0, 4);
		out.write("free".getBytes(StandardCharsets.ISO_8859_1), 0, 4);
		for (int i = out.size(); i < size; i++) {
			out.write(i & 0xFF);
		}
		return out.toByteArray();
	}
}
