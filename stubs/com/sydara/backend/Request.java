/*
 * Backend stand-in (see BackendServer): one decoded request. conditionParam comes from the query
 * string, a form body or a multipart field; it is Base64, RSA-encrypted with the public key that
 * RSAUtils holds (private half here), then URL-encoded JSON whose securityKey is dropped. A
 * request without conditionParam (the stand-in's own /stand-in/ calls) uses its plain fields.
 * Multipart files named "images" are kept in order.
 */
package com.sydara.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class Request {
	private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAOcAPjkAVzSoz1vmqHIBM4XTHt/F8C44jUtr4ngXDYsZCb3fT6zC4Cd7hC9HbxVhvdXflQ6HC819Qk4uJWn+L5qfjbaBzDESINAcWoxugan1MG23NB7cmj0EG68xO0abZ/HdM/JmKqn4jV8R7KPfGlPey3GJCHW5bEp/vfob4+KPAgMBAAECgYBUGiINVcLqQLWyM3HLhAVyqTFZ7nJqGZvTxFUhPN9o77Y8w1N6Rj8fENjI79yRL9NSTUMzFVbmOz8LQMDNbMZ+d1/LRfi2lgySu/gRFONg6DFaRlWc6VIG+7hkju5tsupDCT78jWDsdrs0wwLigJxqIhnCorU1Ry4JJ2gA7bSkEQJBAP/jNshIBZfu2c3NUGJg4gH7GDToULiSjZYIrRULQAxH/be0sgnVbcSm5+SQMdsRLIzZxWH3U5ya5ZI867VFlnECQQDnGjq9UeM7CBrrUNBA2HbX2hV/YQetBjeuPZP6f6OUgX9HysvyYPE15N9SUNChN4hWUTehXQqRpJoysEbHl4j/AkEAsv8qDyfyYbl/Omto06iZ8HDJGhl4feRmjpE7IgFgqDaj0KHh+OcHhgyLImOLvIZi95ROcp0kK+ReutFKwN8QwQJBAI0CYBzsPi3iwCoc4TTv33PNSZizZ6+XP5o9UHFkODeA3Fy9zLtTk1pDEFB1pxb3f2TLoZn/31cGjF+pV0apm5kCQQDiGYz2cn8wgEn1AZRvy2PIwK3XkLSre2GlYwwQF2v0sTN8I5DZA6QwWvKtc4SNAB3yVBUazZIXBPVsg9Lyt/sN";

	public final Store store;
	public final JsonObject params;
	public final List<byte[]> images = new ArrayList<>();
	/** The answer's msg; an endpoint may change it. */
	public String msg = "操作成功";

	Request(Store store, HttpExchange ex) throws Exception {
		this.store = store;
		Map<String, String> fields = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), fields);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), fields);
		} else {
			form(new String(body, StandardCharsets.UTF_8), fields);
		}
		String condition = fields.get("conditionParam");
		if (condition != null) {
			try {
				params = decode(condition);
			} catch (Exception e) {
				throw new Router.ApiException("请求参数错误");
			}
		} else {
			params = new JsonObject();
			for (Map.Entry<String, String> e : fields.entrySet()) {
				params.addProperty(e.getKey(), e.getValue());
			}
		}
		params.remove("securityKey");
	}

	/** A parameter as text; "" when absent (numbers and strings both arrive). */
	public String str(String key) {
		JsonElement e = params.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public int num(String key, int def) {
		try {
			return Integer.parseInt(str(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The user the token belongs to; 100001 when the token is missing or superseded. */
	public JsonObject user() throws Router.ApiException {
		JsonObject user = optUser();
		if (user == null) {
			throw new Router.ApiException(Router.TOKEN_INVALID, "登录已失效,请重新登录");
		}
		return user;
	}

	/** The user the token belongs to, or null (anonymous) for endpoints that don't need a login. */
	public JsonObject optUser() {
		return store.userByToken(str("token"));
	}

	private static JsonObject decode(String condition) throws Exception {
		byte[] in = Base64.getMimeDecoder().decode(condition);
		KeyFactory factory = KeyFactory.getInstance("RSA");
		PrivateKey key = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i += 128) {
			out.write(cipher.doFinal(in, i, Math.min(128, in.length - i)));
		}
		String json = URLDecoder.decode(new String(out.toByteArray(), StandardCharsets.UTF_8), "UTF-8").trim();
		// an empty object rebuilt with its securityKey reads {,"securityKey":...}
		if (json.startsWith("{,")) {
			json = "{" + json.substring(2);
		}
		return JsonParser.parseString(json).getAsJsonObject();
	}

	private static void form(String text, Map<String, String> fields) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private void multipart(byte[] body, String boundary, Map<String, String> fields) {
		// ISO-8859-1 maps each byte to one char, so file parts survive the split unchanged
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			String name = attribute(headers, "name");
			if (headers.contains("filename=")) {
				if ("images".equals(name)) {
					images.add(content.getBytes(StandardCharsets.ISO_8859_1));
				}
			} else if (name != null) {
				fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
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
		int start = at + name.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
