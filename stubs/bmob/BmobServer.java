/*
 * Stand-in for the Bmob cloud server (a game's server, not rebuilt): it answers the client's
 * POST /8/... requests from tables of JSON rows kept in memory, and GET of the files in a folder,
 * on 127.0.0.1 at a port chosen when it starts.
 */
package bmob;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BmobServer {
	private final HttpServer server;
	private final Map<String, List<JsonObject>> tables = new HashMap<>();

	public BmobServer(File files) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body;
			if (exchange.getRequestMethod().equals("GET")) {
				File file = new File(files, exchange.getRequestURI().getPath());
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				body = Files.readAllBytes(file.toPath());
			} else {
				JsonObject params = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
						StandardCharsets.UTF_8)).getAsJsonObject();
				body = answer(exchange.getRequestURI().getPath(), params).toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<JsonObject> rows(String c) {
		return tables.computeIfAbsent(c, k -> new ArrayList<>());
	}

	/** adds a row to class c, with a new objectId and createdAt */
	public synchronized JsonObject insert(String c, JsonObject row) {
		row = row.deepCopy();
		row.addProperty("objectId", UUID.randomUUID().toString().substring(0, 10));
		row.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
		rows(c).add(row);
		return row;
	}

	private synchronized JsonObject answer(String path, JsonObject params) {
		JsonObject data = params.has("data") ? params.getAsJsonObject("data") : new JsonObject();
		String c = params.has("c") ? params.get("c").getAsString() : "";
		JsonObject reply = new JsonObject();
		int code = 200;
		switch (path) {
		case "/8/find":
			reply.add("results", find(rows(c), data));
			break;
		case "/8/create":
			JsonObject row = insert(c, data);
			reply.add("objectId", row.get("objectId"));
			reply.add("createdAt", row.get("createdAt"));
			break;
		case "/8/update":
			row = byField(rows(c), "objectId", params.get("objectId"));
			if (row == null) {
				code = 101;
				break;
			}
			for (String key : data.keySet()) {
				row.add(key, data.get(key));
			}
			reply.addProperty("updatedAt", String.valueOf(System.currentTimeMillis()));
			break;
		case "/8/login_or_signup":
			reply = logIn(data.getAsJsonObject("authData"));
			break;
		case "/8/email_verify":
		case "/8/reset":
			code = byField(rows("_User"), "email", data.get("email")) == null ? 205 : 200;
			break;
		case "/8/timestamp":
			reply.addProperty("S", System.currentTimeMillis() / 1000);
			break;
		case "/8/push":
			insert("_Push", data);
			break;
		default:
			code = 404;
		}
		JsonObject result = new JsonObject();
		result.addProperty("code", code);
		result.addProperty("message", code == 200 ? "ok" : "error " + code + " at " + path);
		JsonObject answer = new JsonObject();
		answer.add("result", result);
		answer.add("data", reply);
		return answer;
	}

	/** rows whose fields equal where's, sorted by order ("-" descending), from skip, limit of them (0: all) */
	private static JsonElement find(List<JsonObject> table, JsonObject data) {
		List<JsonObject> rows = new ArrayList<>();
		JsonObject where = data.has("where") ? data.getAsJsonObject("where") : new JsonObject();
		for (JsonObject row : table) {
			boolean match = true;
			for (String key : where.keySet()) {
				match &= where.get(key).equals(row.get(key));
			}
			if (match) {
				rows.add(row);
			}
		}
		if (data.has("order")) {
			String order = data.get("order").getAsString();
			String field = order.replace("-", "");
			int sign = order.startsWith("-") ? -1 : 1;
			rows.sort((x, y) -> sign * compare(x.get(field), y.get(field)));
		}
		int skip = data.has("skip") ? data.get("skip").getAsInt() : 0;
		int limit = data.has("limit") ? data.get("limit").getAsInt() : 0;
		JsonArray results = new JsonArray();
		for (int i = skip; i < rows.size() && (limit == 0 || i < skip + limit); i++) {
			results.add(rows.get(i));
		}
		return results;
	}

	private static int compare(JsonElement x, JsonElement y) {
		if (x == null || y == null) {
			return x == y ? 0 : x == null ? -1 : 1;
		}
		if (x.getAsJsonPrimitive().isNumber()) {
			return Double.compare(x.getAsDouble(), y.getAsDouble());
		}
		return x.getAsString().compareTo(y.getAsString());
	}

	private static JsonObject byField(List<JsonObject> table, String field, JsonElement value) {
		for (JsonObject row : table) {
			if (row.has(field) && row.get(field).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** the _User with the same qq openid or weibo uid, else a new one; either way with a new sessionToken */
	private JsonObject logIn(JsonObject authData) {
		JsonObject user = null;
		for (String platform : authData.keySet()) {
			String id = platform.equals("qq") ? "openid" : "uid";
			for (JsonObject row : rows("_User")) {
				JsonObject known = row.getAsJsonObject("authData");
				if (known != null && known.has(platform) && known.getAsJsonObject(platform).get(id)
						.equals(authData.getAsJsonObject(platform).get(id))) {
					user = row;
					known.add(platform, authData.get(platform));
				}
			}
		}
		if (user == null) {
			JsonObject row = new JsonObject();
			row.add("authData", authData);
			row.addProperty("username", UUID.randomUUID().toString());
			user = insert("_User", row);
		}
		user.addProperty("sessionToken", UUID.randomUUID().toString());
		return user;
	}
}
