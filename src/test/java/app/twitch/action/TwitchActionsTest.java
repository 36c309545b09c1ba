/*
 * Runs Twitch actions end to end against a local HTTP server started as a separate Java process
 * from stubs/TwitchServer.java. Setup writes a settings file that points the API, auth and chat
 * URLs at that server. It writes user and mod lines to the server's standard input and polls
 * /state until it answers. Each test gets a token with chosen scopes from the server and runs an
 * action the way a button press does. It then checks the server's state or the log file.
 */
package app.twitch.action;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.actions.ActionRegistry;
import app.core.actions.ActionThread;
import app.core.actions.base.ActionBase;
import app.core.config.ActionDefaults;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.core.utilities.Pref;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The ban action from a button press against the stand-in Twitch server, with and without the scope it needs. */
class TwitchActionsTest {

	private static Process server;
	private static String base;

	@BeforeAll
	static void startTheStandIn() throws Exception {
		int port;
		// Port 0 lets the OS pick a free port; the socket is closed again so the child process can
		// bind it. The chat websocket URL takes port + 1.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		base = "http://127.0.0.1:" + port;
		Path settings = Path.of(ActionDefaults.getDataFolder(), "settings", "settings.properties");
		Files.createDirectories(settings.getParent());
		Files.writeString(settings, "twitchApiUrl=" + base + "/helix\ntwitchAuthUrl=" + base + "/oauth2\ntwitchChatUrl=ws://127.0.0.1:" + (port + 1) + "\n");
		// The child's classpath is the jar or folder that holds org.json's JSONObject, found from
		// its code source; the single-file source launch needs it to compile.
		String json = new File(JSONObject.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// The child's output is discarded, so a server that never starts shows only as /state
		// never answering. The loop below stops after 100 tries of 200 ms, about 20 s, without
		// throwing.
		server = new ProcessBuilder(java, "-cp", json, "stubs/TwitchServer.java", String.valueOf(port)).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		OutputStream typed = server.getOutputStream();
		// Lines written to the child's standard input as if typed at its console: three user lines
		// and one mod line. Flushing sends them before the polling starts.
		typed.write("user streamer\nuser viewer1\nuser viewer2\nmod viewer2 streamer\n".getBytes(StandardCharsets.UTF_8));
		typed.flush();
		for (int i = 0; i < 100 && get("/state") == null; i++) {
			Thread.sleep(200);
		}
	}

	@AfterAll
	static void stop() {
		server.destroy();
	}

	/**
	 * Any failure, such as a refused connection before the server listens, gives null, which the
	 * start-up loop reads as not ready yet.
	 */
	private static String get(String path) {
		try {
			return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString()).body();
		} catch (Exception notYet) {
			return null;
		}
	}

	/**
	 * Asks the server's authorize endpoint for a token for login streamer with the given scopes,
	 * spaces sent as %20. It takes the text after "access_token=" from the reply lines (13 is that
	 * prefix's length) and stores it in Pref. It then calls PluginRegistry.reset. If no such line
	 * comes back, findFirst().get() throws.
	 */
	private static void useToken(String scopes) {
		String reply = get("/oauth2/authorize?login=streamer&scope=" + scopes.replace(" ", "%20"));
		Pref.getInstance().setTwitchToken(reply.lines().filter(l -> l.startsWith("access_token=")).findFirst().get().substring(13));
		app.plugins.twitch.PluginRegistry.reset();
	}

	/** Runs the action as a button press does. */
	private static void press(ActionBase action) {
		// Calls run, not start, so the action finishes on the test thread before press returns and
		// the test can check its effects straight after.
		new ActionThread(new ArrayList<>(List.of(action)), new ArrayList<Class>(), "/Test.tml", "0,0", "", new ActionContext2(), null, "/Test.tml").run();
	}

	private static void pressBan(String login) {
		// Builds the action from JSON: KEY_TYPE picks the action, k1 is the login, and k2 and k3
		// are 0.
		press(ActionRegistry.fromJson(new JSONObject().put("KEY_TYPE", TwitchBanUnbanAction.actionKey).put("k1", login).put("k2", 0).put("k3", 0)));
	}

	/**
	 * Finds the user's id by login in /state, then looks for that id among the bans of channel
	 * streamer. An unknown login or a missing channel gives false.
	 */
	private static boolean banned(String login) {
		JSONObject state = new JSONObject(get("/state"));
		JSONArray users = state.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("login").equals(login)) {
				JSONObject channel = state.getJSONObject("channels").optJSONObject("streamer");
				return channel != null && channel.getJSONObject("bans").has(users.getJSONObject(i).getString("id"));
			}
		}
		return false;
	}

	@Test
	void aBanFromAButtonIsKeptByTheServer() {
		useToken("moderator:manage:banned_users");
		pressBan("viewer1");
		assertTrue(banned("viewer1"));
	}

	@Test
	void aMissingScopeBansNobodyAndAsksForANewToken() throws Exception {
		useToken("chat:edit");
		pressBan("viewer2");
		assertFalse(banned("viewer2"));
		assertTrue(Files.readString(Logger.logPath).contains("lacks a permission"));
	}

	@Test
	void aChatMessageToAChannelWhoseChatTheModeratorIsNotInIsReported() throws Exception {
		useToken("moderator:read:chatters");
		// Log length before the action, so the check below only searches text written during this
		// press.
		int logged = Files.readString(Logger.logPath).length();
		press(ActionRegistry.fromJson(new JSONObject().put("KEY_TYPE", TwitchSendChatToChannelAction.actionTypeKey)
				.put("k1", "viewer2").put("k2", "hello")));
		assertTrue(Files.readString(Logger.logPath).substring(logged).contains("not in the chat of channel viewer2"));
	}
}
