/*
 * Talks to Hue bridges over HTTPS. It keeps one event-stream thread per bridge in a shared static
 * map keyed by bridge address. It parses each incoming event message and dispatches the events,
 * and it looks up resources by id across every bridge in HueManager.bridges. sendRequest wraps
 * every raw reply in HueResponseError. loadResources builds a bridge's devices and sensors from
 * its resource listing, and the find methods only see what has been added to the bridges this way
 * or otherwise.
 */
package app.hue;

import app.core.logging.Logger;
import app.desktop.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HueManager2 {
	/**
	 * Running stream threads keyed by bridge address, kept so the next call to startEventStreams
	 * can stop them.
	 */
	private static final Map<String, EventStreamThread> eventStreams;

	static {
		eventStreams = new HashMap<>();
	}

	public static void startEventStreams() {
		// Old threads are stopped and forgotten first, so a restart does not leave previous
		// streams running alongside the new ones.
		eventStreams.values().forEach(EventStreamThread::stopStream);
		eventStreams.clear();

		for (HueBridge bridge : HueManager.bridges) {
			EventStreamThread thread;
			// The thread is stored under its bridge address before it starts. handleEvent is the
			// callback that receives each message together with that address.
			eventStreams.put(bridge.getAddress(),
					(thread = new EventStreamThread(
							bridge.getAddress(),
							bridge.getApplicationKey(),
							HueManager2::handleEvent
					))
			);
			thread.start();
		}
	}

	private static void handleEvent(String bridgeAddress, String data) {
		try {
			// Each message is a JSON array of event objects. The first element that fails to parse
			// or dispatch ends the loop, so later elements of the same message are dropped, and
			// the whole message text is logged.
			JSONArray arr = new JSONArray(data);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jo;
				if ((jo = arr.getJSONObject(i)) != null) {
					HueEvent e;
					(e = HueEvent.parse(jo)).dispatch();
				}
			}
		} catch (Exception e) {
			Logger.getInstance().error("Philips Hue", "Failed to process this event message: " + data);
			Logger.getInstance().error("Philips Hue", "Reason: " + e.getMessage());
		}
	}

	public static HueController findDevice(String name) {
		for (HueBridge bridge : HueManager.bridges) {
			for (HueController device : bridge.getDevices()) {
				// Matching on id ignores case. Bridges and devices are scanned in list order and
				// the first hit wins; null comes back when nothing matches.
				if (device.getId().equalsIgnoreCase(name)) {
					return device;
				}
			}
		}
		return null;
	}

	public static HueSensor findSensor(String name) {
		for (HueBridge bridge : HueManager.bridges) {
			for (HueSensor sensor : bridge.getSensors()) {
				if (sensor.getId().equalsIgnoreCase(name)) {
					return sensor;
				}
			}
		}
		return null;
	}

	/**
	 * Within each bridge, sensors are checked before rooms and rooms before grouped light levels,
	 * and one bridge is searched fully before the next. So a room on the first bridge wins over a
	 * sensor with the same id on the second.
	 */
	public static HueSource findResource(String name) {
		for (HueBridge bridge : HueManager.bridges) {
			for (HueSensor sensor : bridge.getSensors()) {
				if (sensor.getId().equalsIgnoreCase(name)) {
					return sensor;
				}
			}
			for (HueRoom room : bridge.getRooms()) {
				if (room.getId().equalsIgnoreCase(name)) {
					return room;
				}
			}
			for (HueInvalidSource level : bridge.getGroupedLightLevels()) {
				if (level.getId().equalsIgnoreCase(name)) {
					return level;
				}
			}
		}
		return null;
	}

	public static HueResponseError sendRequest(String method, HueBridge bridge, String path, String body) {
		try {
			// Each call builds a fresh TLS context around TrustAllCertificates, so the bridge's
			// certificate is not checked against any issuer.
			TrustManager[] trustManagers = new TrustManager[]{new TrustAllCertificates()};
			SSLContext sslContext;
			(sslContext = SSLContext.getInstance("TLS")).init(null, trustManagers, new SecureRandom());

			URL url = new URL("https://" + bridge.getAddress() + path);
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestMethod(method);
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			// Any host name is accepted
			connection.setHostnameVerifier((hostname, session) -> true);
			// Every request carries the bridge's application key in the hue-application-key
			// header.
			connection.setRequestProperty("hue-application-key", bridge.getApplicationKey());

			// A null or empty body sends no payload and no Content-Type, as for the GET in
			// loadResources.
			if (body != null && !body.isEmpty()) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream os = connection.getOutputStream()) {
					byte[] input = body.getBytes(StandardCharsets.UTF_8);
					os.write(input, 0, input.length);
					os.flush();
				}
			}

			int status = connection.getResponseCode();
			// Only 200 and 201 count as success, and in both cases the body is read as UTF-8 and
			// handed back unchanged.
			if (status == HttpURLConnection.HTTP_CREATED || status == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)
				);
				String response = StringUtils.readAll(in);
				return new HueResponseError(response);

			} else {
				// For other statuses the error stream is preferred and logged. The plain input
				// stream is tried only when there is no error stream, and the literal Error is
				// returned when neither exists.
				if (connection.getErrorStream() != null) {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8)
					);
					String response = StringUtils.readAll(in);
					Logger.getInstance().error("Philips Hue", "HTTP request to bridge " + bridge.getAddress() + " failed (1): " + response);
					return new HueResponseError(response);

				} else if (connection.getInputStream() != null) {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)
					);
					String response = StringUtils.readAll(in);
					return new HueResponseError(response);
				}
				return new HueResponseError("Error");
			}
		} catch (ProtocolException e) {
			Logger.getInstance().error("Philips Hue", "Error HTTP request, protocol exception: " + e.getLocalizedMessage());
		} catch (MalformedURLException e) {
			Logger.getInstance().error("Philips Hue", "Error HTTP request, malformed URL: " + e.getLocalizedMessage());
		} catch (IOException e) {
			Logger.getInstance().error("Philips Hue", "Error HTTP request, IO: " + e.getLocalizedMessage());
		} catch (Exception e) {
			Logger.getInstance().error("Philips Hue", "Error HTTP request: " + e.getLocalizedMessage());
		}
		// This is reached only after a caught exception, which has already been logged, and the
		// caller gets a response built from an empty string.
		return new HueResponseError("");
	}

	public static void loadResources(HueBridge bridge) {
		// One GET lists every resource of the bridge under the data array.
		String path = "/clip/v2/resource";
		HueResponseError response = sendRequest("GET", bridge, path, null);
		// An unreachable or v1-only bridge is reported and skipped, so the other bridges still load.
		if (response.hasError()) {
			response.logError();
			return;
		}
		String body = response.getRawBody();
		// A body that is not a JSON object makes this constructor throw out of loadResources.
		JSONObject jo = new JSONObject(body);
		JSONArray resources;
		if ((resources = jo.optJSONArray("data")) != null) {
			for (int i = 0; i < resources.length(); i++) {
				Object resource;
				// Entries that are not objects are skipped, and so is every type other than
				// device.
				if ((resource = resources.get(i)) instanceof JSONObject) {
					JSONObject resourceJo;
					String type;
					switch ((type = (resourceJo = (JSONObject) resource).optString("type"))) {
						case "device":
							HueController device;
							// A device entry becomes a controller if HueController.fromJson
							// accepts it, otherwise a sensor if HueSensor.fromJson does, and is
							// dropped if neither does. Both receive the whole resource array along
							// with the entry. A new sensor reports its status right after it is
							// added.
							if ((device = HueController.fromJson(resourceJo, resources)) != null) {
								bridge.addDevice(device);
							} else {
								HueSensor sensor;
								if ((sensor = HueSensor.fromJson(resourceJo, resources)) != null) {
									bridge.addSensor(sensor);
									sensor.reportStatus();
								}
							}
							break;
					}
				}
			}
		}
	}

}
