// Stand-in (test scope) for the web services the uploads go to: one local HTTP server.
package com.jaltetix.sportablet.webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stands in for the web services the app uploads to: Garmin Connect (connect.garmin.com, signing
 * in at sso.garmin.com), Runtastic (www.runtastic.com), Strava (www.strava.com), TrainingPeaks
 * (oauth.trainingpeaks.com, api.trainingpeaks.com), RunningAHEAD (www.runningahead.com,
 * api.runningahead.com), Endomondo (www.endomondo.com) and SportTracks (sporttracks.mobi).
 * One JDK HTTP server on 127.0.0.1 and a free port answers http://127.0.0.1:port/host/path for
 * https://host/path, the form every service URL takes when the app's preference serviceBaseUrl is
 * baseUrl(). It knows one account (USER, PASSWORD), hands out sessions, OAuth codes and tokens,
 * keeps each upload (its bytes) under an id it assigns, answers "already uploaded" for a file the
 * service already has, keeps which Garmin Connect activities were made public, and refuses (401) a
 * wrong password, code or token. Like a web server it compresses an answer in an encoding the
 * request accepts (deflate, else gzip). The app itself never uses it.
 */
public final class WebServices {
	public static final String USER = "runner@mail.example";
	public static final String PASSWORD = "secret";
	private static final String CSRF = "csrf-7f3a";

	private final HttpServer server;
	private int lastId;
	private final Map<String, Map<Integer, byte[]>> uploads = new HashMap<>();
	private final Set<String> codes = new HashSet<>();
	private final Set<String> tokens = new HashSet<>();
	private final Set<String> sessions = new HashSet<>();
	/** Strava's uploads: the activity made of each, or minus the one it duplicates. */
	private final Map<Integer, Integer> stravaUploads = new HashMap<>();
	private final Set<Integer> publicActivities = new HashSet<>();

	public WebServices() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The code a service's sign-in page gives after the user has signed in. */
	public synchronized String issueCode() {
		// Codes are shared: one issued for one service is accepted by every other and as a Garmin
		// ticket, unlike OAuth, where a code is bound to its client.
		String code = "C" + ++lastId;
		codes.add(code);
		return code;
	}

	/** The files the host has kept, in the order they came. */
	public synchronized List<byte[]> received(String host) {
		return new ArrayList<>(uploads.getOrDefault(host, new LinkedHashMap<>()).values());
	}

	/** Whether the activity with this id was made public. */
	public synchronized boolean isPublic(int id) {
		return publicActivities.contains(id);
	}

	/** Keeps the file and returns its new id, or minus the id of the same file kept before. */
	private int keep(String host, byte[] bytes) {
		Map<Integer, byte[]> held = uploads.computeIfAbsent(host, h -> new LinkedHashMap<>());
		for (Map.Entry<Integer, byte[]> e : held.entrySet())
			if (Arrays.equals(e.getValue(), bytes))
				return -e.getKey();
		held.put(++lastId, bytes);
		return lastId;
	}

	private String newToken() {
		String token = "T" + ++lastId;
		tokens.add(token);
		return token;
	}

	private synchronized void handle(HttpExchange x) throws IOException {
		try {
			answer(new Call(x));
		} catch (RuntimeException e) {
			x.sendResponseHeaders(500, -1);
		}
		x.close();
	}

	private void answer(Call c) throws IOException {
		String r = c.route;
		Matcher page = Pattern.compile("GET ([^/]+)/.*(activity|activities|workouts)/(\\d+)").matcher(r);
		if (page.matches()) {
			boolean held = uploads.getOrDefault(page.group(1), new HashMap<>()).containsKey(Integer.valueOf(page.group(3)));
			c.reply(held ? 200 : 404, "<html><title>Activity " + page.group(3) + "</title></html>");
		}
		// Garmin Connect: pages the sign-in visits, the SSO form, the ticket, the upload, making public
		else if (r.equals("GET connect.garmin.com/") || r.equals("GET connect.garmin.com/en-US/signin")
				|| r.equals("GET connect.garmin.com/modern/import-data") || r.equals("GET sso.garmin.com/sso/login"))
			c.reply(200, "<html>Garmin Connect</html>");
		else if (r.equals("GET connect.garmin.com/modern/auth/hostname"))
			c.reply(200, "{\"host\":\"connect.garmin.com\"}");
		else if (r.equals("POST sso.garmin.com/sso/login"))
			if (c.is("username", USER) && c.is("password", PASSWORD))
				c.reply(200, "var response_url = \"https:\\/\\/connect.garmin.com\\/modern\\/?ticket=" + issueCode() + "\";");
			else
				c.reply(401, "Invalid sign in");
		else if (r.equals("GET connect.garmin.com/modern/"))
			if (codes.remove(c.param("ticket")))
				c.signIn().reply(200, "{\"displayName\":\"runner\"}");
			else
				c.reply(401, "Invalid ticket");
		else if (r.startsWith("POST connect.garmin.com/modern/proxy/upload-service/upload/") && c.signedIn()) {
			int id = keep(c.host, c.parts.get("file"));
			c.reply(id > 0 ? 201 : 409, "{\"detailedImportResult\":{\"successes\":[" + (id > 0 ? "{\"internalId\":" + id + "}" : "")
					+ "],\"failures\":[" + (id < 0 ? "{\"internalId\":" + -id + ",\"messages\":[{\"content\":\"Duplicate Activity.\"}]}" : "") + "]}}");
		} else if (r.startsWith("POST connect.garmin.com/modern/proxy/activity-service/activity/") && c.signedIn()) {
			Integer id = Integer.valueOf(r.substring(r.lastIndexOf('/') + 1));
			boolean held = uploads.get(c.host).containsKey(id);
			if (held && new String(c.body, StandardCharsets.UTF_8).contains("\"typeKey\":\"public\""))
				publicActivities.add(id);
			c.reply(held ? 204 : 404, "");
		}
		// Runtastic: a page with the CSRF token, the sign-in, the raw upload
		else if (r.equals("GET www.runtastic.com/"))
			c.reply(200, "<html><head><meta name=\"csrf-token\" content=\"" + CSRF + "\" /></head></html>");
		else if (r.equals("POST www.runtastic.com/en/d/users/sign_in.json"))
			if (c.is("authenticity_token", CSRF) && c.is("user[email]", USER) && c.is("user[password]", PASSWORD))
				c.signIn().reply(200, "{\"success\":true}");
			else
				c.reply(401, "{\"message\":\"Invalid email or password.\"}");
		else if (r.equals("POST www.runtastic.com/import/upload_session") && c.signedIn() && c.is("authenticity_token", CSRF)) {
			int id = keep(c.host, c.body);
			c.reply(200, id > 0 ? "{\"success\":true,\"id\":" + id + "}" : "{\"success\":false,\"error\":\"already uploaded\"}");
		}
		// OAuth sign-in pages: Strava and TrainingPeaks redirect to the app with a code,
		// RunningAHEAD (out of band) shows the code as the page title
		else if (r.equals("GET www.strava.com/oauth/authorize") || r.equals("GET oauth.trainingpeaks.com/oauth/authorize"))
			c.redirect(302, c.param("redirect_uri") + "?code=" + issueCode());
		else if (r.equals("GET www.runningahead.com/oauth2/authorize"))
			c.reply(200, "<html><head><title>" + issueCode() + "</title></head></html>");
		// token exchanges; TrainingPeaks also trades a refresh token for new tokens
		else if (r.equals("POST www.strava.com/oauth/token") || r.equals("POST api.runningahead.com/oauth2/token")
				|| r.equals("POST oauth.trainingpeaks.com/oauth/token")) {
			// Client credentials go unchecked, and any token issued here, access or refresh,
			// passes as a refresh token; OAuth servers check both.
			boolean ok = c.is("grant_type", "refresh_token") ? tokens.remove(c.param("refresh_token")) : codes.remove(c.param("code"));
			// Tokens never lapse here, whatever expires_in says, unlike the services, where they
			// expire after it.
			c.reply(ok ? 200 : 400, ok ? "{\"access_token\":\"" + newToken() + "\",\"refresh_token\":\"" + newToken()
					+ "\",\"token_type\":\"Bearer\",\"expires_in\":3600}" : "{\"error\":\"invalid_grant\"}");
		}
		// Strava: the upload, then its status
		else if (r.equals("POST www.strava.com/api/v3/uploads") && c.bearer()) {
			int activity = keep(c.host, c.parts.get("file"));
			stravaUploads.put(++lastId, activity);
			c.reply(201, "{\"id\":" + lastId + ",\"error\":null,\"status\":\"Your activity is still being processed.\",\"activity_id\":null}");
		} else if (r.startsWith("GET www.strava.com/api/v3/uploads/") && c.bearer()) {
			int upload = Integer.parseInt(r.substring(r.lastIndexOf('/') + 1));
			int activity = stravaUploads.get(upload);
			c.reply(200, "{\"id\":" + upload + (activity > 0 ? ",\"error\":null,\"status\":\"Your activity is ready.\",\"activity_id\":" + activity
					: ",\"error\":\"duplicate of activity " + -activity + "\",\"status\":\"There was an error processing your activity.\",\"activity_id\":null") + "}");
		}
		// TrainingPeaks: the file comes base64 in a JSON request
		else if (r.equals("POST api.trainingpeaks.com/v3/file") && c.bearer()) {
			Matcher data = Pattern.compile("\"Data\"\\s*:\\s*\"([^\"]*)\"").matcher(new String(c.body, StandardCharsets.UTF_8));
			int id = keep(c.host, Base64.getDecoder().decode(data.find() ? data.group(1).replace("\\/", "/") : ""));
			c.reply(id > 0 ? 200 : 409, id > 0 ? "{\"Id\":" + id + "}" : "{\"message\":\"already uploaded\"}");
		}
		// RunningAHEAD: the raw file, with the token in the query
		else if (r.startsWith("POST api.runningahead.com/rest/logs/me/workouts/"))
			if (!tokens.contains(c.param("access_token")))
				c.reply(401, "{\"code\":401,\"message\":\"invalid token\"}");
			else {
				int id = keep(c.host, c.body);
				c.reply(200, id > 0 ? "{\"code\":0,\"data\":{\"ids\":[" + id + "]}}" : "{\"code\":409,\"message\":\"already uploaded\"}");
			}
		// Endomondo and SportTracks: sign-in form, import form, upload redirected to the workout
		else if (r.equals("GET " + c.host + "/login"))
			c.reply(200, "<html><form action=\"login\" method=\"post\"><input type=\"hidden\" name=\"csrf\" value=\"" + CSRF
					+ "\"/><input name=\"email\"/><input type=\"password\" name=\"password\"/></form></html>");
		else if (r.equals("POST " + c.host + "/login"))
			if (c.is("csrf", CSRF) && c.is("email", USER) && c.is("password", PASSWORD))
				c.signIn().reply(200, "<html>Welcome</html>");
			else
				c.reply(401, "<html>Wrong email or password</html>");
		else if (r.equals("GET " + c.host + "/workouts/import") && c.signedIn())
			c.reply(200, "<html><form action=\"upload\" method=\"post\" enctype=\"multipart/form-data\"><input type=\"hidden\" name=\"csrf\" value=\""
					+ CSRF + "\"/><input type=\"file\" name=\"file\"/></form></html>");
		else if (r.equals("POST " + c.host + "/workouts/upload") && c.signedIn() && c.is("csrf", CSRF)) {
			int id = keep(c.host, c.parts.get("file"));
			if (id > 0)
				c.redirect(303, String.valueOf(id));
			else
				c.reply(409, "<html>already uploaded</html>");
		} else // unknown, or without the session, token or CSRF value it needs
			c.reply(401, "{\"message\":\"Authorization Error\"}");
	}

	/** One request: "METHOD host/path", its fields (query, form or multipart) and body. */
	private final class Call {
		final HttpExchange x;
		final String host;
		final String route;
		final byte[] body;
		final Map<String, String> fields = new HashMap<>();
		final Map<String, byte[]> parts = new HashMap<>();

		Call(HttpExchange x) throws IOException {
			this.x = x;
			String path = x.getRequestURI().getPath();
			host = path.substring(1).replaceFirst("/.*", "");
			route = x.getRequestMethod() + " " + path.substring(1) + (path.indexOf('/', 1) < 0 ? "/" : "");
			body = x.getRequestBody().readAllBytes();
			decode(x.getRequestURI().getRawQuery());
			String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("application/x-www-form-urlencoded"))
				decode(new String(body, StandardCharsets.ISO_8859_1));
			if (type.startsWith("multipart/form-data")) {
				String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]*).*", "$1");
				for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
					int head = part.indexOf("\r\n\r\n");
					Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
					if (head < 0 || !name.find())
						continue;
					byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
					parts.put(name.group(1), content);
					fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
		}

		private void decode(String text) {
			if (text != null && !text.isEmpty())
				for (String pair : text.split("&")) {
					String[] nv = pair.split("=", 2);
					fields.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8), nv.length < 2 ? "" : URLDecoder.decode(nv[1], StandardCharsets.UTF_8));
				}
		}

		String param(String name) {
			return fields.get(name);
		}

		boolean is(String name, String value) {
			return value.equals(fields.get(name));
		}

		boolean signedIn() {
			for (String cookies : x.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>()))
				for (String cookie : cookies.split(";"))
					if (cookie.trim().startsWith("session=") && sessions.contains(cookie.trim().substring(8)))
						return true;
			return false;
		}

		boolean bearer() {
			String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
			return auth.startsWith("Bearer ") && tokens.contains(auth.substring(7));
		}

		Call signIn() {
			String session = "S" + ++lastId;
			sessions.add(session);
			// Every service shares the one origin here, so this cookie signs the client in at all
			// of them, unlike separate real hosts.
			x.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
			return this;
		}

		void redirect(int status, String location) throws IOException {
			x.getResponseHeaders().add("Location", location);
			reply(status, "");
		}

		void reply(int status, String text) throws IOException {
			byte[] out = text.getBytes(StandardCharsets.UTF_8);
			// compresses the body as the request accepts: deflate first, then gzip
			String accepted = String.join(",", x.getRequestHeaders().getOrDefault("Accept-Encoding", List.of())).replace(" ", "");
			// Quality values are ignored, so "deflate;q=0" still picks deflate, whereas HTTP reads
			// q=0 as refusing it.
			String encoding = accepted.matches("(.*,)?deflate([,;].*)?") ? "deflate" : accepted.matches("(.*,)?gzip([,;].*)?") ? "gzip" : null;
			if (encoding != null && out.length > 0) {
				ByteArrayOutputStream packed = new ByteArrayOutputStream();
				try (OutputStream z = encoding.equals("gzip") ? new GZIPOutputStream(packed) : new DeflaterOutputStream(packed)) {
					z.write(out);
				}
				out = packed.toByteArray();
				x.getResponseHeaders().add("Content-Encoding", encoding);
			}
			x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			try (OutputStream stream = x.getResponseBody()) {
				stream.write(out);
			}
		}
	}
}
