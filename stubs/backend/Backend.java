/*
 * Replacement for the app's backend server (which cannot be had): a small HTTP server on this machine's
 * loopback, on the JDK's com.sun.net.httpserver. It routes on the paths the app calls, answers in the
 * app's envelope {code, msg, data[]}, keeps its data in memory (Store, seeded from data/seed.json) and
 * serves the files its URLs point at. The app reaches it through the okhttputils replacement's setting
 * `stubs.server` (host:port); start() sets it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class Backend {

	/** One route: computes the envelope's data from the request and the data, or throws Refused for code 0. */
	public interface Route {
		Object answer(Store store, Call call) throws Exception;
	}

	/** The server's data files under backend/data/, loaded into the Store at each (re)start. */
	static final String[] DATA_FILES = {"seed.json", "search.json", "detail.json", "paid.json", "people.json", "templates.json", "widgets.json", "uploads.json", "edit.json"};

	/** A refusal: answered as {code:0, msg, data:[]}. */
	public static class Refused extends Exception {
		public Refused(String msg) {
			super(msg);
		}
	}

	/** One request: its path and its parameters from the query, the form or the multipart body. */
	public static class Call {
		public final String mPath;
		public final Map<String, String> mParams = new HashMap<>();
		public final Map<String, byte[]> mFiles = new HashMap<>();
		public final Map<String, String> mFileNames = new HashMap<>();
		public final Map<String, String> mHeaders = new HashMap<>();

		Call(String path) {
			mPath = path;
		}

		public String text(String name) {
			String value = mParams.get(name);
			return value == null ? "" : value;
		}

		public int number(String name, int def) {
			try {
				return Integer.parseInt(text(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The viewer: loginuserid, 0 when logged out. */
		public int viewer() {
			return number("loginuserid", 0);
		}
	}

	private static Backend sRunning;

	private final HttpServer mServer;
	private final Map<String, Route> mRoutes = new HashMap<>();
	/** Requests answered since the start, by route name (a test waits on them). */
	private final Map<String, Integer> mAnswered = new ConcurrentHashMap<>();
	public Store mStore;
	public final File mFilesDir;

	/**
	 * Starts the server on a free loopback port (once per process), or brings a running one back to its
	 * seeded data, and points the app at it.
	 */
	public static synchronized Backend start() throws IOException {
		if (sRunning == null) {
			sRunning = new Backend();
		} else {
			synchronized (sRunning.mStore) {
				deleteTree(sRunning.mFilesDir);
				sRunning.mStore = new Store(sRunning);
				sRunning.mAnswered.clear();
			}
		}
		System.setProperty("stubs.server", sRunning.address());
		return sRunning;
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
			children[i].delete();
		}
	}

	private Backend() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mFilesDir = Files.createTempDirectory("backend-files").toFile();
		mStore = new Store(this);
		WorkRoutes.register(this);
		AppRoutes.register(this);
		SearchRoutes.register(this);
		AccountRoutes.register(this);
		DetailRoutes.register(this);
		PaidRoutes.register(this);
		PeopleRoutes.register(this);
		TemplateRoutes.register(this);
		WidgetRoutes.register(this);
		UploadRoutes.register(this);
		EditRoutes.register(this);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(Executors.newFixedThreadPool(4));
		mServer.start();
	}

	/** host:port of this server. */
	public String address() {
		return mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
	}

	/** http://host:port, the base of every URL the server hands out. */
	public String base() {
		return "http://" + address();
	}

	/** How many requests to the route the server has answered since it was started. */
	public int answered(String name) {
		return mAnswered.getOrDefault(name, 0);
	}

	/** Routes on the last path segment (e.g. "querywork"), or on a longer tail given here. */
	public void route(String name, Route route) {
		mRoutes.put(name, route);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/files/")) {
				serveFile(exchange, path.substring("/files/".length()));
				return;
			}
			Call call = read(exchange, path);
			if (Boolean.getBoolean("stubs.log")) {
				System.out.println("backend: " + path + " " + call.mParams);
			}
			Route route = null;
			String name = null;
			for (String tail = path.substring(1); route == null; tail = tail.substring(tail.indexOf('/') + 1)) {
				route = mRoutes.get(name = tail);
				if (!tail.contains("/")) {
					break;
				}
			}
			if (route == null) {
				send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject envelope = new JSONObject();
			try {
				Object data;
				Store store = mStore;
				synchronized (store) {
					data = route.answer(store, call);
				}
				if (data instanceof byte[]) {
					send(exchange, 200, "application/octet-stream", (byte[]) data);
					return;
				}
				if (data instanceof String) {
					send(exchange, 200, "text/plain; charset=utf-8", ((String) data).getBytes(StandardCharsets.UTF_8));
					return;
				}
				envelope.put("code", 1).put("msg", "").put("data", data == null ? new JSONArray() : data);
			} catch (Refused e) {
				envelope.put("code", 0).put("msg", e.getMessage()).put("data", new JSONArray());
			} finally {
				mAnswered.merge(name, 1, Integer::sum);
			}
			send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Call read(HttpExchange exchange, String path) throws IOException {
		Call call = new Call(path);
		exchange.getRequestHeaders().forEach((k, v) -> call.mHeaders.put(k.toLowerCase(), v.get(0)));
		parseForm(exchange.getRequestURI().getRawQuery(), call.mParams);
		byte[] body = readAll(exchange.getRequestBody());
		String type = call.mHeaders.containsKey("content-type") ? call.mHeaders.get("content-type") : "";
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), call.mParams);
		}
		return call;
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Call call) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length + 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			int next = indexOf(body, delimiter, headerStart);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				call.mFiles.put(name, content);
				call.mFileNames.put(name, fileName);
			} else if (name != null) {
				call.mParams.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + name + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int from = at + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Stores a file under the served files, at /files/<path>. */
	public void saveFile(String path, byte[] content) throws IOException {
		File file = new File(mFilesDir, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	public File file(String path) {
		return new File(mFilesDir, path);
	}

	/** Serves a stored file; an image that was never stored is a plain placeholder (one colour per name). */
	private void serveFile(HttpExchange exchange, String path) throws IOException {
		File file = new File(mFilesDir, URLDecoder.decode(path, "UTF-8"));
		byte[] content;
		if (file.isFile()) {
			content = Files.readAllBytes(file.toPath());
		} else if (path.matches(".*\\.(png|jpg|jpeg)$")) {
			content = placeholder(path);
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-", -1);
			int from = Integer.parseInt(bounds[0]);
			int to = bounds[1].isEmpty() ? content.length - 1 : Math.min(Integer.parseInt(bounds[1]), content.length - 1);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
			byte[] part = java.util.Arrays.copyOfRange(content, Math.min(from, content.length), to + 1);
			send(exchange, 206, "application/octet-stream", part);
			return;
		}
		send(exchange, 200, path.endsWith(".png") || path.endsWith(".jpg") ? "image/png" : "application/octet-stream", content);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 120x90 PNG of one colour, chosen from the name, so that different images look different. */
	static byte[] placeholder(String name) throws IOException {
		int width = 120, height = 90, rgb = name.hashCode() & 0xFFFFFF | 0x404040;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8 & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		header.write(new byte[]{0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
		chunk(png, "IHDR", header.toByteArray());
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed, new Deflater())) {
			raw.writeTo(deflater);
		}
		chunk(png, "IDAT", packed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		crc.update(name);
		crc.update(data);
		writeInt(png, data.length);
		png.write(name);
		png.write(data);
		writeInt(png, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16 & 0xFF);
		out.write(value >>> 8 & 0xFF);
		out.write(value & 0xFF);
	}
}
