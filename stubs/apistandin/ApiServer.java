/*
 * Stand-in for the app's backend API (the server behind com.ralralio.client.EvraTraClient): a
 * plain HTTPS server on this machine, JDK HttpsServer and Gson only. It keeps everything in
 * memory and computes each answer from the requests it gets, with the routes, parameters and
 * JSON shapes the request classes of com.ralralio.requests send and parse.
 */
package apistandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The API stand-in. start() runs one per JVM (per class loader); each route is one line of
 * routes(). Errors answer {"message", "type"} (ErrorMessage) with the status an API gives.
 */
public class ApiServer {

	/** Lifetime of every access token, in seconds (the expires_in of the token reply). */
	private static final long EXPIRES_IN = 3600;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	private static final Pattern PAYLOAD = Pattern.compile("payload\\[(.*)\\]");
	private static final Pattern TAG = Pattern.compile("#(\\w+)");
	private static ApiServer running;

	// What a route needs: nothing, the client key pair (Basic), any token, a user's token, or a
	// token only when one is sent.
	private static final int NONE = 0, KEY = 1, TOKEN = 2, USER = 3, OPTIONAL = 4;

	private final HttpsServer server;
	private final ExecutorService pool;
	private final String base, clientKey, clientSecret;
	private final List<Route> routes = new ArrayList<>();
	private long lastId = 1000;

	// State, guarded by this.
	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, String> refreshTokens = new HashMap<>();
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Set<String>> follows = new HashMap<>();
	private final Map<String, String> uploads = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, JsonObject> media = new LinkedHashMap<>();
	private final Map<String, List<JsonObject>> comments = new HashMap<>();
	private final Map<String, Map<String, JsonObject>> votes = new HashMap<>();
	private final List<JsonObject> reports = new ArrayList<>();
	private final Map<String, JsonObject> snaps = new HashMap<>();
	private final Map<String, JsonObject> animations = new LinkedHashMap<>();

	/** Thrown by a route to answer with an error status. */
	static class ApiException extends RuntimeException {
		final int status;
		final String type;

		ApiException(int status, String type, String message) {
			super(message);
			this.status = status;
			this.type = type;
		}
	}

	interface Handler {
		Object handle(Call c) throws Exception;
	}

	static class Route {
		String method;
		String[] pattern;
		int auth;
		Handler handler;
	}

	static class Token {
		String user;
		long expires;
	}

	/** One request: its path segments, the values of its * segments, and its parameters. */
	static class Call {
		String method, contentType, user, fileName;
		String[] path;
		List<String> args = new ArrayList<>();
		JsonObject in = new JsonObject();
		byte[] file;
		HttpExchange ex;

		String str(String name) {
			JsonElement e = in.get(name);
			return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		String need(String name) {
			String s = str(name);
			if (s == null || s.trim().isEmpty()) throw new ApiException(400, "missing_parameter", name + " is missing");
			return s;
		}

		double num(String name, double otherwise) {
			String s = str(name);
			try {
				return s == null ? otherwise : Double.parseDouble(s);
			} catch (NumberFormatException e) {
				throw new ApiException(400, "invalid_parameter", name + " is not a number");
			}
		}
	}

	/** Starts the stand-in on endpoint ("host:port"), or returns the one already running. */
	public static synchronized ApiServer start(String endpoint, String clientKey, String clientSecret) throws Exception {
		if (running == null) running = new ApiServer(endpoint, clientKey, clientSecret);
		return running;
	}

	public synchronized void stop() {
		server.stop(0);
		pool.shutdownNow();
		synchronized (ApiServer.class) {
			if (running == this) running = null;
		}
	}

	/** Reads client_endpoint, client_key and client_secret from strings.xml (args[0] or the app's) and starts. */
	public static void main(String[] args) throws Exception {
		File xml = new File(args.length > 0 ? args[0] : "src/main/res/values/strings.xml");
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("string");
		Map<String, String> strings = new HashMap<>();
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			strings.put(e.getAttribute("name"), e.getTextContent().trim());
		}
		ApiServer server = start(strings.get("client_endpoint"), strings.get("client_key"), strings.get("client_secret"));
		System.out.println("API stand-in listening on " + server.base);
	}

	/** The server side of TLS, with the build's key store. */
	public static SSLContext tls() throws Exception {
		char[] password = System.getProperty("apistandin.password", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("apistandin.keystore", "target/apistandin.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		// The JDK's own TLS, whichever provider the app's side (e.g. Conscrypt) installed first.
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(kmf.getKeyManagers(), null, null);
		// Sets up the JDK's TLS tables now, before Robolectric installs Conscrypt, whose EC
		// parameters they cannot be built from.
		tls.createSSLEngine();
		return tls;
	}

	private ApiServer(String endpoint, String clientKey, String clientSecret) throws Exception {
		this.base = "https://" + endpoint;
		this.clientKey = clientKey;
		this.clientSecret = clientSecret;
		loadAnimations();
		routes();
		int colon = endpoint.lastIndexOf(':');
		server = HttpsServer.create(new InetSocketAddress(endpoint.substring(0, colon), Integer.parseInt(endpoint.substring(colon + 1))), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", this::handle);
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "apistandin");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
	}

	private void route(String method, String pattern, int auth, Handler handler) {
		Route r = new Route();
		r.method = method;
		r.pattern = pattern.split("/");
		r.auth = auth;
		r.handler = handler;
		routes.add(r);
	}

	/** The route table: literal paths come before the * paths they would also match. */
	private void routes() {
		route("POST", "auth/oauth/token", KEY, this::token);
		route("GET", "auth/userinfo", USER, c -> obj("user", users.get(c.user)));
		route("POST", "users", TOKEN, this::register);
		route("GET", "users/search", TOKEN, c -> {
			String q = c.str("q") == null ? "" : c.str("q").toLowerCase();
			return obj("users", page(c, filter(users.values(), u -> (str(u, "username") + " " + str(u, "firstName") + " " + str(u, "lastName")).toLowerCase().contains(q)), "max_id", "min_id"));
		});
		route("GET", "users/self/feed", USER, c -> {
			Set<String> whose = new HashSet<>(following(c.user));
			whose.add(c.user);
			return obj("media", views(c, page(c, filter(media.values(), m -> whose.contains(str(m.getAsJsonObject("user"), "id"))), "max_id", "min_id")));
		});
		route("GET", "users/self/media/voted", USER, this::voted);
		route("GET", "users/*", TOKEN, c -> obj("users", List.of(users.get(userId(c, 0)))));
		route("GET", "users/*/follows", TOKEN, c -> {
			Set<String> whom = following(userId(c, 0));
			return obj("users", page(c, filter(users.values(), u -> whom.contains(str(u, "id"))), "max_id", "min_id"));
		});
		route("GET", "users/*/followed-by", TOKEN, c -> {
			String id = userId(c, 0);
			return obj("users", page(c, filter(users.values(), u -> following(str(u, "id")).contains(id)), "max_id", "min_id"));
		});
		route("GET", "users/*/relationship", USER, c -> obj("relationship", relationship(c.user, userId(c, 0))));
		route("POST", "users/*/relationship", USER, this::relate);
		route("GET", "users/*/media/recent", TOKEN, c -> {
			String id = userId(c, 0);
			return obj("media", views(c, page(c, filter(media.values(), m -> id.equals(str(m.getAsJsonObject("user"), "id"))), "max_id", "min_id")));
		});
		route("POST", "media", USER, this::saveMedia);
		route("POST", "media/upload", TOKEN, this::upload);
		route("GET", "media/recent", TOKEN, c -> obj("media", views(c, page(c, media.values(), "max_id", "min_id"))));
		route("GET", "media/search", TOKEN, this::searchMedia);
		route("GET", "media/*", TOKEN, c -> obj("media", views(c, List.of(media(c)))));
		route("GET", "media/*/comments", TOKEN, c -> obj("comments", comments.getOrDefault(str(media(c), "id"), List.of())));
		route("POST", "media/*/comments", USER, this::comment);
		route("GET", "media/*/votes", TOKEN, c -> obj("votes", page(c, votes.getOrDefault(str(media(c), "id"), Map.of()).values(), "max_id", "min_id")));
		route("POST", "media/*/votes", USER, this::vote);
		route("DELETE", "media/*/votes", USER, c -> {
			JsonObject removed = votes.getOrDefault(str(media(c), "id"), new HashMap<>()).remove(c.user);
			return obj("votes", removed == null ? List.of() : List.of(removed));
		});
		route("POST", "media/*/report", TOKEN, c -> {
			JsonObject report = obj("id", next(), "mediaId", str(media(c), "id"), "reason", c.need("reason"), "user", users.get(c.user), "createdAt", now());
			reports.add(report);
			return obj("reports", List.of(report));
		});
		route("GET", "tags/search", TOKEN, c -> {
			String q = c.need("q").toLowerCase();
			List<JsonObject> found = new ArrayList<>();
			for (String tag : allTags()) if (tag.contains(q)) found.add(tag(tag));
			return obj("tags", found);
		});
		route("GET", "tags/*", TOKEN, c -> obj("tags", allTags().contains(c.args.get(0).toLowerCase()) ? List.of(tag(c.args.get(0).toLowerCase())) : List.of()));
		route("GET", "tags/*/media/recent", TOKEN, c -> obj("media", views(c, page(c, filter(media.values(), m -> tags(m).contains(c.args.get(0).toLowerCase())), "max_tag_id", "min_tag_id"))));
		route("GET", "animations", TOKEN, c -> obj("animations", page(c, filter(animations.values(), a -> c.str("keywords[]") == null || keywords(a).contains(c.str("keywords[]"))), "max_id", "min_id")));
		route("GET", "animations/keywords", TOKEN, c -> {
			List<JsonObject> all = new ArrayList<>();
			for (String k : allKeywords()) all.add(obj("name", k, "animations", filter(animations.values(), a -> keywords(a).contains(k))));
			return obj("keywords", all);
		});
		route("GET", "animations/*", TOKEN, c -> {
			JsonObject a = animations.get(c.args.get(0));
			if (a == null) throw new ApiException(404, "not_found", "No such animation");
			return obj("animations", List.of(a));
		});
		route("GET", "animations/keywords/*", TOKEN, this::keyword);
		route("POST", "snaps/upload", TOKEN, this::upload);
		route("POST", "snaps", TOKEN, this::saveSnap);
		route("PUT", "snaps/*", TOKEN, this::shareSnap);
		route("GET", "ping", OPTIONAL, this::ping);
		route("GET", "files/*", NONE, c -> {
			byte[] bytes = files.get(c.args.get(0));
			if (bytes == null) throw new ApiException(404, "not_found", "No such file");
			String type = URLConnection.guessContentTypeFromName(c.args.get(0));
			c.contentType = type != null ? type : c.args.get(0).endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
			return bytes;
		});
	}

	// ---- Dispatch ----

	private void handle(HttpExchange ex) {
		Call c = new Call();
		c.ex = ex;
		c.method = ex.getRequestMethod();
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			read(c);
			Object reply;
			synchronized (this) {
				Route r = find(c);
				authorize(c, r.auth);
				reply = r.handler.handle(c);
			}
			if (reply instanceof byte[]) {
				out = (byte[]) reply;
				type = c.contentType;
			} else {
				out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (ApiException e) {
			status = e.status;
			out = error(e.type, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = error("server_error", e.toString());
		}
		System.out.println("[apistandin] " + c.method + " " + ex.getRequestURI().getRawPath() + " " + c.in
				+ (c.fileName != null ? " uploads=" + c.fileName + " (" + c.file.length + " bytes)" : "") + " -> " + status);
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.getResponseHeaders().set("X-PT-REQUEST-ID", UUID.randomUUID().toString());
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			try (OutputStream body = ex.getResponseBody()) {
				body.write(out);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static byte[] error(String type, String message) {
		return GSON.toJson(obj("message", message, "type", type)).getBytes(StandardCharsets.UTF_8);
	}

	/** Fills the call's path and parameters: query, then the form, JSON or multipart body. */
	private void read(Call c) throws IOException {
		String path = c.ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
		c.path = path.isEmpty() ? new String[0] : path.split("/");
		for (int i = 0; i < c.path.length; i++) c.path[i] = URLDecoder.decode(c.path[i], "UTF-8");
		form(c, c.ex.getRequestURI().getRawQuery());
		byte[] body = c.ex.getRequestBody().readAllBytes();
		String type = String.valueOf(c.ex.getRequestHeaders().getFirst("Content-Type"));
		if (body.length == 0) return;
		if (type.startsWith("multipart/form-data")) {
			multipart(c, new String(body, StandardCharsets.ISO_8859_1), type.replaceAll(".*boundary=", ""));
		} else if (type.startsWith("application/json")) {
			JsonElement json;
			try {
				json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				throw new ApiException(400, "invalid_json", "The body is not JSON");
			}
			if (!json.isJsonObject()) throw new ApiException(400, "invalid_json", "The body is not a JSON object");
			for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) c.in.add(e.getKey(), e.getValue());
		} else {
			form(c, new String(body, StandardCharsets.UTF_8));
		}
	}

	private static void form(Call c, String encoded) throws IOException {
		if (encoded == null || encoded.isEmpty()) return;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			c.in.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Parts with a file name, under "uploads", become the call's file; the others parameters. */
	private static void multipart(Call c, String body, String boundary) {
		String delimiter = "--" + boundary;
		int i = body.indexOf(delimiter);
		while (i >= 0 && !body.startsWith("--", i + delimiter.length())) {
			int head = body.indexOf("\r\n\r\n", i);
			int next = head < 0 ? -1 : body.indexOf("\r\n" + delimiter, head + 4);
			if (next < 0) throw new ApiException(400, "invalid_multipart", "The multipart body is cut short");
			String headers = body.substring(i, head), content = body.substring(head + 4, next);
			String name = group("[; ]name=\"([^\"]*)\"", headers), fileName = group("filename=\"([^\"]*)\"", headers);
			if (fileName != null && "uploads".equals(name)) {
				c.fileName = fileName;
				c.file = content.getBytes(StandardCharsets.ISO_8859_1);
			} else if (name != null) {
				c.in.addProperty(name, content);
			}
			i = next + 2;
		}
	}

	private static String group(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : null;
	}

	private Route find(Call c) {
		boolean pathFound = false;
		for (Route r : routes) {
			if (r.pattern.length != c.path.length) continue;
			List<String> args = new ArrayList<>();
			boolean match = true;
			for (int i = 0; i < r.pattern.length && match; i++) {
				if (r.pattern[i].equals("*")) args.add(c.path[i]);
				else match = r.pattern[i].equals(c.path[i]);
			}
			if (!match) continue;
			pathFound = true;
			if (r.method.equals(c.method)) {
				c.args = args;
				return r;
			}
		}
		throw pathFound ? new ApiException(405, "method_not_allowed", "Method not allowed here") : new ApiException(404, "not_found", "No such route");
	}

	private void authorize(Call c, int auth) {
		String header = c.ex.getRequestHeaders().getFirst("Authorization");
		if (auth == KEY) {
			String basic = "Basic " + Base64.getEncoder().encodeToString((clientKey + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
			if (!basic.equals(header)) throw new ApiException(401, "invalid_client", "Wrong client key pair");
			return;
		}
		if (auth == NONE || auth == OPTIONAL && header == null) return;
		Token t = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
		if (t != null && t.expires < System.currentTimeMillis()) {
			tokens.remove(header.substring(7));
			t = null;
		}
		if (t == null) throw new ApiException(401, "invalid_token", "Missing, unknown or expired access token");
		c.user = t.user;
		if (auth == USER && c.user == null) throw new ApiException(403, "no_user", "This needs a user's access token");
	}

	// ---- Routes ----

	private Object token(Call c) {
		String user = null, refresh = null, scope = c.str("scope");
		switch (c.need("grant_type")) {
			case "client_credentials":
				break;
			case "password":
				String name = c.need("username"), password = c.need("password");
				for (JsonObject u : users.values())
					if ((name.equalsIgnoreCase(str(u, "username")) || name.equalsIgnoreCase(str(u, "email"))) && password.equals(passwords.get(str(u, "id"))))
						user = str(u, "id");
				if (user == null) throw new ApiException(400, "invalid_grant", "Wrong user name or password");
				if (scope != null && scope.contains("offline_access")) {
					refresh = UUID.randomUUID().toString().replace("-", "");
					refreshTokens.put(refresh, user);
				}
				break;
			case "refresh_token":
				refresh = c.need("refresh_token");
				user = refreshTokens.get(refresh);
				if (user == null) throw new ApiException(400, "invalid_grant", "Unknown refresh token");
				break;
			default:
				throw new ApiException(400, "unsupported_grant_type", "Unknown grant type");
		}
		Token t = new Token();
		t.user = user;
		t.expires = System.currentTimeMillis() + EXPIRES_IN * 1000;
		String access = UUID.randomUUID().toString().replace("-", "");
		tokens.put(access, t);
		return obj("access_token", access, "token_type", "bearer", "expires_in", EXPIRES_IN, "scope", scope, "refresh_token", refresh);
	}

	private Object register(Call c) {
		String username = c.need("username"), email = c.need("email"), password = c.need("password");
		for (JsonObject u : users.values())
			if (username.equalsIgnoreCase(str(u, "username")) || email.equalsIgnoreCase(str(u, "email")))
				throw new ApiException(409, "taken", "That user name or email is taken");
		JsonObject user = obj("id", next(), "username", username, "email", email, "firstName", c.str("firstName"), "lastName", c.str("lastName"));
		users.put(str(user, "id"), user);
		passwords.put(str(user, "id"), password);
		return obj("users", List.of(user));
	}

	private Object relate(Call c) {
		String other = userId(c, 0), action = c.need("action");
		if (other.equals(c.user)) throw new ApiException(400, "invalid_parameter", "A user cannot relate to itself");
		switch (action) {
			case "follow":
				following(c.user).add(other);
				break;
			case "unfollow":
				following(c.user).remove(other);
				break;
			case "ignore":
				following(other).remove(c.user);
				break;
			case "unblock":
			case "approve":
				break; // nobody is blocked or waiting for approval here
			default:
				throw new ApiException(400, "invalid_parameter", "Unknown action");
		}
		return obj("relationship", relationship(c.user, other));
	}

	private Object voted(Call c) {
		String type = c.str("type");
		if (type != null && !type.equals("ping") && !type.equals("tank")) throw new ApiException(400, "invalid_parameter", "type is neither ping nor tank");
		List<JsonObject> mine = new ArrayList<>();
		for (Map<String, JsonObject> byUser : votes.values()) {
			JsonObject v = byUser.get(c.user);
			if (v != null && (type == null || type.equals(str(v, "type")))) mine.add(v);
		}
		List<JsonObject> voted = new ArrayList<>();
		for (JsonObject v : page(c, mine, "max_vote_id", "min_vote_id")) voted.add(media.get(str(v, "mediaId")));
		return obj("media", views(c, page(c, voted, "max_media_id", "min_media_id")));
	}

	private Object upload(Call c) {
		if (c.file == null) throw new ApiException(400, "missing_file", "No file under uploads");
		if (c.file.length == 0) throw new ApiException(400, "empty_file", "The file is empty");
		String id = next(), ext = c.fileName.contains(".") ? c.fileName.substring(c.fileName.lastIndexOf('.')) : "";
		uploads.put(id, "upload-" + id + ext);
		files.put("upload-" + id + ext, c.file);
		return obj("uploads", List.of(obj("id", id)));
	}

	private Object saveMedia(Call c) {
		String upload = uploadFile(c.need("uploadId")), url = base + "/files/" + upload;
		String animation = c.str("animationId");
		if (animation != null && !animations.containsKey(animation)) throw new ApiException(400, "invalid_parameter", "Unknown animationId");
		boolean video = isVideo(upload);
		JsonObject image = obj("url", url);
		JsonObject m = obj("id", next(), "shortcode", shortcode(), "description", c.str("description"), "sourceType", video ? "video" : "image",
				"location", location(c.in.get("location")), "uploadId", c.str("uploadId"), "animationId", animation, "createdAt", now(),
				"status", "ready", "isReady", true, "user", users.get(c.user),
				"images", obj("low_resolution", image, "standard_resolution", image, "thumbnail", image),
				"videos", video ? obj("url", url, "low_resolution", image, "standard_resolution", image) : null);
		media.put(str(m, "id"), m);
		return obj("media", views(c, List.of(m)));
	}

	private Object searchMedia(Call c) {
		double lat = c.num("lat", Double.NaN), lng = c.num("lng", Double.NaN), distance = c.num("distance", 1000);
		if (!(Math.abs(lat) <= 90) || !(Math.abs(lng) <= 180)) throw new ApiException(400, "invalid_parameter", "lat and lng must be a valid position");
		return obj("media", views(c, page(c, filter(media.values(), m -> {
			JsonObject l = m.getAsJsonObject("location");
			if (l == null) return false;
			JsonArray at = l.getAsJsonArray("coordinates");
			double p1 = Math.toRadians(lat), p2 = Math.toRadians(at.get(1).getAsDouble());
			double dp = p2 - p1, dl = Math.toRadians(at.get(0).getAsDouble() - lng);
			double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
			return 2 * 6371000 * Math.asin(Math.sqrt(h)) <= distance;
		}), "max_id", "min_id")));
	}

	private Object comment(Call c) {
		String text = c.need("text");
		if (text.length() > 300) throw new ApiException(400, "invalid_parameter", "A comment holds at most three hundred characters");
		JsonObject comment = obj("id", next(), "text", text, "user", users.get(c.user), "createdAt", now());
		comments.computeIfAbsent(str(media(c), "id"), k -> new ArrayList<>()).add(comment);
		return obj("comments", List.of(comment));
	}

	private Object vote(Call c) {
		String type = c.need("type"), id = str(media(c), "id");
		if (!type.equals("ping") && !type.equals("tank")) throw new ApiException(400, "invalid_parameter", "type is neither ping nor tank");
		JsonObject vote = obj("id", next(), "type", type, "user", users.get(c.user), "createdAt", now(), "mediaId", id);
		votes.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(c.user, vote);
		return obj("votes", List.of(vote));
	}

	private Object keyword(Call c) {
		String name = c.args.get(0);
		if (!allKeywords().contains(name)) throw new ApiException(404, "not_found", "No such keyword");
		boolean scalable = "true".equals(c.str("scalable")), positionable = "true".equals(c.str("positionable"));
		List<JsonObject> found = filter(animations.values(), a -> keywords(a).contains(name)
				&& (!scalable || a.get("scalable").getAsBoolean()) && (!positionable || a.get("positionable").getAsBoolean()));
		int limit = (int) c.num("limit", 0);
		if (limit > 0 && found.size() > limit) found = found.subList(0, limit);
		return obj("keywords", List.of(obj("name", name, "animations", found)));
	}

	private Object saveSnap(Call c) {
		String upload = uploadFile(c.need("uploadId")), animation = c.str("animationId");
		if (animation != null && !animations.containsKey(animation)) throw new ApiException(400, "invalid_parameter", "Unknown animationId");
		JsonElement config = c.in.get("animationConfig");
		if (config != null && !config.isJsonObject() && !config.isJsonNull()) throw new ApiException(400, "invalid_parameter", "animationConfig is not an object");
		String device = c.str("deviceId") != null ? c.str("deviceId") : c.ex.getRequestHeaders().getFirst("PT-DEVICE-ID");
		JsonObject snap = obj("id", next(), "shortcode", shortcode(), "deleteToken", UUID.randomUUID().toString().replace("-", ""),
				"deviceId", device, "uploadId", c.str("uploadId"), "animationId", animation, "animationConfig", config,
				"location", location(c.in.get("location")), "description", c.str("description"), "createdAt", now(),
				"status", "ready", "isReady", true, "sourceType", isVideo(upload) ? "video" : "image", "processingTimeMs", 0,
				"share_on_evratra", false, "videos", obj("url", base + "/files/" + upload, "standard_resolution", obj("url", base + "/files/" + upload)));
		snaps.put(str(snap, "id"), snap);
		return obj("snaps", List.of(snap));
	}

	private Object shareSnap(Call c) {
		JsonObject snap = snaps.get(c.args.get(0));
		if (snap == null) throw new ApiException(404, "not_found", "No such snap");
		if (!str(snap, "deleteToken").equals(c.str("delete_token"))) throw new ApiException(403, "invalid_delete_token", "Wrong delete token");
		snap.addProperty("share_on_evratra", Boolean.parseBoolean(c.need("share_on_evratra")));
		return obj("snaps", List.of(snap));
	}

	private Object ping(Call c) {
		if (c.str("responseTime") != null)
			return obj("message", "Response time " + (long) c.num("responseTime", 0) + " ms noted for request " + c.str("request_id"));
		List<String> payload = new ArrayList<>();
		for (String key : c.in.keySet()) {
			Matcher m = PAYLOAD.matcher(key);
			if (m.matches()) payload.add(m.group(1) + "=" + c.str(key));
		}
		return obj("message", c.str("event") == null && payload.isEmpty() ? "pong" : "Event " + c.str("event") + " noted with payload " + payload);
	}

	// ---- Helpers ----

	private synchronized String next() {
		return String.valueOf(++lastId);
	}

	private static String now() {
		return TIME.format(Instant.now());
	}

	private static String shortcode() {
		return Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE, 36).substring(0, 8);
	}

	/** Builds a JSON object from key, value pairs, leaving out null values. */
	static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) if (pairs[i + 1] != null) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
		return o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static List<JsonObject> filter(Collection<JsonObject> items, Predicate<JsonObject> keep) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : items) if (keep.test(o)) out.add(o);
		return out;
	}

	/**
	 * Newest (highest id) first, within the sent bounds: ids below max and above min, createdAt
	 * within MAX_/MIN_TIMESTAMP (or max_/min_timestamp, seconds), at most limit when positive.
	 */
	private List<JsonObject> page(Call c, Collection<JsonObject> items, String max, String min) {
		double hi = c.num(max, Double.MAX_VALUE), lo = c.num(min, -Double.MAX_VALUE);
		double newest = c.num("MAX_TIMESTAMP", c.num("max_timestamp", Double.MAX_VALUE)), oldest = c.num("MIN_TIMESTAMP", c.num("min_timestamp", -Double.MAX_VALUE));
		List<JsonObject> out = filter(items, o -> {
			double id = Double.parseDouble(str(o, "id"));
			long time = o.has("createdAt") ? Instant.parse(str(o, "createdAt")).getEpochSecond() : 0;
			return id < hi && id > lo && (!o.has("createdAt") || time <= newest && time >= oldest);
		});
		out.sort(Comparator.comparingDouble((JsonObject o) -> Double.parseDouble(str(o, "id"))).reversed());
		int limit = (int) c.num("limit", 0);
		return limit > 0 && out.size() > limit ? out.subList(0, limit) : out;
	}

	/** The user id a path segment names: "self" is the token's user. */
	private String userId(Call c, int arg) {
		String id = c.args.get(arg);
		if (id.equals("self")) {
			if (c.user == null) throw new ApiException(403, "no_user", "self needs a user's access token");
			return c.user;
		}
		if (!users.containsKey(id)) throw new ApiException(404, "not_found", "No such user");
		return id;
	}

	private JsonObject media(Call c) {
		JsonObject m = media.get(c.args.get(0));
		if (m == null) throw new ApiException(404, "not_found", "No such media");
		return m;
	}

	private String uploadFile(String id) {
		String file = uploads.get(id);
		if (file == null) throw new ApiException(400, "invalid_parameter", "Unknown uploadId");
		return file;
	}

	private static boolean isVideo(String file) {
		String type = URLConnection.guessContentTypeFromName(file);
		return file.endsWith(".mp4") || type != null && type.startsWith("video");
	}

	/** A GeoJSON point as Location sends it: [longitude, latitude]; absent gives null. */
	private static JsonObject location(JsonElement e) {
		if (e == null || e.isJsonNull()) return null;
		try {
			JsonArray at = e.getAsJsonObject().getAsJsonArray("coordinates");
			if (at.size() == 2 && Math.abs(at.get(0).getAsDouble()) <= 180 && Math.abs(at.get(1).getAsDouble()) <= 90) return e.getAsJsonObject();
		} catch (RuntimeException ignored) {
			// answered below
		}
		throw new ApiException(400, "invalid_parameter", "location is not a valid point");
	}

	private Set<String> following(String user) {
		return follows.computeIfAbsent(user, k -> new LinkedHashSet<>());
	}

	private JsonObject relationship(String me, String other) {
		return obj("outgoing_status", following(me).contains(other), "incoming_status", following(other).contains(me));
	}

	/** Media as the token's user sees it: with counts, last comments and its own vote. */
	private List<JsonObject> views(Call c, List<JsonObject> items) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : items) {
			JsonObject v = m.deepCopy();
			Map<String, JsonObject> mv = votes.getOrDefault(str(m, "id"), Map.of());
			List<JsonObject> mc = comments.getOrDefault(str(m, "id"), List.of());
			v.addProperty("pingCount", filter(mv.values(), o -> "ping".equals(str(o, "type"))).size());
			v.addProperty("tankCount", filter(mv.values(), o -> "tank".equals(str(o, "type"))).size());
			v.addProperty("commentCount", mc.size());
			v.add("lastComments", GSON.toJsonTree(mc.subList(Math.max(0, mc.size() - 3), mc.size())));
			v.addProperty("user_has_voted", c.user != null && mv.containsKey(c.user));
			v.add("user_voted", c.user == null ? null : mv.get(c.user));
			out.add(v);
		}
		return out;
	}

	private static Set<String> tags(JsonObject m) {
		Set<String> found = new LinkedHashSet<>();
		Matcher t = TAG.matcher(String.valueOf(str(m, "description")));
		while (t.find()) found.add(t.group(1).toLowerCase());
		return found;
	}

	private Set<String> allTags() {
		Set<String> all = new LinkedHashSet<>();
		for (JsonObject m : media.values()) all.addAll(tags(m));
		return all;
	}

	private JsonObject tag(String name) {
		return obj("name", name, "media_count", filter(media.values(), m -> tags(m).contains(name)).size());
	}

	private static List<String> keywords(JsonObject animation) {
		List<String> out = new ArrayList<>();
		for (JsonElement k : animation.getAsJsonArray("keywords")) out.add(k.getAsString());
		return out;
	}

	private Set<String> allKeywords() {
		Set<String> all = new LinkedHashSet<>();
		for (JsonObject a : animations.values()) all.addAll(keywords(a));
		return all;
	}

	/**
	 * Reads animations.json (beside this class, or in stubs/apistandin/) and makes each one's
	 * files: a solid PNG thumbnail in its colour and a placeholder MP4 source.
	 */
	private void loadAnimations() throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("animations.json");
		if (in == null) in = new FileInputStream("stubs/apistandin/animations.json");
		JsonObject data;
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		for (JsonElement e : data.getAsJsonArray("animations")) {
			JsonObject a = e.getAsJsonObject();
			String id = str(a, "id"), source = "anim-" + id + ".mp4", thumbnail = "thumb-" + id + ".png";
			files.put(thumbnail, png(Integer.parseInt(a.remove("color").getAsString().substring(1), 16)));
			files.put(source, mp4());
			a.add("source", obj("rgba", obj("url", base + "/files/" + source)));
			a.add("thumbnail", obj("url", base + "/files/" + thumbnail));
			animations.put(id, a);
		}
	}

	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** An MP4 (ISO base media) file holding an empty movie: file type and movie header only. */
	private static byte[] mp4() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(24);
		out.writeBytes("ftypisom");
		out.writeInt(0x200);
		out.writeBytes("isommp41");
		out.writeInt(116);
		out.writeBytes("moov");
		out.writeInt(108);
		out.writeBytes("mvhd");
		out.write(new byte[12]); // version, flags, creation and modification times
		out.writeInt(1000); // time scale
		out.writeInt(0); // duration
		out.writeInt(0x00010000); // rate 1.0
		out.writeShort(0x0100); // volume 1.0
		out.write(new byte[10]);
		for (int m : new int[] {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) out.writeInt(m);
		out.write(new byte[24]);
		out.writeInt(1); // next track id
		return bytes.toByteArray();
	}
}
