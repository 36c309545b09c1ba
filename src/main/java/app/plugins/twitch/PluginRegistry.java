package app.plugins.twitch;

import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.desktop.StringUtils;
import app.integrations.twitch.CustomReward;
import app.integrations.twitch.RewardCallback;
import app.integrations.twitch.RewardsListener;
import app.twitch.ChatEntry;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The program's client of the Twitch HTTP API, with the token typed into the Twitch settings
 * (Pref) and the API and token-service addresses from Pref. Calls return the reply's JSON text,
 * blank for a reply without a body (success); errors come in Twitch's shape {error, status,
 * message}. The pin calls return {ok, error, message}; sendPinnedMessage {ok, step, status,
 * message, msgId}.
 */
public final class PluginRegistry {

	/** The scopes the actions and the settings page need. */
	private static final String SCOPES = "moderator:manage:announcements moderator:read:chatters moderator:manage:chat_settings "
			+ "moderator:manage:banned_users user:manage:whispers moderator:manage:chat_messages user:write:chat "
			+ "channel:manage:broadcast channel:manage:redemptions chat:edit chat:read";

	/** The parts of the "$local2{TwitchPollChoices{separator}}" and "$local2{TwitchPredictionOutcomes{separator}}" tags. */
	public static final JSONObject pollChoicesStructure = new JSONObject().put("separator", "the text put between the poll's choices");
	public static final JSONObject predictionOutcomesStructure = new JSONObject().put("separator", "the text put between the prediction's outcomes");

	private static final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

	/** The token's owner and client, from the token service; null until validated. */
	private static JSONObject tokenInfo = null;
	private static final Map<String, String> userIds = new LinkedHashMap<>();
	private static volatile ArrayList<CustomReward> customRewards = null;

	/** Chat messages received on the chat socket, by event number. */
	private static final Map<Integer, ChatEntry> chatEntries = new LinkedHashMap<>();
	private static int lastChatEntry = 0;

	private PluginRegistry() {
	}

	// ------------------------------------------------------------------ token

	/** The page that gives a token with the scopes the program uses. */
	public static String getTokenUrl() {
		return Pref.getInstance().getTwitchAuthUrl() + "/authorize?response_type=token&client_id="
				+ enc(Pref.getInstance().getTwitchClientId()) + "&redirect_uri=" + enc("http://localhost") + "&scope=" + enc(SCOPES);
	}

	/** Forgets what was learnt with the old token. */
	public static synchronized void reset() {
		tokenInfo = null;
		userIds.clear();
		customRewards = null;
	}

	/** The token lacks a scope: the token page is opened so that a new token can be typed in. */
	public static void requestReauthorization() {
		Logger.getInstance().warn("Twitch", "The Twitch token lacks a permission; get a new token and enter it in the Twitch settings.");
		reset();
		StringUtils.openUrl(getTokenUrl());
	}

	public static void reauthenticate() {
		requestReauthorization();
	}

	/** The token's owner, client and scopes from the token service, or its error reply. */
	private static synchronized JSONObject tokenInfo() {
		if (tokenInfo != null) {
			return tokenInfo;
		}
		JSONObject reply = json(send("GET", Pref.getInstance().getTwitchAuthUrl() + "/validate", null,
				"OAuth " + Pref.getInstance().getTwitchToken(), null));
		if (reply.has("user_id")) {
			tokenInfo = reply;
		}
		return reply;
	}

	public static String getOwnUserId() {
		return tokenInfo().optString("user_id", "");
	}

	public static String getOwnLogin() {
		return tokenInfo().optString("login", "");
	}

	// ------------------------------------------------------------------ users

	/** A login name without a leading '@' and spaces. */
	public static String normalizeUsername(String name) {
		String n = name == null ? "" : name.trim();
		while (n.startsWith("@")) {
			n = n.substring(1);
		}
		return n.trim();
	}

	/** The user id of a login name, or "" when there is no such user. */
	public static String getUserId(String login) {
		synchronized (userIds) {
			if (userIds.containsKey(login)) {
				return userIds.get(login);
			}
		}
		JSONArray data = json(api("GET", "/users?login=" + enc(login), null)).optJSONArray("data");
		if (data == null || data.isEmpty()) {
			return "";
		}
		String id = data.getJSONObject(0).optString("id", "");
		synchronized (userIds) {
			userIds.put(login, id);
		}
		return id;
	}

	/** A login name or a user id (kept as it is when no user has it as login). */
	private static String toUserId(String loginOrId) {
		String id = getUserId(loginOrId);
		return id.isEmpty() ? loginOrId : id;
	}

	private static String channelParams() {
		String own = enc(getOwnUserId());
		return "broadcaster_id=" + own + "&moderator_id=" + own;
	}

	// ------------------------------------------------------------------ chat and moderation

	public static String announce(String message, String color) {
		return api("POST", "/chat/announcements?" + channelParams(), new JSONObject().put("message", message).put("color", color));
	}

	/** The first page of the chatters of a channel, asked as moderator. */
	public static String getChatters(String broadcasterId) {
		return api("GET", "/chat/chatters?broadcaster_id=" + enc(broadcasterId) + "&moderator_id=" + enc(getOwnUserId()), null);
	}

	public static String switchUniqueChat(boolean on) {
		return api("PATCH", "/chat/settings?" + channelParams(), new JSONObject().put("unique_chat_mode", on));
	}

	public static String banUnban(String user, boolean ban, String reason) {
		String userId = toUserId(user);
		if (!ban) {
			return api("DELETE", "/moderation/bans?" + channelParams() + "&user_id=" + enc(userId), null);
		}
		return api("POST", "/moderation/bans?" + channelParams(),
				new JSONObject().put("data", new JSONObject().put("user_id", userId).put("reason", reason)));
	}

	/** Starts a timeout of the seconds given, or cancels it (a timeout is lifted like a ban). */
	public static String timeoutUser(String user, boolean start, int seconds, String reason) {
		String userId = toUserId(user);
		if (!start) {
			return api("DELETE", "/moderation/bans?" + channelParams() + "&user_id=" + enc(userId), null);
		}
		return api("POST", "/moderation/bans?" + channelParams(),
				new JSONObject().put("data", new JSONObject().put("user_id", userId).put("duration", seconds).put("reason", reason)));
	}

	public static String sendWhisper(String toUserId, String message) {
		return api("POST", "/whispers?from_user_id=" + enc(getOwnUserId()) + "&to_user_id=" + enc(toUserId),
				new JSONObject().put("message", message));
	}

	public static String createStreamMarker(String description) {
		String result = api("POST", "/streams/markers", new JSONObject().put("user_id", getOwnUserId()).put("description", description));
		if (json(result).has("status")) {
			Logger.getInstance().error("Twitch", "Set stream marker failed: " + json(result).optString("message"));
		}
		return result;
	}

	/** Sends a chat message (step 1) and pins it for the seconds given (step 2). */
	public static String sendPinnedMessage(String message, int seconds) {
		String own = getOwnUserId();
		JSONObject sent = json(api("POST", "/chat/messages",
				new JSONObject().put("broadcaster_id", own).put("sender_id", own).put("message", message)));
		JSONArray data = sent.optJSONArray("data");
		if (sent.has("status") || data == null || data.isEmpty()) {
			return new JSONObject().put("ok", false).put("step", 1).put("status", sent.optInt("status", 400))
					.put("message", sent.optString("message", sent.toString())).toString();
		}
		String msgId = data.getJSONObject(0).optString("message_id");
		JSONObject pinned = json(api("POST", "/chat/pins?" + channelParams(),
				new JSONObject().put("message_id", msgId).put("duration", seconds)));
		if (pinned.has("status")) {
			return new JSONObject().put("ok", false).put("step", 2).put("status", pinned.optInt("status"))
					.put("message", pinned.optString("message")).put("msgId", msgId).toString();
		}
		return new JSONObject().put("ok", true).put("step", 2).put("msgId", msgId).toString();
	}

	public static String updatePinnedMessage(String messageId, int seconds) {
		return pinResult(api("PATCH", "/chat/pins?" + channelParams(),
				new JSONObject().put("message_id", messageId).put("duration", seconds)));
	}

	public static String unpinMessage(String messageId) {
		return pinResult(api("DELETE", "/chat/pins?" + channelParams() + "&message_id=" + enc(messageId), null));
	}

	private static String pinResult(String reply) {
		JSONObject jo = json(reply);
		if (jo.has("status")) {
			return new JSONObject().put("ok", false).put("error", reply).put("message", jo.optString("message")).toString();
		}
		return new JSONObject().put("ok", true).toString();
	}

	// ------------------------------------------------------------------ chat messages received

	/** Keeps a chat message read on the chat socket; the last 100 are kept. */
	public static synchronized int addChatEntry(String sender, String message) {
		chatEntries.put(++lastChatEntry, new ChatEntry(sender, message));
		chatEntries.remove(lastChatEntry - 100);
		return lastChatEntry;
	}

	public static synchronized ChatEntry getChatEntry(int eventId) {
		return chatEntries.get(eventId);
	}

	// ------------------------------------------------------------------ channel-point rewards

	/** The rewards this program may manage (loaded on first use), or null when they could not be loaded. */
	public static ArrayList<CustomReward> getCustomRewards() {
		if (customRewards == null) {
			customRewards = fetchRewards(true);
		}
		return customRewards;
	}

	/** Loads the rewards (only those this program may manage, or all) on another thread and hands them to the listener. */
	public static void loadCustomRewards(RewardsListener listener, boolean onlyManageable) {
		new Thread(() -> {
			ArrayList<CustomReward> rewards = fetchRewards(onlyManageable);
			if (onlyManageable) {
				customRewards = rewards;
			}
			listener.rewardsLoaded(rewards);
		}, "Twitch rewards").start();
	}

	private static ArrayList<CustomReward> fetchRewards(boolean onlyManageable) {
		JSONObject reply = json(api("GET", "/channel_points/custom_rewards?broadcaster_id=" + enc(getOwnUserId())
				+ "&only_manageable_rewards=" + onlyManageable, null));
		JSONArray data = reply.optJSONArray("data");
		if (data == null) {
			Logger.getInstance().error("Twitch", "Could not load the custom rewards: " + reply.optString("message"));
			return null;
		}
		ArrayList<CustomReward> rewards = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			rewards.add(new CustomReward(data.getJSONObject(i)));
		}
		return rewards;
	}

	public static void createCustomReward(CustomReward r, RewardCallback callback) {
		rewardCall("POST", "", r, callback);
	}

	public static void updateCustomReward(CustomReward r, RewardCallback callback) {
		rewardCall("PATCH", "&id=" + enc(r.getId()), r, callback);
	}

	public static void removeCustomReward(CustomReward r, RewardCallback callback) {
		rewardCall("DELETE", "&id=" + enc(r.getId()), null, callback);
	}

	/** Sends the reward change on another thread, reloads the list, then tells the callback. */
	private static void rewardCall(String method, String idParam, CustomReward r, RewardCallback callback) {
		new Thread(() -> {
			JSONObject reply = json(api(method, "/channel_points/custom_rewards?broadcaster_id=" + enc(getOwnUserId()) + idParam,
					r == null ? null : r.toJson()));
			boolean ok = !reply.has("status");
			if (!ok) {
				Logger.getInstance().error("Twitch", "Custom reward change failed: " + reply.optString("message"));
			}
			customRewards = fetchRewards(true);
			callback.done(ok, reply.optString("message", ""));
		}, "Twitch rewards").start();
	}

	// ------------------------------------------------------------------ HTTP

	/** An API call with the token and its client id. */
	private static String api(String method, String path, JSONObject body) {
		JSONObject info = tokenInfo();
		if (!info.has("user_id")) {
			return info.toString();
		}
		return send(method, Pref.getInstance().getTwitchApiUrl() + path, body,
				"Bearer " + Pref.getInstance().getTwitchToken(), info.optString("client_id"));
	}

	private static String send(String method, String url, JSONObject body, String authorization, String clientId) {
		try {
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10))
					.header("Authorization", authorization)
					.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toString()));
			if (clientId != null) {
				request.header("Client-Id", clientId);
			}
			if (body != null) {
				request.header("Content-Type", "application/json");
			}
			HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
			return response.body() == null ? "" : response.body();
		} catch (Exception e) {
			Logger.getInstance().error("Twitch", "Twitch request failed: " + method + " " + url + ": " + e);
			return new JSONObject().put("error", "Unreachable").put("status", 503).put("message", String.valueOf(e.getMessage())).toString();
		}
	}

	/** The reply as JSON; blank or not JSON gives an empty object. */
	private static JSONObject json(String reply) {
		try {
			return reply == null || reply.isBlank() ? new JSONObject() : new JSONObject(reply);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}
}
