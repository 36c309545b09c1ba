/*
 * Stand-in for a Hue-style light bridge on the local network, as app.hue talks to it: HTTPS with a
 * self-signed certificate made at start (keytool), on 127.0.0.1 only.
 *   POST /api                         pairing; answers with a new application key while the link
 *                                     button is "pressed" (type "link"), error 101 otherwise
 *   GET  /clip/v2/resource[/type[/id]] lights, rooms, zones, grouped lights, scenes, devices,
 *                                     buttons and sensors, from the state kept here
 *   PUT  /clip/v2/resource/light|grouped_light|scene|device/<id>   changes the lights (on, dimming,
 *                                     dimming_delta, color, color_temperature(_delta), effects,
 *                                     recall, identify)
 *   PUT  /api/<key>/lights/<n>/state, /api/<key>/groups/<n>/action   the v1 on/off form
 *   GET  /eventstream/clip/v2         server-sent events: one "update" per change, whatever made it
 * Every v2 request and the event stream need a paired key (header hue-application-key).
 *
 * Run:  java -cp <org.json jar> stubs/HueBridge.java [port]      (port 8443 when not given)
 * The program reaches it through the setting hueBridgeOverride=127.0.0.1:<port> (pairing) or the
 * saved bridge list hueBridges=127.0.0.1:<port>*<key>. Type "help" for the commands.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class HueBridge {

	static final List<String> EFFECTS = List.of("no_effect", "candle", "fire", "prism", "sparkle", "opal",
			"glisten", "underwater", "cosmos", "sunbeam", "enchant");

	static final Map<String, JSONObject> resources = new LinkedHashMap<>();
	static final Set<String> keys = ConcurrentHashMap.newKeySet();
	static final List<BlockingQueue<String>> streams = new CopyOnWriteArrayList<>();
	static volatile long linkPressedUntil = 0;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		build();

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
		server.createContext("/", HueBridge::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Stand-in bridge on https://127.0.0.1:" + port + "  (type \"help\")");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			try {
				command(line.trim().split("\\s+"));
			} catch (Exception e) {
				System.out.println("? " + e.getMessage());
			}
		}
		// stdin closed: keep serving
		Thread.currentThread().join();
	}

	// ---- the certificate ----

	static SSLContext selfSignedContext() throws Exception {
		File store = File.createTempFile("hue-bridge", ".p12");
		store.delete();
		store.deleteOnExit();
		char[] password = UUID.randomUUID().toString().toCharArray();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "bridge", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "365", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", new String(password), "-keypass", new String(password))
				.redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + output);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream fin = new FileInputStream(store)) {
			ks.load(fin, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, new SecureRandom());
		return context;
	}

	// ---- the resources ----

	static String uuid(String name) {
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
	}

	static JSONObject ref(String rid, String rtype) {
		return new JSONObject().put("rid", rid).put("rtype", rtype);
	}

	static JSONObject add(JSONObject r) {
		resources.put(r.getString("id"), r);
		return r;
	}

	static void build() {
		add(new JSONObject().put("id", uuid("bridge")).put("type", "bridge").put("bridge_id", "standin0001")
				.put("owner", ref(uuid("bridge-device"), "device")));

		String[] names = { "Desk lamp", "Ceiling", "Hall spot" };
		for (int n = 1; n <= names.length; n++) {
			String light = uuid("light-" + n), device = uuid("light-device-" + n);
			add(new JSONObject().put("id", device).put("id_v1", "/lights/" + n).put("type", "device")
					.put("metadata", new JSONObject().put("name", names[n - 1]).put("archetype", "sultan_bulb"))
					.put("services", new JSONArray().put(ref(light, "light"))));
			add(new JSONObject().put("id", light).put("id_v1", "/lights/" + n).put("type", "light")
					.put("owner", ref(device, "device"))
					.put("metadata", new JSONObject().put("name", names[n - 1]).put("archetype", "sultan_bulb"))
					.put("on", new JSONObject().put("on", false))
					.put("dimming", new JSONObject().put("brightness", 100.0))
					.put("color", new JSONObject().put("xy", new JSONObject().put("x", 0.4573).put("y", 0.41)))
					.put("color_temperature", new JSONObject().put("mirek", 366).put("mirek_valid", true))
					.put("effects", new JSONObject().put("effect", "no_effect").put("status", "no_effect")
							.put("status_values", new JSONArray(EFFECTS)).put("effect_values", new JSONArray(EFFECTS)))
					.put("effects_v2", new JSONObject().put("status", new JSONObject().put("effect", "no_effect"))));
		}
		// rooms (children are devices) and a zone (children are lights), each with its grouped light
		group("room", 3, "Living room", "living_room", new int[] { 1, 2 });
		group("room", 4, "Hallway", "hallway", new int[] { 3 });
		group("zone", 5, "Reading corner", "reading", new int[] { 1 });

		scene("Relax", 3, new int[] { 1, 2 }, true, 40, 447, null);
		scene("Bright", 3, new int[] { 1, 2 }, true, 100, 233, null);
		scene("Night", 4, new int[] { 3 }, true, 5, 0, new double[] { 0.6, 0.33 });

		// a four-button switch
		String sw = uuid("switch-device");
		JSONArray swServices = new JSONArray();
		for (int b = 1; b <= 4; b++) {
			String button = uuid("button-" + b);
			swServices.put(ref(button, "button"));
			add(new JSONObject().put("id", button).put("id_v1", "/sensors/10").put("type", "button")
					.put("owner", ref(sw, "device")).put("metadata", new JSONObject().put("control_id", b))
					.put("button", new JSONObject().put("button_report", new JSONObject().put("event", "short_release")
							.put("updated", Instant.now().toString()))));
		}
		add(new JSONObject().put("id", sw).put("id_v1", "/sensors/10").put("type", "device")
				.put("metadata", new JSONObject().put("name", "Dimmer switch").put("archetype", "unknown_archetype"))
				.put("services", swServices));

		// a motion sensor with light level and temperature
		String ms = uuid("sensor-device");
		add(new JSONObject().put("id", uuid("motion")).put("id_v1", "/sensors/11").put("type", "motion")
				.put("owner", ref(ms, "device")).put("enabled", true)
				.put("motion", new JSONObject().put("motion", false).put("motion_valid", true)
						.put("motion_report", new JSONObject().put("motion", false).put("changed", Instant.now().toString()))));
		add(new JSONObject().put("id", uuid("light_level")).put("id_v1", "/sensors/12").put("type", "light_level")
				.put("owner", ref(ms, "device")).put("enabled", true)
				.put("light", new JSONObject().put("light_level", 20001).put("light_level_valid", true)
						.put("light_level_report", new JSONObject().put("light_level", 20001).put("changed", Instant.now().toString()))));
		add(new JSONObject().put("id", uuid("temperature")).put("id_v1", "/sensors/13").put("type", "temperature")
				.put("owner", ref(ms, "device")).put("enabled", true)
				.put("temperature", new JSONObject().put("temperature", 21.5).put("temperature_valid", true)
						.put("temperature_report", new JSONObject().put("temperature", 21.5).put("changed", Instant.now().toString()))));
		add(new JSONObject().put("id", ms).put("id_v1", "/sensors/11").put("type", "device")
				.put("metadata", new JSONObject().put("name", "Hallway sensor").put("archetype", "unknown_archetype"))
				.put("services", new JSONArray().put(ref(uuid("motion"), "motion")).put(ref(uuid("light_level"), "light_level"))
						.put(ref(uuid("temperature"), "temperature"))));
		add(new JSONObject().put("id", uuid("grouped_light_level-4")).put("type", "grouped_light_level")
				.put("owner", ref(uuid("room-4"), "room")).put("enabled", true));
	}

	static void group(String type, int n, String name, String archetype, int[] lights) {
		String id = uuid(type + "-" + n), gl = uuid("grouped_light-" + n);
		JSONArray children = new JSONArray();
		for (int l : lights) {
			children.put(type.equals("room") ? ref(uuid("light-device-" + l), "device") : ref(uuid("light-" + l), "light"));
		}
		add(new JSONObject().put("id", id).put("id_v1", "/groups/" + n).put("type", type)
				.put("metadata", new JSONObject().put("name", name).put("archetype", archetype))
				.put("children", children).put("services", new JSONArray().put(ref(gl, "grouped_light"))));
		add(new JSONObject().put("id", gl).put("id_v1", "/groups/" + n).put("type", "grouped_light")
				.put("owner", ref(id, type)).put("on", new JSONObject().put("on", false))
				.put("dimming", new JSONObject().put("brightness", 0.0)));
	}

	static void scene(String name, int group, int[] lights, boolean on, double brightness, int mirek, double[] xy) {
		JSONArray actions = new JSONArray();
		for (int l : lights) {
			JSONObject action = new JSONObject().put("on", new JSONObject().put("on", on))
					.put("dimming", new JSONObject().put("brightness", brightness));
			if (xy != null) action.put("color", new JSONObject().put("xy", new JSONObject().put("x", xy[0]).put("y", xy[1])));
			else action.put("color_temperature", new JSONObject().put("mirek", mirek));
			actions.put(new JSONObject().put("target", ref(uuid("light-" + l), "light")).put("action", action));
		}
		add(new JSONObject().put("id", uuid("scene-" + name)).put("id_v1", "/scenes/" + name.toLowerCase()).put("type", "scene")
				.put("metadata", new JSONObject().put("name", name)).put("group", ref(uuid("room-" + group), "room"))
				.put("actions", actions));
	}

	static List<JSONObject> ofType(String type) {
		List<JSONObject> list = new ArrayList<>();
		synchronized (resources) {
			for (JSONObject r : resources.values()) {
				if (r.getString("type").equals(type)) list.add(r);
			}
		}
		return list;
	}

	static JSONObject byV1(String type, int n) {
		for (JSONObject r : ofType(type)) {
			if (r.optString("id_v1").equals((type.equals("light") ? "/lights/" : "/groups/") + n)) return r;
		}
		throw new IllegalArgumentException("no " + type + " " + n);
	}

	/** The lights a grouped light switches: the lights of its room's devices or of its zone. */
	static List<JSONObject> lightsOf(JSONObject groupedLight) {
		List<JSONObject> lights = new ArrayList<>();
		JSONObject owner = resources.get(groupedLight.getJSONObject("owner").getString("rid"));
		for (Object c : owner.getJSONArray("children")) {
			JSONObject child = resources.get(((JSONObject) c).getString("rid"));
			if (child.getString("type").equals("light")) lights.add(child);
			else for (Object s : child.getJSONArray("services")) {
				JSONObject service = (JSONObject) s;
				if (service.getString("rtype").equals("light")) lights.add(resources.get(service.getString("rid")));
			}
		}
		return lights;
	}

	// ---- requests ----

	static void handle(HttpExchange ex) {
		try {
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String key = ex.getRequestHeaders().getFirst("hue-application-key");
			System.out.println("<< " + method + " " + path + (body.isEmpty() ? "" : " " + body));

			if (method.equals("POST") && path.equals("/api")) {
				pair(ex, body);
				return;
			}
			if (path.startsWith("/api/")) {
				v1(ex, method, path.substring(5).split("/"), body);
				return;
			}
			if (key == null || !keys.contains(key)) {
				reply(ex, 403, error("unauthorized user"));
				return;
			}
			if (method.equals("GET") && path.equals("/eventstream/clip/v2")) {
				stream(ex);
				return;
			}
			String[] p = path.replaceFirst("^/clip/v2/resource/?", "").split("/");
			if (!path.startsWith("/clip/v2/resource")) {
				reply(ex, 404, error("Not Found"));
			} else if (method.equals("GET")) {
				JSONArray data = new JSONArray();
				synchronized (resources) {
					for (JSONObject r : resources.values()) {
						if ((p[0].isEmpty() || r.getString("type").equals(p[0])) && (p.length < 2 || r.getString("id").equals(p[1]))) {
							data.put(new JSONObject(r.toString()));
						}
					}
				}
				if (p.length >= 2 && data.isEmpty()) reply(ex, 404, error("Not Found"));
				else reply(ex, 200, new JSONObject().put("data", data).put("errors", new JSONArray()));
			} else if (method.equals("PUT") && p.length == 2) {
				JSONObject r = resources.get(p[1]);
				if (r == null || !r.getString("type").equals(p[0])) {
					reply(ex, 404, error("Not Found"));
					return;
				}
				String problem = change(r, new JSONObject(body));
				if (problem != null) reply(ex, 400, error(problem));
				else reply(ex, 200, new JSONObject().put("data", new JSONArray().put(ref(r.getString("id"), r.getString("type"))))
						.put("errors", new JSONArray()));
			} else {
				reply(ex, 405, error("method not allowed"));
			}
		} catch (Exception e) {
			System.out.println("!! " + e);
			try {
				reply(ex, 400, error(String.valueOf(e.getMessage())));
			} catch (Exception ignore) {
			}
		}
	}

	static JSONObject error(String description) {
		return new JSONObject().put("data", new JSONArray()).put("errors", new JSONArray().put(new JSONObject().put("description", description)));
	}

	static void reply(HttpExchange ex, int status, Object json) throws Exception {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Only devicetype is read from the body. A request asking for a client key still gets only a
	 * username back, while the real bridge also returns a clientkey when generateclientkey is
	 * true.
	 */
	static void pair(HttpExchange ex, String body) throws Exception {
		String devicetype = new JSONObject(body.isBlank() ? "{}" : body).optString("devicetype", "");
		if (System.currentTimeMillis() > linkPressedUntil) {
			reply(ex, 200, new JSONArray().put(new JSONObject().put("error", new JSONObject().put("type", 101)
					.put("address", "").put("description", "link button not pressed"))));
			return;
		}
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.add(key);
		System.out.println("   paired \"" + devicetype + "\", application key " + key);
		reply(ex, 200, new JSONArray().put(new JSONObject().put("success", new JSONObject().put("username", key))));
	}

	/** The v1 on/off form: /api/<key>/lights/<n>/state or /api/<key>/groups/<n>/action. */
	static void v1(HttpExchange ex, String method, String[] p, String body) throws Exception {
		if (!keys.contains(p[0])) {
			reply(ex, 200, new JSONArray().put(new JSONObject().put("error", new JSONObject().put("type", 1)
					.put("address", "/").put("description", "unauthorized user"))));
			return;
		}
		if (!method.equals("PUT") || p.length != 4) {
			reply(ex, 404, new JSONArray());
			return;
		}
		boolean on = new JSONObject(body).getBoolean("on");
		JSONObject target = p[1].equals("lights") ? byV1("light", Integer.parseInt(p[2])) : byV1("grouped_light", Integer.parseInt(p[2]));
		change(target, new JSONObject().put("on", new JSONObject().put("on", on)));
		reply(ex, 200, new JSONArray().put(new JSONObject().put("success",
				new JSONObject().put("/" + p[1] + "/" + p[2] + "/" + p[3] + "/on", on))));
	}

	static void stream(HttpExchange ex) throws Exception {
		BlockingQueue<String> queue = new LinkedBlockingQueue<>();
		streams.add(queue);
		ex.getResponseHeaders().set("Content-Type", "text/event-stream");
		ex.sendResponseHeaders(200, 0);
		System.out.println("   event stream opened (" + streams.size() + " open)");
		try (OutputStream out = ex.getResponseBody()) {
			out.write(": hi\n\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			while (true) {
				out.write(queue.take().getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (Exception e) {
			System.out.println("   event stream closed");
		} finally {
			streams.remove(queue);
		}
	}

	// ---- changes ----

	/** Applies a v2 body to a resource, then sends the changes on the event stream; returns an error text or null. */
	static String change(JSONObject r, JSONObject body) {
		List<JSONObject> updates = new ArrayList<>();
		synchronized (resources) {
			switch (r.getString("type")) {
				case "light": {
					String problem = checkLight(body);
					if (problem != null) return problem;
					applyLight(r, body, updates);
					break;
				}
				case "grouped_light": {
					String problem = checkLight(body);
					if (problem != null) return problem;
					for (JSONObject light : lightsOf(r)) applyLight(light, body, updates);
					break;
				}
				case "scene": {
					// A scene accepts only recall here, and the contents of the recall object are
					// not read; each stored action is simply applied. The real v2 interface also
					// takes other scene fields in a PUT, such as metadata.
					if (!body.has("recall")) return "only recall is supported here";
					System.out.println("   scene " + r.getJSONObject("metadata").getString("name") + " recalled");
					for (Object a : r.getJSONArray("actions")) {
						JSONObject action = (JSONObject) a;
						applyLight(resources.get(action.getJSONObject("target").getString("rid")), action.getJSONObject("action"), updates);
					}
					break;
				}
				case "device": {
					// Only identify is accepted. The real v2 interface also lets a PUT change a
					// device's metadata, such as its name.
					if (!body.has("identify")) return "only identify is supported here";
					System.out.println("   device " + r.getJSONObject("metadata").getString("name") + " identifies itself (blinks)");
					return null;
				}
				// Rooms, zones, sensors and buttons end here, so a PUT on them fails. The real v2
				// interface accepts some of these, for example renaming a room through its
				// metadata.
				default:
					return "resource type " + r.getString("type") + " cannot be changed";
			}
			for (JSONObject g : ofType("grouped_light")) updateGroup(g, updates);
		}
		send(updates);
		return null;
	}

	static String checkLight(JSONObject body) {
		String effect = body.has("effects") ? body.getJSONObject("effects").optString("effect", null)
				: body.has("effects_v2") ? body.getJSONObject("effects_v2").getJSONObject("action").optString("effect", null) : null;
		if (effect != null && !EFFECTS.contains(effect)) return "invalid value for effect: " + effect;
		return null;
	}

	static void applyLight(JSONObject light, JSONObject body, List<JSONObject> updates) {
		JSONObject before = new JSONObject(light.toString());
		if (body.has("on")) light.getJSONObject("on").put("on", body.getJSONObject("on").getBoolean("on"));
		if (body.has("dimming")) light.getJSONObject("dimming").put("brightness", clamp(body.getJSONObject("dimming").getDouble("brightness"), 0, 100));
		if (body.has("dimming_delta")) {
			JSONObject d = body.getJSONObject("dimming_delta");
			double delta = d.getDouble("brightness_delta") * (d.getString("action").equals("down") ? -1 : d.getString("action").equals("up") ? 1 : 0);
			light.getJSONObject("dimming").put("brightness", clamp(light.getJSONObject("dimming").getDouble("brightness") + delta, 0, 100));
		}
		if (body.has("color")) {
			JSONObject xy = body.getJSONObject("color").getJSONObject("xy");
			light.getJSONObject("color").put("xy", new JSONObject().put("x", xy.getDouble("x")).put("y", xy.getDouble("y")));
			light.getJSONObject("color_temperature").put("mirek", JSONObject.NULL).put("mirek_valid", false);
		}
		if (body.has("color_temperature")) {
			light.getJSONObject("color_temperature").put("mirek", (int) clamp(body.getJSONObject("color_temperature").getInt("mirek"), 153, 500)).put("mirek_valid", true);
		}
		if (body.has("color_temperature_delta")) {
			JSONObject d = body.getJSONObject("color_temperature_delta");
			int mirek = light.getJSONObject("color_temperature").optInt("mirek", 366);
			int delta = d.getInt("mirek_delta") * (d.getString("action").equals("down") ? -1 : d.getString("action").equals("up") ? 1 : 0);
			light.getJSONObject("color_temperature").put("mirek", (int) clamp(mirek + delta, 153, 500)).put("mirek_valid", true);
		}
		String effect = body.has("effects") ? body.getJSONObject("effects").optString("effect", null)
				: body.has("effects_v2") ? body.getJSONObject("effects_v2").getJSONObject("action").optString("effect", null) : null;
		if (effect != null) {
			light.getJSONObject("effects").put("effect", effect).put("status", effect);
			light.getJSONObject("effects_v2").getJSONObject("status").put("effect", effect);
		}

		// one update item per changed part, as the bridge sends them
		for (String part : new String[] { "on", "dimming", "color", "color_temperature", "effects" }) {
			if (!before.get(part).toString().equals(light.get(part).toString())) {
				updates.add(item(light).put(part, new JSONObject(light.get(part).toString())));
			}
		}
		if (!before.toString().equals(light.toString())) System.out.println("   " + describe(light));
	}

	/** A grouped light is on when any of its lights is, at the mean brightness of those that are on. */
	static void updateGroup(JSONObject g, List<JSONObject> updates) {
		boolean on = false;
		double sum = 0;
		int count = 0;
		for (JSONObject light : lightsOf(g)) {
			if (light.getJSONObject("on").getBoolean("on")) {
				on = true;
				sum += light.getJSONObject("dimming").getDouble("brightness");
				count++;
			}
		}
		double brightness = count == 0 ? 0 : Math.round(sum / count * 100) / 100.0;
		if (g.getJSONObject("on").getBoolean("on") != on) {
			g.getJSONObject("on").put("on", on);
			updates.add(item(g).put("on", new JSONObject().put("on", on)));
		}
		if (g.getJSONObject("dimming").getDouble("brightness") != brightness) {
			g.getJSONObject("dimming").put("brightness", brightness);
			updates.add(item(g).put("dimming", new JSONObject().put("brightness", brightness)));
		}
	}

	static JSONObject item(JSONObject r) {
		JSONObject item = new JSONObject().put("id", r.getString("id")).put("type", r.getString("type"));
		if (r.has("id_v1")) item.put("id_v1", r.getString("id_v1"));
		if (r.has("owner")) item.put("owner", r.getJSONObject("owner"));
		return item;
	}

	static void send(List<JSONObject> updates) {
		if (updates.isEmpty()) return;
		JSONArray message = new JSONArray().put(new JSONObject().put("creationtime", Instant.now().toString())
				.put("id", UUID.randomUUID().toString()).put("type", "update").put("data", new JSONArray(updates)));
		String text = "id: " + System.currentTimeMillis() + ":0\ndata: " + message + "\n\n";
		for (BlockingQueue<String> q : streams) q.add(text);
		System.out.println(">> event: " + message);
	}

	static double clamp(double v, double min, double max) {
		return Math.max(min, Math.min(max, v));
	}

	static String describe(JSONObject light) {
		JSONObject xy = light.getJSONObject("color").getJSONObject("xy");
		return "light " + light.getString("id_v1").replace("/lights/", "") + " '" + light.getJSONObject("metadata").getString("name") + "': "
				+ (light.getJSONObject("on").getBoolean("on") ? "on" : "off")
				+ ", brightness " + light.getJSONObject("dimming").getDouble("brightness")
				+ ", xy " + xy.getDouble("x") + "," + xy.getDouble("y")
				+ ", mirek " + light.getJSONObject("color_temperature").opt("mirek")
				+ ", effect " + light.getJSONObject("effects").getString("effect");
	}

	/** "#RRGGBB" to xy, with the sRGB curve and wide-gamut matrix the program itself uses. */
	static double[] hexToXy(String hex) {
		int rgb = Integer.parseInt(hex.replace("#", ""), 16);
		double[] c = { (rgb >> 16 & 255) / 255.0, (rgb >> 8 & 255) / 255.0, (rgb & 255) / 255.0 };
		for (int i = 0; i < 3; i++) c[i] = c[i] > 0.04045 ? Math.pow((c[i] + 0.055) / 1.055, 2.4) : c[i] / 12.92;
		double x = c[0] * 0.664511 + c[1] * 0.154324 + c[2] * 0.162028;
		double y = c[0] * 0.283881 + c[1] * 0.668433 + c[2] * 0.047685;
		double z = c[0] * 0.000088 + c[1] * 0.072310 + c[2] * 0.986039;
		double sum = x + y + z;
		return sum == 0 ? new double[] { 0, 0 } : new double[] { x / sum, y / sum };
	}

	// ---- typed commands ----

	static void command(String[] a) {
		switch (a[0].toLowerCase()) {
			case "":
				break;
			case "help":
				System.out.println("link                      press the link button (pairing works for 30 s)\n"
						+ "list                      lights, groups, sensors and keys\n"
						+ "light <n> on|off          switch light n\n"
						+ "bri <n> <0-100>           set the brightness of light n\n"
						+ "color <n> #RRGGBB|<x> <y> set the colour of light n\n"
						+ "group <n> on|off          switch every light of group (room/zone) n\n"
						+ "button <1-4> [event]      press a switch button (initial_press, repeat, short_release,\n"
						+ "                          long_release, long_press; initial_press when not given)\n"
						+ "motion on|off             the sensor sees motion / no more motion\n"
						+ "lux <lux>                 the sensor's light level\n"
						+ "temp <celsius>            the sensor's temperature\n"
						+ "quit");
				break;
			case "link":
				linkPressedUntil = System.currentTimeMillis() + 30000;
				System.out.println("   link button pressed: pairing is open for 30 s");
				break;
			case "list":
				for (JSONObject l : ofType("light")) System.out.println("   " + describe(l) + "  [" + l.getString("id") + "]");
				for (String type : new String[] { "room", "zone" }) {
					for (JSONObject g : ofType(type)) {
						JSONObject gl = resources.get(g.getJSONArray("services").getJSONObject(0).getString("rid"));
						System.out.println("   " + type + " " + g.getString("id_v1").replace("/groups/", "") + " '" + g.getJSONObject("metadata").getString("name")
								+ "': " + (gl.getJSONObject("on").getBoolean("on") ? "on" : "off") + ", brightness " + gl.getJSONObject("dimming").getDouble("brightness"));
					}
				}
				for (JSONObject s : ofType("scene")) System.out.println("   scene '" + s.getJSONObject("metadata").getString("name") + "' [" + s.getString("id") + "]");
				System.out.println("   sensor: motion " + ofType("motion").get(0).getJSONObject("motion").getBoolean("motion")
						+ ", light level " + ofType("light_level").get(0).getJSONObject("light").getInt("light_level")
						+ ", temperature " + ofType("temperature").get(0).getJSONObject("temperature").getDouble("temperature"));
				System.out.println("   keys: " + keys + ", event streams open: " + streams.size());
				break;
			case "light":
				change(byV1("light", Integer.parseInt(a[1])), new JSONObject().put("on", new JSONObject().put("on", a[2].equalsIgnoreCase("on"))));
				break;
			case "bri":
				change(byV1("light", Integer.parseInt(a[1])), new JSONObject().put("dimming", new JSONObject().put("brightness", Double.parseDouble(a[2]))));
				break;
			case "color": {
				double[] xy = a[2].startsWith("#") ? hexToXy(a[2]) : new double[] { Double.parseDouble(a[2]), Double.parseDouble(a[3]) };
				change(byV1("light", Integer.parseInt(a[1])), new JSONObject().put("color", new JSONObject().put("xy", new JSONObject().put("x", xy[0]).put("y", xy[1]))));
				break;
			}
			case "group":
				change(byV1("grouped_light", Integer.parseInt(a[1])), new JSONObject().put("on", new JSONObject().put("on", a[2].equalsIgnoreCase("on"))));
				break;
			case "button": {
				JSONObject button = resources.get(uuid("button-" + Integer.parseInt(a[1])));
				String event = a.length > 2 ? a[2] : "initial_press";
				JSONObject report = new JSONObject().put("event", event).put("updated", Instant.now().toString());
				button.getJSONObject("button").put("button_report", report);
				send(List.of(item(button).put("button", new JSONObject().put("button_report", report).put("last_event", event))));
				break;
			}
			case "motion": {
				JSONObject motion = ofType("motion").get(0);
				boolean seen = a[1].equalsIgnoreCase("on");
				JSONObject report = new JSONObject().put("motion", seen).put("changed", Instant.now().toString());
				motion.put("motion", new JSONObject().put("motion", seen).put("motion_valid", true).put("motion_report", report));
				send(List.of(item(motion).put("motion", new JSONObject(motion.getJSONObject("motion").toString()))));
				break;
			}
			case "lux": {
				JSONObject level = ofType("light_level").get(0);
				int value = (int) Math.round(10000 * Math.log10(Math.max(1, Double.parseDouble(a[1]))) + 1);
				JSONObject report = new JSONObject().put("light_level", value).put("changed", Instant.now().toString());
				level.put("light", new JSONObject().put("light_level", value).put("light_level_valid", true).put("light_level_report", report));
				send(List.of(item(level).put("light", new JSONObject(level.getJSONObject("light").toString()))));
				break;
			}
			case "temp": {
				JSONObject temperature = ofType("temperature").get(0);
				double value = Double.parseDouble(a[1]);
				JSONObject report = new JSONObject().put("temperature", value).put("changed", Instant.now().toString());
				temperature.put("temperature", new JSONObject().put("temperature", value).put("temperature_valid", true).put("temperature_report", report));
				send(List.of(item(temperature).put("temperature", new JSONObject(temperature.getJSONObject("temperature").toString()))));
				break;
			}
			case "quit":
				System.exit(0);
				break;
			default:
				System.out.println("? unknown command, type \"help\"");
		}
	}
}
