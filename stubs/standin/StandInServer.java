/*
 * Stand-in for every server the DoctorPortal client talks to, run in-process on the JDK's
 * com.sun.net.httpserver: HTTPS on 127.0.0.1:443 and plain HTTP on 127.0.0.1:80, daemon threads.
 * It stands for:
 *  - the VPN gateway's sign-in: POST .../dana-na/auth/url_24/login.cgi checks the posted user name
 *    and password against data/users.properties; 302 + p=failed / p=account-disabled /
 *    p=account-locked-out / p=passwordChange / p=forced-off / p=timed-out / p=no-roles, or on
 *    success 302 with the DSID and DSFirstAccess cookies to /dana/home/index.cgi, which 302s
 *    (absolute, DSLastAccess cookie) to /dana/home/starter0.cgi (200); .../logout.cgi answers 200;
 *  - the portal application server: GET ...+main.wgx (start page with <base href=".../Route/.../"/>),
 *    POST ...+Init.main.wgx and ...+Content.main.wgx (screens and events, see Screens.java),
 *    GET ....wgx images (small PNGs made in code);
 *  - the version-check service: GET /VersionService/CheckVersion.ashx (data/version.properties);
 *  - the init-check service: GET .../+GetInitObject.ashx?userName=... (data/init.properties);
 *  - the data services under <base>/Service/<token><port>/: AutoComplete.ashx (key, optional text),
 *    GetPdf.ashx?key= (Base64 PDF made in code, or Base64 HTML for key HtmlBoxFromSession),
 *    GetImage.ashx (Base64 PNG slider images), InitializeWebGui.ashx (web-GUI reset),
 *    UpdateSchedule.ashx (index, timeFrom, timeTo); the repeater rows at <base>/<token><port><fn>
 *    (AsyncData_<fn>, RemoteDataSourceProtocol lines); HTML pages by name; all from
 *    data/services.properties;
 *  - the log service: POST ...WSLog/WSLog.asmx/SetLog (kept, see getLogPosts()).
 * Files that cannot hold a comment: server.p12 is the server's key and self-signed certificate
 * (PKCS12, password changeit, subjectAltName = every host in hosts, plus localhost and 127.0.0.1),
 * trust.p12 the trust store holding that certificate (password changeit); both made once with
 * keytool as README.md shows. Paths are relative to the working directory (the project root).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	static final String DATA = "stubs/data/";
	static final String GATEWAY = "https://gateway.docportal.example";

	private static boolean started;
	private static Screens screens;
	private static String dsid;
	private static String dsidUser;
	private static String lastContentBody;
	private static final List<String> logPosts = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts both listeners once; later calls do nothing. */
	public static synchronized void start() {
		if (started)
			return;
		initJdkTls();
		final Exception[] failure = new Exception[1];
		// Threads inherit the daemon flag, so the servers' own threads are made from a daemon thread.
		Thread starter = new Thread(new Runnable() {
			public void run() {
				try {
					listen();
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		}, "standin-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (failure[0] instanceof BindException)
			System.err.println("standin: ports 443/80 already bound, assuming a stand-in is running: " + failure[0]);
		else if (failure[0] != null)
			throw new RuntimeException("stand-in server did not start", failure[0]);
		started = true;
	}

	/**
	 * Robolectric puts Conscrypt first among the security providers, and the JDK's own TLS classes,
	 * which this server and the app's HttpURLConnection use, then fail to initialise (Conscrypt has no
	 * binary-field curves). They are initialised once here with Conscrypt set aside.
	 */
	static void initJdkTls() {
		java.security.Provider[] providers = java.security.Security.getProviders();
		for (int i = 0; i < providers.length; i++)
			if (providers[i].getName().startsWith("Conscrypt"))
				java.security.Security.removeProvider(providers[i].getName());
		try {
			SSLContext.getInstance("TLS", "SunJSSE").init(null, null, null);
			SSLContext.getDefault().createSSLEngine();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			for (int i = 0; i < providers.length; i++)
				if (providers[i].getName().startsWith("Conscrypt"))
					java.security.Security.insertProviderAt(providers[i], i + 1);
		}
	}

	/** Runs the stand-in on its own until the process is killed. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in listening on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
		Thread.sleep(Long.MAX_VALUE);
	}

	/** The body of the last POST to +Content.main.wgx. */
	public static String getLastContentBody() {
		return lastContentBody;
	}

	/** Everything posted to the log service, oldest first. */
	public static List<String> getLogPosts() {
		return new ArrayList<String>(logPosts);
	}

	/** "METHOD path?query" of every request, oldest first. */
	public static List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	/** The value the portal keeps for a control (e.g. "302","VLB"), or a schedule entry ("schedule", index). */
	public static String getValue(String id, String attribute) {
		return screens == null ? null : screens.getValue(id, attribute);
	}

	/** Forgets the sign-in, the portal session (later events are answered with Er) and everything recorded. */
	public static synchronized void reset() {
		dsid = null;
		dsidUser = null;
		lastContentBody = null;
		logPosts.clear();
		requests.clear();
		if (screens != null)
			screens.end();
	}

	private static void listen() throws Exception {
		screens = new Screens(DATA + "screens/");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream("stubs/server.p12");
		try {
			keys.load(in, "changeit".toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(kmf.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		for (HttpServer server : new HttpServer[] { https, http }) {
			server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
				public void handle(HttpExchange ex) {
					serve(ex);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "standin");
					t.setDaemon(true);
					return t;
				}
			}));
		}
		https.start();
		http.start();
	}

	private static void serve(HttpExchange ex) {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			requests.add(method + " " + path + (query == null ? "" : "?" + query));
			Map<String, String> params = form(query);
			if (!body.startsWith("<"))
				params.putAll(form(body));
			route(ex, method, path, params, body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", e.toString());
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void route(HttpExchange ex, String method, String path, Map<String, String> params, String body) throws Exception {
		String last = path.substring(path.lastIndexOf('/') + 1);
		if (path.endsWith("/login.cgi") && "POST".equals(method)) {
			login(ex, path, params);
		} else if (path.endsWith("/logout.cgi")) {
			dsid = null;
			dsidUser = null;
			send(ex, 200, "text/html", "<html><body>Signed out.</body></html>");
		} else if (path.equals("/dana/home/index.cgi")) {
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (dsid != null && cookie != null && cookie.contains("DSID=" + dsid)) {
				ex.getResponseHeaders().add("Set-Cookie", "DSLastAccess=" + (System.currentTimeMillis() / 1000) + "; path=/; secure");
				redirect(ex, GATEWAY + "/dana/home/starter0.cgi");
			} else
				send(ex, 200, "text/html", "<html><body>Please sign in.</body></html>");
		} else if (path.equals("/dana/home/starter0.cgi") || path.endsWith("/welcome.cgi")) {
			send(ex, 200, "text/html", "<html><body>DoctorPortal gateway" + (dsidUser == null ? "" : ": " + dsidUser) + "</body></html>");
		} else if (path.endsWith("main.wgx") && !path.endsWith(".main.wgx")) {
			String app = path.substring(0, path.indexOf('/', 1) + 1);
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
					+ (host == null ? "gateway.docportal.example" : host) + app + "Route/2.78.3/moz/en-US/Default/1/";
			send(ex, 200, "text/html", "<html><head><base href=\"" + base + "\"/><title>DoctorPortal</title></head><body></body></html>");
		} else if (path.endsWith("Init.main.wgx") && "POST".equals(method)) {
			send(ex, 200, "text/xml; charset=utf-8", screens.init(params));
		} else if (path.endsWith("Content.main.wgx") && "POST".equals(method)) {
			lastContentBody = body;
			send(ex, 200, "text/xml; charset=utf-8", screens.content(body));
		} else if (path.endsWith("/VersionService/CheckVersion.ashx")) {
			send(ex, 200, "text/xml; charset=utf-8", checkVersion(params.get("Version")));
		} else if (path.endsWith("GetInitObject.ashx")) {
			send(ex, 200, "text/xml; charset=utf-8", initObject(params.get("userName")));
		} else if (path.endsWith("WSLog/WSLog.asmx/SetLog")) {
			logPosts.add(body);
			send(ex, 200, "text/plain", "true");
		} else if (path.contains("/Service/")) {
			service(ex, last, params);
		} else if (last.endsWith(".wgx") || last.endsWith(".png") || last.endsWith(".jpg") || last.endsWith(".gif")) {
			// Any name ending in .wgx, .png, .jpg or .gif gets a generated 24x24 one-colour PNG
			// sent as image/png, not a stored image. Its colour is the low 24 bits of the name's
			// hashCode, so the same name always gives the same colour.
			ex.getResponseHeaders().add("Content-Type", "image/png");
			byte[] png = png(24, 24, last.hashCode() & 0xffffff);
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
		} else if (data("services").getProperty("html." + last) != null) {
			send(ex, 200, "text/html; charset=utf-8", data("services").getProperty("html." + last));
		} else if (data("services").getProperty("rows." + last.substring(last.lastIndexOf(',') + 1)) != null) {
			send(ex, 200, "text/plain; charset=utf-8", rows(last.substring(last.lastIndexOf(',') + 1)));
		} else if (path.endsWith("/VersionService/Download.ashx")) {
			send(ex, 200, "text/html", "<html><body>DoctorPortal download page.</body></html>");
		} else
			send(ex, 404, "text/plain", "not found: " + path);
	}

	private static void login(HttpExchange ex, String path, Map<String, String> params) throws Exception {
		String welcome = path.substring(0, path.lastIndexOf('/') + 1) + "welcome.cgi?p=";
		String user = params.get("username");
		String entry = user == null ? null : data("users").getProperty(user);
		String[] account = entry == null ? new String[] { "", "" } : entry.split(",", 2);
		if (!account[0].equals(params.get("password"))) {
			redirect(ex, GATEWAY + welcome + "failed");
			return;
		}
		String[][] markers = { { "disabled", "account-disabled" }, { "locked", "account-locked-out" },
				{ "password-change", "passwordChange" }, { "forced-off", "forced-off" },
				{ "timed-out", "timed-out" }, { "no-roles", "no-roles" } };
		for (String[] marker : markers) {
			if (marker[0].equals(account[1].trim())) {
				redirect(ex, GATEWAY + welcome + marker[1]);
				return;
			}
		}
		byte[] id = new byte[16];
		new SecureRandom().nextBytes(id);
		StringBuilder hex = new StringBuilder();
		for (byte b : id)
			hex.append(String.format("%02x", b & 0xff));
		dsid = hex.toString();
		dsidUser = user;
		ex.getResponseHeaders().add("Set-Cookie", "DSID=" + dsid + "; path=/; secure");
		ex.getResponseHeaders().add("Set-Cookie", "DSFirstAccess=" + (System.currentTimeMillis() / 1000) + "; path=/; secure");
		redirect(ex, "/dana/home/index.cgi");
	}

	private static String checkVersion(String version) throws Exception {
		Properties v = data("version");
		if (version == null || !version.matches("\\d+(\\.\\d+)*"))
			return "<xmlResponse><error_code>1</error_code><status>FAIL</status><error_message>"
					+ xml("Missing or unreadable Version parameter") + "</error_message></xmlResponse>";
		String status = compare(version, v.getProperty("minimum")) < 0 ? "INVALID"
				: compare(version, v.getProperty("current")) < 0 ? "UPDATE" : "VALID";
		return "<xmlResponse><error_code>0</error_code><status>" + status + "</status>"
				+ "<message>" + xml(v.getProperty("message." + status, "")) + "</message>"
				+ "<updateUrl>" + xml(v.getProperty("updateUrl", "")) + "</updateUrl>"
				+ "<InstallationInstructions>" + xml(v.getProperty("installationInstructions", "")) + "</InstallationInstructions>"
				+ "<WhatsNew>" + xml(v.getProperty("whatsNew", "")) + "</WhatsNew></xmlResponse>";
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static String initObject(String user) throws Exception {
		Properties p = data("init");
		if (user == null || p.getProperty(user + ".UserID") == null)
			return "<xmlResponse><Error_Header>" + xml(p.getProperty("error.header")) + "</Error_Header><Error_Message>"
					+ xml(p.getProperty("error.message")) + "</Error_Message></xmlResponse>";
		StringBuilder sb = new StringBuilder("<xmlResponse>");
		for (String field : new String[] { "UserID", "FullName", "Email", "LastLogin", "IsManager" })
			sb.append('<').append(field).append('>').append(xml(p.getProperty(user + "." + field, ""))).append("</").append(field).append('>');
		String objects = p.getProperty(user + ".objects", "").trim();
		if (objects.length() > 0) {
			sb.append("<ObjectsToDisplay>");
			for (String object : objects.split("\\|")) {
				String[] o = object.split(":", 2);
				sb.append("<DisplayObject><Id>").append(xml(o[0])).append("</Id><Name>").append(xml(o.length > 1 ? o[1] : ""))
						.append("</Name></DisplayObject>");
			}
			sb.append("</ObjectsToDisplay>");
		}
		return sb.append("</xmlResponse>").toString();
	}

	private static void service(HttpExchange ex, String method, Map<String, String> params) throws Exception {
		Properties s = data("services");
		String answer;
		if (method.equals("AutoComplete.ashx")) {
			String key = params.containsKey("key") ? params.get("key") : "";
			String list = s.getProperty("autocomplete." + key);
			String typed = list == null ? key : params.get("text");
			StringBuilder matches = new StringBuilder();
			for (String name : s.stringPropertyNames()) {
				if (!name.startsWith("autocomplete.") || (list != null && !name.equals("autocomplete." + key)))
					continue;
				for (String item : s.getProperty(name).split("#")) {
					if (typed == null || item.toLowerCase().contains(typed.toLowerCase()))
						matches.append(matches.length() == 0 ? "" : "#").append(item);
				}
			}
			answer = matches.length() == 0 ? "NAN" : matches.toString();
		} else if (method.equals("GetPdf.ashx")) {
			String key = params.containsKey("key") ? params.get("key") : "";
			// Documents are not fetched but made from the text in services.properties as a
			// one-page PDF. An html. entry with the same key is chosen over a pdf. entry. An
			// unknown key answers with an Error: text, still at status 200.
			String text = s.getProperty("pdf." + key);
			if (s.getProperty("html." + key) != null)
				answer = Base64.getEncoder().encodeToString(s.getProperty("html." + key).getBytes(StandardCharsets.UTF_8));
			else if (text == null)
				answer = "Error: no document for key " + key;
			else
				answer = Base64.getEncoder().encodeToString(pdf(text));
		} else if (method.equals("GetImage.ashx")) {
			String index = params.containsKey("index") ? params.get("index") : "0";
			int[] colours = { 0x2e7d32, 0x1565c0, 0xc62828, 0xf9a825 };
			// Slider images are plain 64x48 one-colour PNGs. The index picks one of four colours
			// by its absolute value modulo 4, so index 5 gives the second colour, 0x1565c0. An
			// index that is not a number makes parseInt throw, which serve turns into a 500.
			answer = Base64.getEncoder().encodeToString(png(64, 48, colours[Math.abs(Integer.parseInt(index.trim())) % colours.length]));
		} else if (method.equals("InitializeWebGui.ashx")) {
			screens.reset();
			answer = "OK";
		} else if (method.equals("UpdateSchedule.ashx")) {
			screens.schedule(params.get("index"), params.get("timeFrom"), params.get("timeTo"));
			answer = "OK";
		} else {
			send(ex, 404, "text/plain", "no such service: " + method);
			return;
		}
		send(ex, 200, "text/plain; charset=utf-8", answer);
	}

	/** Repeater rows: data "eventId|column|column#..." becomes "text/column,...,extension/eventId=id#..." (a column NAN stays NAN). */
	private static String rows(String function) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String row : data("services").getProperty("rows." + function).split("#")) {
			if (row.trim().length() == 0)
				continue;
			String[] fields = row.split("\\|");
			if (sb.length() > 0)
				sb.append('#');
			for (int i = 1; i < fields.length; i++) {
				String text = fields[i];
				if (text.equals("NAN"))
					sb.append(text);
				else
					sb.append(text.matches(".*[,;#/].*") ? "text/Base64=" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) : "text/" + text);
				sb.append(',');
			}
			sb.append("extension/eventId=").append(fields[0]);
		}
		return sb.toString();
	}

	/** A one-page PDF showing the text in Helvetica, with a correct cross-reference table. */
	static byte[] pdf(String text) {
		String escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String stream = "BT /F1 14 Tf 24 100 Td (" + escaped + ") Tj ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset));
		sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A plain one-colour RGB PNG. */
	static byte[] png(int width, int height, int rgb) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished())
			packed.write(buffer, 0, deflater.deflate(buffer));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		int n = data.length;
		long c = crc.getValue();
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		out.write(name);
		out.write(data);
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	/** Values a test gives in place of a data file's own (file name -> its keys). */
	public static final Map<String, Properties> settings = new java.util.concurrent.ConcurrentHashMap<String, Properties>();

	static Properties data(String name) throws Exception {
		Properties p = new Properties();
		Reader r = new InputStreamReader(new FileInputStream(DATA + name + ".properties"), StandardCharsets.UTF_8);
		try {
			p.load(r);
		} finally {
			r.close();
		}
		if (settings.containsKey(name))
			p.putAll(settings.get(name));
		return p;
	}

	static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	static Map<String, String> form(String s) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (s == null || s.length() == 0)
			return map;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			try {
				if (eq > 0)
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (IllegalArgumentException unreadable) {
				// a malformed %-escape: the pair is skipped
			}
		}
		return map;
	}

	private static void redirect(HttpExchange ex, String location) throws Exception {
		ex.getResponseHeaders().add("Location", location);
		ex.sendResponseHeaders(302, -1);
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
