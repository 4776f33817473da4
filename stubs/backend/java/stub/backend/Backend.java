// Stand-in for the app's company backend and sign-in server (test code; README "Stand-ins").
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Backend stand-in: the company backend and sign-in server of the app,
 * on the JDK's HTTP server, with its state seeded from stubs/backend/seed.json (another file:
 * -Dbackend.seed=PATH) and pushes through the local XMPP server (stubs/prosody).
 *
 * Serves: POST /api/init-config (both init-config hosts, once the app's setting points them here),
 * /api/NNNN for each key of the config, GET /files/ID/NAME (uploads), /icon/NAME.png (icons,
 * avatars, splash), /page/BUSINESSID (workbench pages; /guide.txt: the file a page links to), /api/0036 (the share page) and
 * /pages/NAME.html (pages kept as files beside the seed, e.g. the Documents item's),
 * /usercenter/get_access_token (SSO). api_0056 (the contacts zip) is on a
 * second port of its own, because the app wants the header spelled "Content-Length" and the
 * JDK's server writes "Content-length".
 *
 * Run: java -cp ... stub.backend.Backend [port]   (default 8090; prints the base URL)
 */
public class Backend {

	static final String XMPP_HOST = "127.0.0.1";
	static final int XMPP_PORT = 5222;

	private final HttpServer server;
	private final ServerSocket zipSocket;
	private final ExecutorService pool;
	private final Store store;
	private final Path pages;
	private final XmppPush xmpp;
	private final Api api;
	private final String baseUrl;
	private volatile boolean running = true;

	private Backend(int port) throws IOException {
		Path seed = Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"));
		store = new Store(seed);
		pages = seed.resolveSibling("pages");
		pool = Executors.newCachedThreadPool();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		zipSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		xmpp = new XmppPush(XMPP_HOST, XMPP_PORT, store.xmppSecret);
		api = new Api(store, xmpp, baseUrl);
		api.zipUrl = "http://127.0.0.1:" + zipSocket.getLocalPort();
		server.createContext("/", this::serve);
		server.setExecutor(pool);
	}

	/** Starts a backend on port (0 = a free one), with the XMPP accounts of the seeded users. */
	public static Backend start(int port) throws IOException {
		Backend b = new Backend(port);
		List<String> userIds = new ArrayList<String>();
		for (Store.User u : b.store.users) {
			userIds.add(u.userId);
		}
		b.xmpp.createAccounts(userIds);
		b.server.start();
		Thread t = new Thread(b::acceptZipRequests, "backend-zip");
		t.setDaemon(true);
		t.start();
		System.out.println("[backend] listening on " + b.baseUrl);
		return b;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return baseUrl;
	}

	/** The last SMS code sent to mobile (the server also logs it), or null. */
	public String smsCode(String mobile) {
		synchronized (store) {
			return store.smsCodes.get(mobile);
		}
	}

	/** The last position the member reported (api_0053) as {x, y, name}, or null before any. */
	public Map<String, String> location(String memberId) {
		synchronized (store) {
			for (Store.Corp c : store.corps) {
				for (Store.Member m : c.members) {
					if (m.memberId.equals(memberId) && m.lastLocated != 0) {
						Map<String, String> p = new TreeMap<String, String>();
						p.put("x", m.lastX);
						p.put("y", m.lastY);
						p.put("name", m.lastPlace);
						return p;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Sets the release that api_0034 offers (the seed's "release"): its version, type
	 * (optional / mandatory), note and APK, which is served under /files/ like an upload; a null
	 * APK offers none. Returns the APK's URL ("" for none).
	 */
	public String release(String version, String type, String releaseNote, byte[] apk) {
		synchronized (store) {
			String path = "";
			if (apk != null) {
				Store.Upload u = new Store.Upload();
				u.id = store.nextId();
				u.name = "umsapp-" + version + ".apk";
				u.contentType = "application/vnd.android.package-archive";
				u.bytes = apk;
				store.uploads.put(u.id, u);
				path = "/files/" + u.id + "/" + u.name;
			}
			store.release.put("version", version);
			store.release.put("type", type);
			store.release.put("releaseNote", releaseNote);
			store.release.put("url", path);
			return Store.url(baseUrl, path);
		}
	}

	public void stop() {
		running = false;
		server.stop(0);
		try {
			zipSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		pool.shutdownNow();
		xmpp.close();
	}

	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println(b.baseUrl());
		Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/api/init-config")) {
				json(ex, api.handle("init-config", request(ex)), null);
			} else if (path.equals("/api/0036")) {
				send(ex, 200, "text/html; charset=utf-8", sharePage().getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("/api/[0-9]{4}") && !path.equals("/api/0056")) {
				Api.Req q = request(ex);
				Map<String, Object> res = api.handle(path.substring(5), q);
				for (String userId : q.newXmppUsers) {
					xmpp.createAccounts(java.util.Collections.singletonList(userId));
				}
				for (String[] push : q.pushes) {
					xmpp.push(push[0], push[1]);
				}
				json(ex, res, q.newToken);
			} else if (path.equals("/usercenter/get_access_token")) {
				json(ex, sso(request(ex)), null);
			} else if (path.startsWith("/files/")) {
				String[] parts = path.split("/");
				Store.Upload u;
				synchronized (store) {
					u = parts.length > 2 ? store.uploads.get(parts[2]) : null;
				}
				if (u == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					String type = u.contentType != null && !u.contentType.startsWith("application/octet")
							? u.contentType : URLConnection.guessContentTypeFromName(u.name);
					send(ex, 200, type == null ? "application/octet-stream" : type, u.bytes);
				}
			} else if (path.matches("/pages/[a-z-]+\\.html") && java.nio.file.Files.isRegularFile(pages.resolve(path.substring(7)))) {
				send(ex, 200, "text/html; charset=utf-8", java.nio.file.Files.readAllBytes(pages.resolve(path.substring(7))));
			} else if (path.startsWith("/icon/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", icon(path.substring(6)));
			} else if (path.startsWith("/page/") && path.endsWith("/guide.txt")) {
				String guide = workbenchGuide(path.substring(6, path.length() - 10));
				if (guide == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					// a download, not a page: the web view hands it to the app's download listener
					ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=guide.txt");
					send(ex, 200, "text/plain; charset=utf-8", guide.getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/page/")) {
				String page = workbenchPage(path.substring(6));
				if (page == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/api/")) {
				json(ex, Api.err("1404", "No such interface"), null);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] toJson(Map<String, Object> res) {
		if (!res.containsKey("data")) {
			res.put("data", new JSONObject());
		}
		return JSON.toJSONString(res, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
	}

	private static void json(HttpExchange ex, Map<String, Object> res, String token) throws IOException {
		if (token != null) {
			ex.getResponseHeaders().set("ACCESSTOKEN", token);
		}
		send(ex, 200, "application/json; charset=utf-8", toJson(res));
	}

	private static Api.Req request(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Api.Req q = parse(type, body, ex.getRequestURI().getRawQuery());
		String token = ex.getRequestHeaders().getFirst("ACCESSTOKEN");
		q.token = token == null ? "" : token.trim();
		return q;
	}

	/** Form fields from the query and a urlencoded or multipart body. */
	static Api.Req parse(String contentType, byte[] body, String query) throws IOException {
		Api.Req q = new Api.Req();
		if (query != null) {
			form(query, q.params);
		}
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
			multipart(contentType, body, q);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.ISO_8859_1), q.params);
		}
		return q;
	}

	private static void form(String text, Map<String, String> into) throws IOException {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String headerParam(String header, String name) {
		for (String part : header.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith(name + "=")) {
				String v = part.substring(name.length() + 1).trim();
				return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static void multipart(String contentType, byte[] body, Api.Req q) {
		String boundary = headerParam(contentType, "boundary");
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headStart = start + 2;
			int headStop = indexOf(body, headEnd, headStart);
			if (headStop < 0) {
				break;
			}
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headStop + 4);
			if (next < 0) {
				break;
			}
			String head = new String(body, headStart, headStop - headStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headStop + 4, next);
			String name = null, filename = null, type = null;
			for (String line : head.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = headerParam(line.substring(20), "name");
					filename = headerParam(line.substring(20), "filename");
				} else if (lower.startsWith("content-type:")) {
					type = line.substring(13).trim();
				}
			}
			if (name != null) {
				if (filename != null) {
					Api.Part part = new Api.Part();
					part.filename = filename.replaceAll(".*[/\\\\]", "");
					part.contentType = type;
					part.bytes = content;
					q.files.put(name, part);
				} else {
					q.params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next + 2;
		}
	}

	// ---------------------------------------------------------------- api_0056 (own port)

	private void acceptZipRequests() {
		while (running) {
			try {
				final Socket s = zipSocket.accept();
				pool.execute(() -> serveZip(s));
			} catch (IOException e) {
				if (running) {
					e.printStackTrace();
				}
			} catch (java.util.concurrent.RejectedExecutionException e) {
				return;
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return c < 0 && line.size() == 0 ? null : line.toString("ISO-8859-1");
	}

	/** One plain HTTP/1.1 exchange: POST /api/0056 with memberId, corpId and the ACCESSTOKEN. */
	private void serveZip(Socket s) {
		try {
			InputStream in = s.getInputStream();
			String requestLine = readLine(in);
			if (requestLine == null) {
				return;
			}
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			String line;
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			int length = headers.containsKey("Content-Length") ? Integer.parseInt(headers.get("Content-Length")) : 0;
			byte[] body = in.readNBytes(length);
			String[] parts = requestLine.split(" ");
			String uri = parts.length > 1 ? parts[1] : "/";
			int qm = uri.indexOf('?');
			Api.Req q = parse(headers.get("Content-Type"), body, qm < 0 ? null : uri.substring(qm + 1));
			q.token = headers.containsKey("ACCESSTOKEN") ? headers.get("ACCESSTOKEN").trim() : "";
			String path = qm < 0 ? uri : uri.substring(0, qm);
			byte[] out;
			String type;
			if (!path.equals("/api/0056")) {
				out = toJson(Api.err("1404", "No such interface"));
				type = "application/json; charset=utf-8";
			} else {
				@SuppressWarnings("unchecked")
				Map<String, Object>[] error = new Map[1];
				out = api.contactsZip(q, error);
				type = "application/zip";
				if (out == null) {
					out = toJson(error[0]);
					type = "application/json; charset=utf-8";
				}
			}
			OutputStream os = s.getOutputStream();
			String head = "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + out.length
					+ "\r\nConnection: close\r\n\r\n";
			os.write(head.getBytes(StandardCharsets.ISO_8859_1));
			os.write(out);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	// ---------------------------------------------------------------- pages, icons, SSO

	/** A plain colour square, the colour taken from the name (icons, avatars, splash). */
	private static byte[] icon(String name) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
		g.fillOval(4, 4, 88, 88);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String page(String title, String body) {
		return "<!doctype html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head>\n"
				+ "<body>\n<h1>" + escape(title) + "</h1>\n" + body + "\n<pre id=\"log\"></pre>\n"
				+ "<script>window.UmsApp={receive:function(n,d){document.getElementById('log').textContent+="
				+ "n+' '+JSON.stringify(d)+'\\n';}};</script>\n</body></html>\n";
	}

	/**
	 * The page of a workbench item: it uses the app's bridge (window.wx) for its title-bar menu,
	 * the network and header info, a date, its picture enlarged, a file upload field and a
	 * linked file (its guide), and logs what the app answers (its start data included).
	 */
	private String workbenchPage(String businessId) throws IOException {
		synchronized (store) {
			for (Store.Corp c : store.corps) {
				JSONObject b = api.business(c, businessId);
				if (b != null) {
					String icon = baseUrl + "/icon/biz-" + businessId + ".png";
					return page(b.getString("name"), "<p>" + escape(c.fullName) + "</p>\n"
							+ "<p><button onclick=\"menu()\">Title menu</button>\n"
							+ "<button onclick=\"go('umsapp://action/netstate')\">Network</button>\n"
							+ "<button onclick=\"go('umsapp://action/header-detail')\">Header</button>\n"
							+ "<button onclick=\"go('umsapp://action/date-pick')\">Date</button>\n"
							+ "<button onclick=\"go('umsapp://action/enlarge-picture?url="
							+ escape(java.net.URLEncoder.encode(icon, "UTF-8"))
							+ "&amp;title=" + escape(b.getString("name")) + "')\">Picture</button></p>\n"
							+ "<p><input type=\"file\" id=\"attachment\"></p>\n"
							+ "<p><a href=\"" + baseUrl + "/page/" + escape(businessId) + "/guide.txt\">Guide</a></p>\n"
							+ "<script>\nfunction go(uri) { wx.receive(uri); }\n"
							+ "function menu() { wx.receive('umsapp://action/view-settings', JSON.stringify({style: {header: {"
							+ "optBtn: {text: 'More', actionBtns: [{text: 'Records', action: 'records'},"
							+ " {text: 'Help', action: 'help'}]}}}})); }\n</script>");
				}
			}
		}
		return null;
	}

	/** The guide of a workbench item, a plain text file that its page links to. */
	private String workbenchGuide(String businessId) {
		synchronized (store) {
			for (Store.Corp c : store.corps) {
				JSONObject b = api.business(c, businessId);
				if (b != null) {
					return b.getString("name") + " (" + c.fullName + ")\nOpen the item on the workbench to use it.\n";
				}
			}
		}
		return null;
	}

	private String sharePage() {
		return page("Share the app", "<p>Ask your company administrator to add your mobile number, then register"
				+ " with it in the app.</p>\n<p><a href=\"" + baseUrl + "/api/init-config\">" + baseUrl + "</a></p>");
	}

	/**
	 * usercenter/get_access_token of the SSO library: app_id, app_secret,
	 * app_version, code. The code is an ACCESSTOKEN of a signed-in user; the answer carries code
	 * and cost (ints), msg and, on success, access_token (a new session of that user).
	 */
	private Map<String, Object> sso(Api.Req q) {
		long started = System.currentTimeMillis();
		Map<String, Object> res = new java.util.LinkedHashMap<String, Object>();
		String code = q.p("code");
		Store.Session s = null;
		synchronized (store) {
			Store.Session signedIn = store.sessions.get(code);
			if (signedIn != null && !q.p("app_id").isEmpty() && !q.p("app_secret").isEmpty()) {
				// the launched app gets a session of its own for the same user and company
				s = new Store.Session();
				s.token = java.util.UUID.randomUUID().toString().replace("-", "");
				s.userId = signedIn.userId;
				s.corpId = signedIn.corpId;
				s.loginId = signedIn.loginId;
				store.sessions.put(s.token, s);
			}
		}
		if (q.p("app_id").isEmpty() || q.p("app_secret").isEmpty()) {
			res.put("code", 400);
			res.put("msg", "app_id and app_secret are required");
		} else if (s == null) {
			res.put("code", 401);
			res.put("msg", "Unknown or expired code");
		} else {
			res.put("code", 0);
			res.put("msg", "");
			res.put("access_token", s.token);
			res.put("userId", s.userId);
		}
		res.put("cost", (int) (System.currentTimeMillis() - started));
		return res;
	}
}
