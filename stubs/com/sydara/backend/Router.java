/*
 * Backend stand-in (see BackendServer): routes each request by its path to the endpoint an area
 * class registered, and wraps the endpoint's answer in the envelope the app reads,
 * {"errorCode":0,"msg":"...","data":...}. Files under /media/ are served as they are.
 */
package com.sydara.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Router implements HttpHandler {

	/** One endpoint: returns the answer's data (a JsonElement, a String or null for ""). */
	public interface Endpoint {
		Object answer(Request req) throws ApiException;
	}

	/** A refused request: its code and message go into the envelope. */
	public static class ApiException extends Exception {
		public final int code;

		public ApiException(int code, String msg) {
			super(msg);
			this.code = code;
		}

		public ApiException(String msg) {
			this(1, msg);
		}
	}

	/** The code of an endpoint that needs a login, called with a missing or superseded token. */
	public static final int TOKEN_INVALID = 100001;

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Map<String, Endpoint> endpoints = new HashMap<>();
	final Store store;

	public Router(Store store) {
		this.store = store;
	}

	public void add(String path, Endpoint endpoint) {
		if (endpoints.put(path, endpoint) != null) {
			throw new IllegalStateException("endpoint registered twice: " + path);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			// a path starting with "//" parses as an authority: put it back before collapsing
			URI uri = ex.getRequestURI();
			String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
					+ uri.getPath();
			path = path.replaceAll("/+", "/").replaceFirst("^/", "");
			if (path.startsWith("media/")) {
				byte[] file = store.media(path.substring("media/".length()));
				send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
				return;
			}
			JsonObject answer = new JsonObject();
			Endpoint endpoint = endpoints.get(path);
			synchronized (store) {
				try {
					if (endpoint == null) {
						throw new ApiException(404, "接口不存在: " + path);
					}
					Request req = new Request(store, ex);
					Object data = endpoint.answer(req);
					answer.addProperty("errorCode", 0);
					answer.addProperty("msg", req.msg);
					if (data instanceof JsonElement) {
						answer.add("data", (JsonElement) data);
					} else {
						answer.addProperty("data", data == null ? "" : data.toString());
					}
				} catch (ApiException e) {
					answer.addProperty("errorCode", e.code);
					answer.addProperty("msg", e.getMessage());
					answer.addProperty("data", "");
				} catch (Exception e) {
					e.printStackTrace();
					answer.addProperty("errorCode", 500);
					answer.addProperty("msg", "服务器错误");
					answer.addProperty("data", "");
				}
			}
			send(ex, 200, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
