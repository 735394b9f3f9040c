/*
 * Part of the replacement for the app's backend server (see Backend): the app itself, its newest
 * version and the installable file served for it.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class AppRoutes {

	static void register(Backend backend) {
		// the newest app version; its file is served under /files/apk/
		backend.route("queryapkversion", (store, call) -> {
			JSONObject apk = store.table("apk").get(0);
			String path = "apk/" + apk.getString("apkfile");
			if (!store.mBackend.file(path).isFile()) {
				StringBuilder content = new StringBuilder();
				while (content.length() < 64 * 1024) {
					content.append(apk.getString("versionname")).append(' ');
				}
				store.mBackend.saveFile(path, content.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new JSONArray().put(new JSONObject().put("versioncode", apk.getInt("versioncode"))
					.put("versionname", apk.getString("versionname")).put("apkmsg", apk.getString("apkmsg"))
					.put("apkurl", store.mBackend.base() + "/files/" + path).put("apksize", store.mBackend.file(path).length()));
		});
	}
}
