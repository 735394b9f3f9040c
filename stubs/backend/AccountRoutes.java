/*
 * Part of the replacement for the app's backend server (see Backend): sign-in (WeChat, QQ and Weibo
 * ids, or account and password; each id maps to one user, created at its first sign-in), the list of
 * the server's upload endpoints (querydynamicapis) and the profile update with its avatar upload
 * (updateuser). It also answers, as a plain stand-in for the WeChat sign-in service, WeChat's web API
 * (sns/oauth2/access_token and sns/userinfo) that the app asks after the WeChat SDK stand-in's answer.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

class AccountRoutes {

	/** The keys of the upload endpoint list; each points at base + "/jmtravel/json/" + key. */
	private static final String[] DYNAMIC_APIS = {"checkimage", "uploadimage", "checkmusic", "uploadmusic", "checkvideo",
			"uploadvideo", "checkfile", "uploadfile", "updateuser", "uploadwork", "updatework"};

	static void register(Backend backend) {
		backend.route("loginbywx", (store, call) -> signIn(store, "wxid", call.text("wxid")));
		backend.route("loginbyqq", (store, call) -> signIn(store, "qqid", call.text("qqid")));
		backend.route("loginbywb", (store, call) -> signIn(store, "wbid", call.text("wbid")));
		backend.route("loginbyaccount", (store, call) -> {
			String account = call.text("account").trim(), password = call.text("password");
			if (account.isEmpty() || password.isEmpty()) {
				throw new Backend.Refused("账号或密码不能为空");
			}
			for (JSONObject user : store.mUsers) {
				if (account.equalsIgnoreCase(user.optString("account")) && password.equals(user.optString("password"))) {
					return new JSONArray().put(store.userFull(user, user.getInt("userid")));
				}
			}
			throw new Backend.Refused("账号或密码错误");
		});
		backend.route("querydynamicapis", (store, call) -> {
			if (store.user(call.viewer()) == null) {
				throw new Backend.Refused("请先登录");
			}
			JSONObject apis = new JSONObject();
			for (String key : DYNAMIC_APIS) {
				apis.put(key, store.mBackend.base() + "/jmtravel/json/" + key);
			}
			return new JSONArray().put(apis);
		});
		// the signed-in user's own profile; account only while it has none, password "" = unchanged
		backend.route("updateuser", (store, call) -> {
			int userId = call.number("userid", 0);
			JSONObject user = store.user(userId);
			if (user == null || call.viewer() != userId) {
				throw new Backend.Refused("请先登录");
			}
			String account = call.text("account").trim().toLowerCase(Locale.ROOT);
			if (!account.isEmpty() && user.optString("account").isEmpty()) {
				for (JSONObject other : store.mUsers) {
					if (account.equalsIgnoreCase(other.optString("account"))) {
						throw new Backend.Refused("该账号已被使用");
					}
				}
				user.put("account", account);
			}
			if (!call.text("password").isEmpty()) {
				user.put("password", call.text("password"));
			}
			for (String key : new String[]{"name", "address", "sex", "sign"}) {
				if (call.mParams.containsKey(key)) {
					user.put(key, call.text(key));
				}
			}
			byte[] avatar = call.mFiles.get("avatarimgfile");
			if (avatar != null && avatar.length > 0) {
				// a new name at each upload, so that no cached copy of the old avatar is shown
				String name = "head" + System.currentTimeMillis() + ".png";
				store.mBackend.saveFile("avatars/" + userId + "/" + name, avatar);
				user.put("avatarimgname", name);
			}
			return new JSONArray().put(store.userFull(user, userId));
		});

		// WeChat's web API (stand-in): the SDK stand-in's code "wxcode-<openid>" gives a token for that openid
		backend.route("sns/oauth2/access_token", (store, call) -> {
			// WeChat's own endpoint also requires appid, secret and grant_type and answers a
			// refresh_token. This stub reads only the code and answers no refresh_token.
			String code = call.text("code");
			if (!code.startsWith("wxcode-") || code.length() == "wxcode-".length()) {
				return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code").toString();
			}
			String openId = code.substring("wxcode-".length());
			return new JSONObject().put("access_token", "wxtoken-" + openId).put("expires_in", 7200)
					.put("openid", openId).put("scope", "snsapi_userinfo").toString();
		});
		backend.route("sns/userinfo", (store, call) -> {
			String openId = call.text("openid");
			if (openId.isEmpty() || !call.text("access_token").equals("wxtoken-" + openId)) {
				return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential").toString();
			}
			String nickname = System.getProperty("stubs.wx.nickname", "");
			if (nickname.isEmpty()) {
				nickname = "微信用户" + openId.substring(Math.max(0, openId.length() - 4));
			}
			// WeChat's own sns/userinfo also answers sex, province, city, country and privilege,
			// which this stub leaves out.
			return new JSONObject().put("openid", openId).put("nickname", nickname)
					.put("headimgurl", store.mBackend.base() + "/files/wx/" + openId + ".png").toString();
		});
	}

	/** The user of a sign-in service's id (key wxid, qqid or wbid), created at the first sign-in. */
	private static JSONArray signIn(Store store, String key, String id) throws Exception {
		if (id.trim().isEmpty()) {
			throw new Backend.Refused("登录失败");
		}
		JSONObject user = null;
		for (JSONObject row : store.mUsers) {
			if (id.equals(row.optString(key))) {
				user = row;
			}
		}
		if (user == null) {
			user = new JSONObject().put("userid", Store.nextId(store.mUsers, "userid")).put(key, id).put("name", "")
					.put("avatarimgname", "").put("address", "").put("sex", "").put("birthday", "").put("sign", "")
					.put("account", "").put("password", "");
			store.mUsers.add(user);
		}
		return new JSONArray().put(store.userFull(user, user.getInt("userid")));
	}
}
