// Stand-in for cocos2d-x: the engine's GL view, here a plain View that draws nothing. When a work is opened for editing (displaymode "edit"), it fetches the work's files as the engine would; when a photo is decorated (displaymode "editphoto"), it loads the photo's decorations (Cocos2dxHelper).
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Cocos2dxGLSurfaceView extends View {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * 没有 GL：不渲染。引擎在这里启动：继续编辑作品时（本地存储 displaymode = edit，downloadfilesfinished = 0）
	 * 取回作品的文件，完成后把 downloadfilesfinished 写为 "1"；装饰照片时（displaymode = editphoto）读入照片已有的装饰
	 */
	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		// The renderer argument is ignored in this stub, unlike cocos2d-x, where this method
		// installs it as the GL view's renderer.
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		if ("editphoto".equals(Cocos2dxLocalStorage.getItem("displaymode"))) {
			Cocos2dxHelper.startPhotoEdit();
		}
		if ("edit".equals(Cocos2dxLocalStorage.getItem("displaymode")) && "0".equals(Cocos2dxLocalStorage.getItem("downloadfilesfinished"))) {
			final String prefix = Cocos2dxLocalStorage.getItem("sofileprefix");
			final String soFile = Cocos2dxLocalStorage.getItem("sofile");
			final File dir = new File("/mnt/sdcard/9man/ly/datas/recorder/" + Cocos2dxLocalStorage.getItem("userid") + "/"
					+ Cocos2dxLocalStorage.getItem("chapterid"));
			new Thread(new Runnable() {
				@Override
				public void run() {
					fetchWork(prefix, soFile, dir);
				}
			}).start();
		}
	}

	/**
	 * 作品目录（sofileprefix）和本地目录结构相同：s0.so、images/<图片>、voices/<配音>。
	 * 取不到 s0.so 时不写完成标记（对话框继续等待，可按返回键退出）
	 */
	private static void fetchWork(String prefix, String soFile, File dir) {
		try {
			byte[] so = fetch(prefix + soFile);
			if (so == null) {
				return;
			}
			JSONArray groups = new JSONObject(new String(so, StandardCharsets.UTF_8)).getJSONArray("datas");
			for (int g = 0; g < groups.length(); g++) {
				JSONObject group = groups.getJSONObject(g);
				save(prefix, "voices/" + group.optString("record"), dir, group.optString("record").length() > 0);
				JSONArray scenes = group.getJSONArray("udatas");
				for (int s = 0; s < scenes.length(); s++) {
					JSONObject scene = scenes.getJSONObject(s);
					save(prefix, "images/" + scene.optString("bg"), dir, scene.optInt("bgtype") == 2);
					JSONArray images = scene.optJSONArray("imgdatas");
					for (int i = 0; images != null && i < images.length(); i++) {
						save(prefix, "images/" + images.getJSONObject(i).optString("img"), dir, true);
					}
				}
			}
			write(new File(dir, "s0.so"), so);
			Cocos2dxLocalStorage.setItem("downloadfilesfinished", "1");
		} catch (IOException | JSONException e) {
			Log.w("Cocos2dxGLSurfaceView", "work files not fetched: " + e);
		}
	}

	private static void save(String prefix, String name, File dir, boolean wanted) throws IOException {
		byte[] content = wanted ? fetch(prefix + name) : null;
		if (content != null) {
			write(new File(dir, name), content);
		}
	}

	private static void write(File file, byte[] content) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
	}

	/** GET url; null when the server has no such file */
	private static byte[] fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			}
		} finally {
			connection.disconnect();
		}
	}

	/** 没有 GL：配置不起作用 */
	public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
	}
}
