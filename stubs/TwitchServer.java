/*
 * Stand-in for Twitch as app.plugins.twitch.PluginRegistry and app.integrations.twitch.ChatMessageSender
 * talk to it: the token service, the HTTP API calls they make and the chat (IRC over a web socket).
 * On 127.0.0.1 only. Everything is kept in memory: users, tokens with their scopes, and per channel
 * the chatters, moderators, bans and timeouts, chat settings, chat messages, pinned messages,
 * announcements, stream markers and channel-point rewards; whispers. Answers come from that state.
 *   GET  /oauth2/authorize?client_id=&scope=&login=   makes a token for the user (the first one when
 *                                                     no login is given) and shows it
 *   GET  /oauth2/validate                              the token's user, client and scopes
 *   /helix/...   users, chat/chatters, chat/announcements, chat/settings, chat/messages, chat/pins,
 *                moderation/bans, whispers, streams/markers, channel_points/custom_rewards
 *   GET  /state                                        everything kept, as JSON
 * API calls need "Authorization: Bearer <token>" and the token's "Client-Id"; a call whose scope the
 * token lacks gets 401 {"error":"Unauthorized","status":401,"message":"Missing scope: <scope>"}.
 * The chat socket (port + 1) takes PASS oauth:<token>, NICK, JOIN, PART, PRIVMSG and PING lines.
 *
 * Run:  java -cp <org.json jar> stubs/TwitchServer.java [port]      (port 8780 when not given)
 * The program reaches it through the settings twitchApiUrl=http://127.0.0.1:<port>/helix,
 * twitchAuthUrl=http://127.0.0.1:<port>/oauth2 and twitchChatUrl=ws://127.0.0.1:<port+1>.
 * Type "help" for the commands (users, tokens, moderators, chatters, chat lines).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps every user, token and channel in static maps, and all three ways in change them: typed
 * console lines, HTTP calls on the server's threads and chat-socket lines on one thread per
 * socket, each holding the one lock. Each chat message, whether typed, posted through the API or
 * sent as PRIVMSG, goes through chatMessage, which stores it and forwards it to the sockets that
 * joined that channel. Unlike Twitch, nothing here is rate-limited and tokens never expire.
 */
public class TwitchServer {

	static final List<String> ALL_SCOPES = List.of("moderator:manage:announcements", "moderator:read:chatters",
			"moderator:manage:chat_settings", "moderator:manage:banned_users", "user:manage:whispers",
			"moderator:manage:chat_messages", "user:write:chat", "channel:manage:broadcast", "channel:manage:redemptions",
			"chat:edit", "chat:read");
	static final Set<String> COLORS = Set.of("primary", "blue", "green", "orange", "purple");

	static final Object lock = new Object();
	static int nextId = 1000;
	static final Map<String, JSONObject> users = new LinkedHashMap<>(); // id -> {id, login, display_name}
	static final Map<String, JSONObject> tokens = new LinkedHashMap<>(); // token -> {user_id, client_id, scopes}
	static final Map<String, Channel> channels = new LinkedHashMap<>(); // broadcaster id -> channel
	static final JSONArray whispers = new JSONArray();
	static final List<ChatClient> chatClients = new ArrayList<>();
	static final long started = System.currentTimeMillis();

	static class Channel {
		final Set<String> chatters = new LinkedHashSet<>();
		final Set<String> mods = new LinkedHashSet<>();
		final Map<String, JSONObject> bans = new LinkedHashMap<>(); // user id -> {reason, end_time or null}
		final JSONObject settings = new JSONObject().put("unique_chat_mode", false).put("slow_mode", false)
				.put("follower_mode", false).put("subscriber_mode", false).put("emote_mode", false);
		final Map<String, JSONObject> messages = new LinkedHashMap<>(); // message id -> {sender_id, text}
		final Map<String, JSONObject> pins = new LinkedHashMap<>(); // message id -> {ends_at}
		final JSONArray announcements = new JSONArray();
		final JSONArray markers = new JSONArray();
		final Map<String, JSONObject> rewards = new LinkedHashMap<>();

		/** Drops timeouts and pins whose time is over. */
		void expire() {
			long now = System.currentTimeMillis();
			bans.values().removeIf(b -> b.has("end_ms") && b.getLong("end_ms") <= now);
			pins.values().removeIf(p -> p.getLong("ends_ms") <= now);
		}
	}

	/** A failed call: its status and Twitch's error body. */
	static class Fail extends Exception {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8780;
		InetAddress local = InetAddress.getByName("127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(local, port), 0);
		http.createContext("/", TwitchServer::handle);
		http.start();
		ServerSocket chat = new ServerSocket(port + 1, 50, local);
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					ChatClient c = new ChatClient(chat.accept());
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		System.out.println("Twitch stand-in: API http://127.0.0.1:" + port + "/helix, tokens http://127.0.0.1:" + port
				+ "/oauth2, chat ws://127.0.0.1:" + (port + 1) + ". Type help.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			try {
				command(line.trim());
			} catch (Exception e) {
				System.out.println("? " + e.getMessage());
			}
		}
		// stdin closed: keep serving
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ typed commands

	static void command(String line) throws Fail {
		String[] w = line.split("\\s+", 4);
		synchronized (lock) {
			switch (w[0]) {
			case "user" -> System.out.println("user " + user(w[1]).toString());
			case "token" -> {
				List<String> scopes = new ArrayList<>();
				for (String s : line.split("\\s+")) {
					if (s.contains(":")) scopes.add(s);
				}
				if (line.endsWith(" all")) scopes = ALL_SCOPES;
				String t = newToken(user(w[1]).getString("id"), "standin-client", scopes);
				System.out.println("token for " + w[1] + ": " + t + " scopes " + scopes);
			}
			case "mod" -> {
				channel(byLogin(w[1])).mods.add(byLogin(w[2]).getString("id"));
				System.out.println(w[2] + " moderates " + w[1]);
			}
			case "chatter" -> {
				channel(byLogin(w[1])).chatters.add(byLogin(w[2]).getString("id"));
				System.out.println(w[2] + " is in the chat of " + w[1]);
			}
			case "leave" -> {
				channel(byLogin(w[1])).chatters.remove(byLogin(w[2]).getString("id"));
				System.out.println(w[2] + " left the chat of " + w[1]);
			}
			case "say" -> chatMessage(byLogin(w[1]), byLogin(w[2]), w.length > 3 ? w[3] : "");
			case "show" -> System.out.println(state().toString(2));
			case "help", "" -> System.out.println("""
					user LOGIN                 make a user
					token LOGIN all|SCOPE...   make a token for the user (prints it)
					mod CHANNEL LOGIN          LOGIN becomes a moderator of CHANNEL
					chatter CHANNEL LOGIN      LOGIN is in CHANNEL's chat;  leave CHANNEL LOGIN: not any more
					say CHANNEL LOGIN TEXT     LOGIN writes TEXT in CHANNEL's chat
					show                       everything kept""");
			default -> System.out.println("? " + w[0] + " (type help)");
			}
		}
	}

	static JSONObject user(String login) {
		login = login.toLowerCase();
		for (JSONObject u : users.values()) {
			if (u.getString("login").equals(login)) return u;
		}
		String id = String.valueOf(nextId++);
		JSONObject u = new JSONObject().put("id", id).put("login", login).put("display_name", login);
		users.put(id, u);
		return u;
	}

	static JSONObject byLogin(String login) throws Fail {
		for (JSONObject u : users.values()) {
			if (u.getString("login").equalsIgnoreCase(login)) return u;
		}
		throw new Fail(400, "no user " + login);
	}

	static String newToken(String userId, String clientId, List<String> scopes) {
		String t = UUID.randomUUID().toString().replace("-", "").substring(0, 30);
		tokens.put(t, new JSONObject().put("user_id", userId).put("client_id", clientId).put("scopes", new JSONArray(scopes)));
		return t;
	}

	static Channel channel(JSONObject user) {
		return channels.computeIfAbsent(user.getString("id"), k -> new Channel());
	}

	static JSONObject state() {
		JSONObject s = new JSONObject().put("users", new JSONArray(users.values())).put("tokens", new JSONObject(tokens))
				.put("whispers", whispers);
		JSONObject ch = new JSONObject();
		channels.forEach((id, c) -> {
			c.expire();
			ch.put(users.get(id).getString("login"), new JSONObject().put("chatters", c.chatters).put("moderators", c.mods)
					.put("bans", new JSONObject(c.bans)).put("chat_settings", c.settings)
					.put("messages", new JSONObject(c.messages)).put("pinned", new JSONObject(c.pins))
					.put("announcements", c.announcements).put("markers", c.markers)
					.put("rewards", new JSONArray(c.rewards.values())));
		});
		return s.put("channels", ch);
	}

	// ------------------------------------------------------------------ HTTP

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		String reply;
		String type = "application/json";
		try {
			synchronized (lock) {
				if (path.equals("/state")) {
					reply = state().toString(2);
				} else if (path.equals("/oauth2/authorize")) {
					type = "text/plain";
					reply = authorize(q);
				} else if (path.equals("/oauth2/validate")) {
					reply = validate(ex.getRequestHeaders().getFirst("Authorization"));
				} else if (path.startsWith("/helix/")) {
					JSONObject token = bearer(ex);
					reply = helix(ex.getRequestMethod(), path.substring(6), q, body.isBlank() ? new JSONObject() : new JSONObject(body), token);
					if (reply == null) {
						status = 204;
					}
				} else {
					throw new Fail(404, "Not Found");
				}
			}
		} catch (Fail f) {
			status = f.status;
			reply = new JSONObject().put("error", reason(f.status)).put("status", f.status).put("message", f.getMessage()).toString();
		} catch (Exception e) {
			status = 400;
			reply = new JSONObject().put("error", "Bad Request").put("status", 400).put("message", String.valueOf(e.getMessage())).toString();
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isBlank() ? "" : " " + body) + " -> " + status);
		byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, status == 204 ? -1 : out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
	}

	static String reason(int status) {
		return switch (status) {
		case 401 -> "Unauthorized";
		case 403 -> "Forbidden";
		case 404 -> "Not Found";
		case 409 -> "Conflict";
		default -> "Bad Request";
		};
	}

	static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> q = new LinkedHashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
		return q;
	}

	static String param(Map<String, List<String>> q, String name) throws Fail {
		List<String> v = q.get(name);
		if (v == null || v.get(0).isBlank()) throw new Fail(400, "Missing required parameter \"" + name + "\"");
		return v.get(0);
	}

	/**
	 * Twitch's authorize page asks the user to sign in and then sends the token to redirect_uri;
	 * this stub issues the token at once as plain text and ignores redirect_uri and response_type.
	 */
	static String authorize(Map<String, List<String>> q) throws Fail {
		JSONObject u = q.containsKey("login") ? byLogin(q.get("login").get(0)) : users.values().stream().findFirst()
				.orElseThrow(() -> new Fail(400, "no user yet (type: user LOGIN)"));
		List<String> scopes = new ArrayList<>();
		if (q.containsKey("scope")) {
			for (String s : q.get("scope").get(0).split("\\s+")) {
				if (!s.isBlank()) scopes.add(s);
			}
		}
		String clientId = q.containsKey("client_id") ? q.get("client_id").get(0) : "";
		String t = newToken(u.getString("id"), clientId.isBlank() ? "standin-client" : clientId, scopes);
		System.out.println("token for " + u.getString("login") + ": " + t + " scopes " + scopes);
		return "access_token=" + t + "\nuser: " + u.getString("login") + "\nscopes: " + scopes + "\n";
	}

	static String validate(String authorization) throws Fail {
		String t = authorization == null ? "" : authorization.replaceFirst("^(?i)(OAuth|Bearer) ", "");
		JSONObject token = tokens.get(t);
		if (token == null) throw new Fail(401, "invalid access token");
		JSONObject u = users.get(token.getString("user_id"));
		// expires_in is a fixed number here, whereas Twitch reports the seconds left in the
		// token's life.
		return new JSONObject().put("client_id", token.getString("client_id")).put("login", u.getString("login"))
				.put("scopes", token.getJSONArray("scopes")).put("user_id", u.getString("id")).put("expires_in", 5000000).toString();
	}

	static JSONObject bearer(HttpExchange ex) throws Fail {
		String a = ex.getRequestHeaders().getFirst("Authorization");
		JSONObject token = a == null || !a.startsWith("Bearer ") ? null : tokens.get(a.substring(7));
		if (token == null) throw new Fail(401, "Invalid OAuth token");
		if (!token.getString("client_id").equals(ex.getRequestHeaders().getFirst("Client-Id"))) {
			throw new Fail(401, "Client ID and OAuth token do not match");
		}
		return token;
	}

	static void scope(JSONObject token, String scope) throws Fail {
		if (!token.getJSONArray("scopes").toList().contains(scope)) throw new Fail(401, "Missing scope: " + scope);
	}

	static JSONObject userById(String id, String field) throws Fail {
		JSONObject u = users.get(id);
		if (u == null) throw new Fail(400, "The ID in " + field + " was not found.");
		return u;
	}

	/** The channel of broadcaster_id, after checking that moderator_id is the token's user and moderates it. */
	static Channel moderated(Map<String, List<String>> q, JSONObject token) throws Fail {
		String b = param(q, "broadcaster_id");
		String m = param(q, "moderator_id");
		userById(b, "broadcaster_id");
		if (!m.equals(token.getString("user_id"))) {
			throw new Fail(400, "The ID in moderator_id must match the user ID found in the request's OAuth token.");
		}
		Channel c = channel(users.get(b));
		if (!m.equals(b) && !c.mods.contains(m)) throw new Fail(403, "The user in moderator_id is not one of the broadcaster's moderators.");
		c.expire();
		return c;
	}

	static JSONObject data(Object... items) {
		return new JSONObject().put("data", new JSONArray(items));
	}

	/** One API call; null = 204 No Content. */
	static String helix(String method, String path, Map<String, List<String>> q, JSONObject body, JSONObject token) throws Fail {
		String me = token.getString("user_id");
		switch (method + " " + path) {
		case "GET /users": {
			JSONArray found = new JSONArray();
			for (String login : q.getOrDefault("login", List.of())) {
				users.values().stream().filter(u -> u.getString("login").equalsIgnoreCase(login)).forEach(found::put);
			}
			for (String id : q.getOrDefault("id", List.of())) {
				if (users.containsKey(id)) found.put(users.get(id));
			}
			if (q.isEmpty()) found.put(users.get(me));
			return new JSONObject().put("data", found).toString();
		}
		case "GET /chat/chatters": {
			scope(token, "moderator:read:chatters");
			Channel c = moderated(q, token);
			JSONArray list = new JSONArray();
			for (String id : c.chatters) {
				JSONObject u = users.get(id);
				list.put(new JSONObject().put("user_id", id).put("user_login", u.getString("login")).put("user_name", u.getString("display_name")));
			}
			// Every chatter comes back on one page with empty pagination, and first and after are
			// ignored, unlike Twitch, which splits the list into pages of 100 by default.
			return new JSONObject().put("data", list).put("pagination", new JSONObject()).put("total", list.length()).toString();
		}
		case "POST /chat/announcements": {
			scope(token, "moderator:manage:announcements");
			Channel c = moderated(q, token);
			String message = body.optString("message", "");
			String color = body.optString("color", "primary").toLowerCase();
			if (message.isBlank()) throw new Fail(400, "Missing required field \"message\"");
			if (!COLORS.contains(color)) throw new Fail(400, "The value in the color field is not valid.");
			c.announcements.put(new JSONObject().put("message", message).put("color", color).put("moderator_id", me).put("at", Instant.now()));
			return null;
		}
		case "PATCH /chat/settings": {
			scope(token, "moderator:manage:chat_settings");
			Channel c = moderated(q, token);
			// Only the five boolean modes are known here, so fields that Twitch also accepts, such
			// as slow_mode_wait_time or follower_mode_duration, fail with 400 in this stub.
			for (String k : body.keySet()) {
				if (!c.settings.has(k)) throw new Fail(400, "The field " + k + " is not a chat setting.");
				c.settings.put(k, body.get(k));
			}
			return data(new JSONObject(c.settings.toString()).put("broadcaster_id", q.get("broadcaster_id").get(0)).put("moderator_id", me)).toString();
		}
		case "POST /moderation/bans": {
			scope(token, "moderator:manage:banned_users");
			Channel c = moderated(q, token);
			JSONObject d = body.optJSONObject("data");
			if (d == null || d.optString("user_id").isBlank()) throw new Fail(400, "Missing required field \"user_id\"");
			String u = d.getString("user_id");
			if (!users.containsKey(u)) throw new Fail(400, "The user specified in the user_id field does not exist.");
			if (u.equals(q.get("broadcaster_id").get(0))) throw new Fail(400, "The user specified in the user_id field may not be banned.");
			JSONObject old = c.bans.get(u);
			if (old != null && !old.has("end_ms")) throw new Fail(400, "The user specified in the user_id field is already banned.");
			JSONObject ban = new JSONObject().put("user_id", u).put("moderator_id", me).put("reason", d.optString("reason", ""))
					.put("created_at", Instant.now().toString()).put("end_time", JSONObject.NULL);
			if (d.has("duration")) {
				int secs = d.getInt("duration");
				if (secs < 1 || secs > 1209600) throw new Fail(400, "The value in the duration field is not valid.");
				long end = System.currentTimeMillis() + secs * 1000L;
				ban.put("end_ms", end).put("end_time", Instant.ofEpochMilli(end).toString());
			}
			c.bans.put(u, ban);
			return data(new JSONObject().put("broadcaster_id", q.get("broadcaster_id").get(0)).put("moderator_id", me).put("user_id", u)
					.put("created_at", ban.get("created_at")).put("end_time", ban.get("end_time"))).toString();
		}
		case "DELETE /moderation/bans": {
			scope(token, "moderator:manage:banned_users");
			Channel c = moderated(q, token);
			String u = param(q, "user_id");
			if (c.bans.remove(u) == null) throw new Fail(400, "The user specified in the user_id field is not banned.");
			return null;
		}
		case "POST /whispers": {
			scope(token, "user:manage:whispers");
			if (!param(q, "from_user_id").equals(me)) throw new Fail(401, "The ID in from_user_id must match the user ID in the access token.");
			String to = param(q, "to_user_id");
			if (!users.containsKey(to)) throw new Fail(404, "The ID in to_user_id was not found.");
			if (body.optString("message").isBlank()) throw new Fail(400, "Missing required field \"message\"");
			whispers.put(new JSONObject().put("from_user_id", me).put("to_user_id", to).put("message", body.getString("message")));
			return null;
		}
		case "POST /streams/markers": {
			scope(token, "channel:manage:broadcast");
			String u = body.optString("user_id");
			if (!u.equals(me)) throw new Fail(403, "The user in user_id is not the broadcaster or one of the broadcaster's editors.");
			String description = body.optString("description", "");
			if (description.length() > 140) throw new Fail(400, "The description may have at most 140 characters.");
			JSONObject marker = new JSONObject().put("id", UUID.randomUUID().toString()).put("created_at", Instant.now().toString())
					.put("description", description).put("position_seconds", (System.currentTimeMillis() - started) / 1000);
			channel(users.get(u)).markers.put(marker);
			return data(marker).toString();
		}
		case "POST /chat/messages": {
			scope(token, "user:write:chat");
			String b = body.optString("broadcaster_id");
			String s = body.optString("sender_id");
			userById(b, "broadcaster_id");
			if (!s.equals(me)) throw new Fail(403, "The sender must be the user in the access token.");
			if (body.optString("message").isBlank()) throw new Fail(400, "Missing required field \"message\"");
			if (body.getString("message").length() > 500) throw new Fail(422, "The message is too long.");
			Channel c = channel(users.get(b));
			c.expire();
			if (c.bans.containsKey(s)) {
				return data(new JSONObject().put("message_id", "").put("is_sent", false)
						.put("drop_reason", new JSONObject().put("code", "user_banned").put("message", "You are banned in this chat."))).toString();
			}
			String id = chatMessage(users.get(b), users.get(s), body.getString("message"));
			return data(new JSONObject().put("message_id", id).put("is_sent", true)).toString();
		}
		case "POST /chat/pins":
		case "PATCH /chat/pins": {
			scope(token, "moderator:manage:chat_messages");
			Channel c = moderated(q, token);
			String id = body.optString("message_id");
			if (!c.messages.containsKey(id)) throw new Fail(404, "Message was not found.");
			boolean pinned = c.pins.containsKey(id);
			if (method.equals("POST") && pinned) throw new Fail(409, "The message is already pinned.");
			if (method.equals("PATCH") && !pinned) throw new Fail(404, "The message is not pinned.");
			int secs = body.optInt("duration", 30);
			if (secs < 1) throw new Fail(400, "The value in the duration field is not valid.");
			long end = System.currentTimeMillis() + secs * 1000L;
			JSONObject pin = new JSONObject().put("message_id", id).put("text", c.messages.get(id).getString("text"))
					.put("ends_ms", end).put("ends_at", Instant.ofEpochMilli(end).toString()).put("pinned_by", me);
			c.pins.put(id, pin);
			return data(pin).toString();
		}
		case "DELETE /chat/pins": {
			scope(token, "moderator:manage:chat_messages");
			Channel c = moderated(q, token);
			if (c.pins.remove(param(q, "message_id")) == null) throw new Fail(404, "The message is not pinned.");
			return null;
		}
		case "GET /channel_points/custom_rewards": {
			// ownChannel demands channel:manage:redemptions even for reading, whereas Twitch also
			// accepts channel:read:redemptions here; this stub also skips Twitch's check that the
			// broadcaster is an affiliate or partner.
			Channel c = ownChannel(q, token);
			boolean manageable = "true".equals(q.getOrDefault("only_manageable_rewards", List.of("false")).get(0));
			JSONArray list = new JSONArray();
			for (JSONObject r : c.rewards.values()) {
				if (!manageable || r.getString("client_id").equals(token.getString("client_id"))) list.put(r);
			}
			return new JSONObject().put("data", list).toString();
		}
		case "POST /channel_points/custom_rewards": {
			Channel c = ownChannel(q, token);
			JSONObject r = new JSONObject().put("id", UUID.randomUUID().toString()).put("broadcaster_id", me)
					.put("client_id", token.getString("client_id")).put("title", "").put("cost", 0).put("is_enabled", true)
					.put("is_paused", false).put("prompt", "");
			reward(c, r, body);
			c.rewards.put(r.getString("id"), r);
			return data(r).toString();
		}
		case "PATCH /channel_points/custom_rewards": {
			Channel c = ownChannel(q, token);
			JSONObject r = managedReward(c, param(q, "id"), token);
			JSONObject changed = new JSONObject(r.toString());
			reward(c, changed, body);
			c.rewards.put(r.getString("id"), changed);
			return data(changed).toString();
		}
		case "DELETE /channel_points/custom_rewards": {
			Channel c = ownChannel(q, token);
			c.rewards.remove(managedReward(c, param(q, "id"), token).getString("id"));
			return null;
		}
		default:
			throw new Fail(404, "Not Found: " + method + " " + path);
		}
	}

	static Channel ownChannel(Map<String, List<String>> q, JSONObject token) throws Fail {
		scope(token, "channel:manage:redemptions");
		String b = param(q, "broadcaster_id");
		if (!b.equals(token.getString("user_id"))) throw new Fail(403, "The broadcaster_id must match the user in the access token.");
		return channel(users.get(b));
	}

	static JSONObject managedReward(Channel c, String id, JSONObject token) throws Fail {
		JSONObject r = c.rewards.get(id);
		if (r == null) throw new Fail(404, "The custom reward was not found.");
		if (!r.getString("client_id").equals(token.getString("client_id"))) {
			throw new Fail(403, "The custom reward was created by a different client and may not be changed.");
		}
		return r;
	}

	/** Applies the given reward fields, with the checks Twitch makes. */
	static void reward(Channel c, JSONObject r, JSONObject body) throws Fail {
		for (String k : List.of("title", "cost", "is_enabled", "is_paused", "prompt")) {
			if (body.has(k)) r.put(k, body.get(k));
		}
		String title = r.optString("title", "");
		if (title.isBlank() || title.length() > 45) throw new Fail(400, "The title must have 1 to 45 characters.");
		if (r.optInt("cost", 0) < 1) throw new Fail(400, "The cost must be at least 1.");
		for (JSONObject other : c.rewards.values()) {
			if (!other.getString("id").equals(r.getString("id")) && other.getString("title").equalsIgnoreCase(title)) {
				throw new Fail(400, "CREATE_CUSTOM_REWARD_DUPLICATE_REWARD");
			}
		}
	}

	// ------------------------------------------------------------------ chat

	/** A chat message in the channel: kept, and sent to the chat sockets in that channel. */
	static String chatMessage(JSONObject broadcaster, JSONObject sender, String text) {
		String id = UUID.randomUUID().toString();
		Channel c = channel(broadcaster);
		c.messages.put(id, new JSONObject().put("sender_id", sender.getString("id")).put("sender", sender.getString("login")).put("text", text));
		String login = sender.getString("login");
		String channelName = broadcaster.getString("login");
		System.out.println("chat #" + channelName + " <" + login + "> " + text);
		for (ChatClient client : chatClients) {
			if (client.joined.contains(channelName) && client.user != sender) {
				client.sendLine(":" + login + "!" + login + "@" + login + ".tmi.twitch.tv PRIVMSG #" + channelName + " :" + text);
			}
		}
		return id;
	}

	/** One chat socket: a web socket (RFC 6455, text frames) carrying IRC lines. */
	static class ChatClient extends Thread {
		final Socket socket;
		OutputStream out;
		String token = "";
		JSONObject user = null;
		final Set<String> joined = new LinkedHashSet<>();

		ChatClient(Socket socket) {
			this.socket = socket;
			setDaemon(true);
		}

		@Override
		public void run() {
			try (socket) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				String key = null;
				String header;
				while (!(header = readHeaderLine(in)).isEmpty()) {
					if (header.toLowerCase().startsWith("sec-websocket-key:")) key = header.substring(18).trim();
				}
				if (key == null) return;
				String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
						.digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
				out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
						+ accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				synchronized (lock) {
					chatClients.add(this);
				}
				while (true) {
					int b0 = in.readUnsignedByte();
					int b1 = in.readUnsignedByte();
					int opcode = b0 & 0x0f;
					long len = b1 & 0x7f;
					if (len == 126) len = in.readUnsignedShort();
					else if (len == 127) len = in.readLong();
					byte[] mask = new byte[4];
					if ((b1 & 0x80) != 0) in.readFully(mask);
					byte[] payload = new byte[(int) len];
					in.readFully(payload);
					for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
					if (opcode == 8) {
						frame(8, payload);
						return;
					} else if (opcode == 9) {
						frame(10, payload);
					} else if (opcode == 1) {
						for (String line : new String(payload, StandardCharsets.UTF_8).split("\r?\n")) {
							synchronized (lock) {
								irc(line);
							}
						}
					}
				}
			} catch (Exception e) {
				// the socket closed
			} finally {
				synchronized (lock) {
					chatClients.remove(this);
				}
			}
		}

		static String readHeaderLine(InputStream in) throws IOException {
			StringBuilder s = new StringBuilder();
			int c;
			while ((c = in.read()) != -1 && c != '\n') {
				if (c != '\r') s.append((char) c);
			}
			if (c == -1 && s.length() == 0) throw new IOException("closed");
			return s.toString();
		}

		void irc(String line) throws Fail {
			String nick = user == null ? "*" : user.getString("login");
			if (line.startsWith("PASS ")) {
				token = line.substring(5).replaceFirst("^oauth:", "").trim();
			} else if (line.startsWith("NICK ")) {
				JSONObject t = tokens.get(token);
				// This stub refuses sign-in to a token that lacks chat:edit, while Twitch lets a
				// token with only chat:read sign in and read chat.
				if (t == null || !t.getJSONArray("scopes").toList().contains("chat:edit")) {
					sendLine(":tmi.twitch.tv NOTICE * :Login authentication failed");
					return;
				}
				user = users.get(t.getString("user_id"));
				nick = user.getString("login");
				// Only the 001 welcome is sent; Twitch follows it with 002 to 004 and the
				// message-of-the-day lines.
				sendLine(":tmi.twitch.tv 001 " + nick + " :Welcome, GLHF!");
				System.out.println("chat: " + nick + " signed in");
			} else if (line.startsWith("PING")) {
				sendLine("PONG :tmi.twitch.tv");
			} else if (user == null) {
				sendLine(":tmi.twitch.tv NOTICE * :Login unsuccessful");
			} else if (line.startsWith("JOIN #")) {
				String ch = line.substring(6).trim().toLowerCase();
				joined.add(ch);
				channel(byLogin(ch)).chatters.add(user.getString("id"));
				sendLine(":" + nick + "!" + nick + "@" + nick + ".tmi.twitch.tv JOIN #" + ch);
				System.out.println("chat: " + nick + " joined #" + ch);
			} else if (line.startsWith("PART #")) {
				String ch = line.substring(6).trim().toLowerCase();
				joined.remove(ch);
				channel(byLogin(ch)).chatters.remove(user.getString("id"));
			} else if (line.startsWith("PRIVMSG #")) {
				int colon = line.indexOf(" :");
				String ch = line.substring(9, colon < 0 ? line.length() : colon).trim().toLowerCase();
				Channel c = channel(byLogin(ch));
				c.expire();
				if (c.bans.containsKey(user.getString("id"))) {
					sendLine(":tmi.twitch.tv NOTICE #" + ch + " :You are banned from talking in " + ch + ".");
					return;
				}
				chatMessage(byLogin(ch), user, colon < 0 ? "" : line.substring(colon + 2));
			}
		}

		void sendLine(String line) {
			try {
				frame(1, line.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				// the socket closed
			}
		}

		synchronized void frame(int opcode, byte[] payload) throws IOException {
			out.write(0x80 | opcode);
			if (payload.length < 126) {
				out.write(payload.length);
			} else {
				out.write(126);
				out.write(payload.length >> 8);
				out.write(payload.length & 0xff);
			}
			out.write(payload);
			out.flush();
		}
	}
}
