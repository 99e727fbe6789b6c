/*
 * Backend stand-in (see BackendServer): the in-memory data, seeded from seed.json (users,
 * categories, vendors, teachers, courses with lessons, bundles, plates, banners, coupons, study
 * cards, enrolments), plus sessions, verification codes, QR logins and media files. Tables are
 * JSON arrays of objects; an area class adds the tables its endpoints keep.
 */
package com.sydara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Store {
	public static final String BASE_URL = "https://backend.example/";
	private static final long CODE_LIFE = 10 * 60 * 1000L;

	private final JsonObject tables;
	private final File mediaDir;
	private final Map<String, byte[]> uploads = new HashMap<>();
	/** token -> userId: one live token per user, a new login removes the old one. */
	private final Map<String, String> tokens = new HashMap<>();
	/** phone/type -> {code, expiry} */
	private final Map<String, String[]> codes = new HashMap<>();
	/** sceneStr -> QR login {ticket, userId (set by the scan), created} */
	final Map<String, JsonObject> qrLogins = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1000;

	public Store(File dir) throws IOException {
		tables = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		mediaDir = new File(dir, "media");
	}

	public JsonArray table(String name) {
		if (!tables.has(name)) {
			tables.add(name, new JsonArray());
		}
		return tables.getAsJsonArray(name);
	}

	/** The first row of the table whose key has the value, or null. */
	public JsonObject find(String table, String key, String value) {
		List<JsonObject> rows = filter(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public List<JsonObject> filter(String table, String key, String value) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : table(table)) {
			if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public String newId(String prefix) {
		return prefix + (nextId++);
	}

	public String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// ---- sessions

	public JsonObject userByToken(String token) {
		String userId = token == null ? null : tokens.get(token);
		return userId == null ? null : find("users", "userId", userId);
	}

	/** Starts a new session for the user: the new token supersedes the one it had. */
	public String login(JsonObject user) {
		tokens.remove(str(user, "token"));
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, str(user, "userId"));
		user.addProperty("token", token);
		return token;
	}

	// ---- verification codes

	/** Makes a random 4-digit code for the phone and type and "sends" it on the server's output. */
	public void sendCode(String phone, String type) {
		String code = String.format(Locale.US, "%04d", random.nextInt(10000));
		codes.put(phone + "/" + type, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFE)});
		System.out.println("SMS to " + phone + ": " + code);
	}

	/** Uses up the code sent to the phone for the type; refuses a wrong or expired one. */
	public void checkCode(String phone, String type, String code) throws Router.ApiException {
		String[] sent = codes.get(phone + "/" + type);
		if (sent == null || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
			throw new Router.ApiException("验证码已失效,请重新获取");
		}
		if (!sent[0].equals(code)) {
			throw new Router.ApiException("验证码错误");
		}
		codes.remove(phone + "/" + type);
	}

	// ---- media

	/** Keeps an uploaded file and returns the URL it is served at. */
	public String saveMedia(byte[] content, String extension) {
		String name = newId("upload") + "." + extension;
		uploads.put(name, content);
		return BASE_URL + "media/" + name;
	}

	byte[] media(String name) throws IOException {
		if (uploads.containsKey(name)) {
			return uploads.get(name);
		}
		File file = new File(mediaDir, name);
		return name.contains("..") || !file.isFile() ? null : Files.readAllBytes(file.toPath());
	}
}
