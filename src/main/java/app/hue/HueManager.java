/*
 * Keeps a shared list of Hue bridges, rebuilds it from stored preferences and finds lights, rooms
 * and zones by id across the bridges. reloadBridges parses the pipe-separated bridge list, adds
 * one more bridge from the separate address and key preferences, and has each bridge load its
 * lights, groups, scenes and grouped light levels. It then sorts the loaded lists and registers
 * text placeholders whose formatters read the live HueLight and HueSensor objects. The static
 * loaders fetch REST endpoints under the bridge's api path and key, and fill the bridge through
 * its add methods. saveBridges writes the list back in the format reloadBridges splits.
 */
package app.hue;

import app.core.actions.ActionUtils;
import app.core.launcher.ChoiceOption;
import app.core.logging.Logger;
import app.core.state.State;
import app.core.state.StateGroup;
import app.core.state.StateRegistry;
import app.core.utilities.Pref;
import app.desktop.HttpFetcher;
import app.desktop.ImageLoader;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.image.Image;

import org.json.JSONObject;

public final class HueManager {

	/**
	 * The codes match the type that the loaders pass to HueLight and that findResourceOfType
	 * tests: 1 for a light, 2 for a room, 3 for a zone. Zone is listed before room, so list
	 * position and code differ.
	 */
	public static final ArrayList<ChoiceOption> resourceTypeOptions;
	/**
	 * Codes 1 to 5 follow list order, from the initial press to the long press.
	 */
	public static final ArrayList<ChoiceOption> buttonEventOptions;

	static {
		resourceTypeOptions = new ArrayList<>();
		resourceTypeOptions.add(new ChoiceOption(1, Messages.get("Option.Hue_type_light")));
		resourceTypeOptions.add(new ChoiceOption(3, Messages.get("Option.Hue_type_zone")));
		resourceTypeOptions.add(new ChoiceOption(2, Messages.get("Option.Hue_type_room")));

		buttonEventOptions = new ArrayList<>();
		buttonEventOptions.add(new ChoiceOption(1, Messages.get("Option.Hue_button_event_initial")));
		buttonEventOptions.add(new ChoiceOption(2, Messages.get("Option.Hue_button_event_repeat")));
		buttonEventOptions.add(new ChoiceOption(3, Messages.get("Option.Hue_button_event_short_release")));
		buttonEventOptions.add(new ChoiceOption(4, Messages.get("Option.Hue_button_event_long_release")));
		buttonEventOptions.add(new ChoiceOption(5, Messages.get("Option.Hue_button_event_long_press")));
	}

	/**
	 * Every lookup below walks this list in order and returns the first bridge with a match.
	 */
	public static ArrayList<HueBridge> bridges = new ArrayList<HueBridge>();
	public static Image icon;
	/**
	 * Starts from the enabled preference; markConfigSaved flips it to true so the saved preference
	 * is written at most once per run.
	 */
	private static AtomicBoolean configSaved = new AtomicBoolean(Pref.getInstance().isHueEnabled());

	/**
	 * Every endpoint URL in this class is built from this prefix, with the address inserted as
	 * stored.
	 */
	private static String baseUrl(HueBridge bridge) {
		return "https://" + bridge.getAddress() + "/";
	}

	public static final String apiUrl(HueBridge bridge) {
		return baseUrl(bridge) + "api";
	}

	/**
	 * The trailing slash lets resource names be appended directly; for example, lightsUrl adds
	 * "lights" to form api/key/lights.
	 */
	private static String userUrl(HueBridge bridge) {
		return baseUrl(bridge) + "api/" + bridge.getApplicationKey() + "/";
	}

	/**
	 * reloadBridges fills the bridge list before the icon is loaded and before
	 * HueManager2.startEventStreams is called.
	 */
	public static void initialize() {
		reloadBridges();
		icon = ImageLoader.getInstance().loadImage("cat_hue.png", 16, 16);

		HueManager2.startEventStreams();
	}

	public static void reloadBridges() {
		// Clearing first makes a reload replace the current bridges rather than add to them.
		bridges.clear();

		String lights = Pref.getInstance().getHueBridges();
		// The pipe is escaped because split takes a regular expression; entries for which
		// HueBridge.parse returns null are skipped.
		String[] addresses = lights.split("\\|");
		for (String address: addresses) {
			HueBridge bridge = HueBridge.parse(address);

			if (bridge != null) {
				bridges.add(bridge);
			}
		}

		// The separate address and key preferences become one more bridge, appended after the
		// listed ones, but only when both are non-blank after trimming.
		String address = Pref.getInstance().getHueAddress();
		String applicationKey = Pref.getInstance().getHueApplicationKey();
		if (!address.trim().isEmpty() && !applicationKey.trim().isEmpty()) {
			HueBridge bridge = new HueBridge();
			bridge.setAddress(address);
			bridge.setApplicationKey(applicationKey);

			bridges.add(bridge);
		}

		for (HueBridge b: bridges) {
			HueBridge bridge = b;

			if (bridge.isConnected()) {
				Logger.getInstance().info("Philips Hue", "The Philips Hue bridge ("
					+ bridge.getAddress() + ") supports Hue V2!");
			}

			bridge.loadLights();
			bridge.loadRoomsAndGroups();
			bridge.loadScenes();
			bridge.loadGroupedLightLevels();
			HueManager2.loadResources(bridge);
		}

		for (HueBridge b: bridges) {

			HueBridge bridge = b;
			// The Rooms count comes from getGroupedLights, which is where loadRoomsAndGroups puts
			// groups of type Room.
			String result = "[Lights]  " + bridge.getLights().size()
				+ "\n" + "[Rooms]   " + bridge.getGroupedLights().size()
				+ "\n" + "[Zones]   " + bridge.getZones().size()
				+ "\n" + "[Scenes]  " + bridge.getScenes().size()
				+ "\n" + "[Buttons] " + bridge.getDevices().size()
				+ "\n" + "[Sensors] " + bridge.getSensors().size();

			Logger.getInstance().info("Philips Hue", "Ignored Objects: " + bridge.getGroupedLightLevels().size());
			Logger.getInstance().info("Philips Hue", ActionUtils.indentLines(result, 0, 37));

			// Sorting uses HueLight's natural ordering and runs after every bridge has loaded, so
			// registerVariables iterates the sorted lists.
			Collections.sort(bridge.getLights());
			Collections.sort(bridge.getGroupedLights());
			Collections.sort(bridge.getZones());
		}

		// The saved flag is set only when at least one bridge was found.
		if (bridges.size() > 0) markConfigSaved();

		// Runs last because it iterates the lights and sensors loaded above.
		registerVariables();
	}

	// Registers the dynamic text placeholders for the lights, rooms and sensors of each bridge
	private static void registerVariables() {
		StateGroup hue = new StateGroup(Messages.get("Option.Hue_type_light"));
		StateGroup lightBrightnessGroup = new StateGroup(Messages.get("Generic.brightness"));
		StateGroup lightOnOffGroup = new StateGroup(Messages.get("General_on") + " / " + Messages.get("General_off"));

		StateGroup room = new StateGroup(Messages.get("Option.Hue_type_room"));
		StateGroup roomOnOffGroup = new StateGroup(Messages.get("General_on") + " / " + Messages.get("General_off"));

		StateGroup zone = new StateGroup(Messages.get("Option.Hue_type_zone"));

		StateGroup button = new StateGroup(Messages.get("Option.Hue_type_button"));

		StateGroup sensors = new StateGroup(Messages.get("Option.Hue_type_sensor"));
		StateGroup sensorLightLevelGroup = new StateGroup(Messages.get("Hue.state.sensor_event_light_level_state"));
		StateGroup sensorTemperatureGroup = new StateGroup(Messages.get("Hue.state.sensor_event_temperature_state"));

		for (HueBridge b: bridges) {

			HueBridge bridge = b;

			// Only connected bridges contribute placeholders; the others are skipped entirely.
			if (bridge.isConnected()) {
				for (HueLight r: bridge.getLights()) {
					HueLight light = r;

					// Spaces are removed from the id in the placeholder but kept in the state id;
					// a light with id "a b" gets state id "a b_br_hue" and placeholder
					// "$HueLightBrightnessab".
					String id = light.id + "_br_hue";
					String key = "$HueLightBrightness" + light.id.replace(" ", "");

					State state = new State();
					state.setStateId(id);
					state.setLabel(light.name + " (" + Messages.get("Generic.brightness") + ")");
					state.setPlaceholder(key);
					// The lambda captures the HueLight object itself, so every formatting pass
					// reads its current brightness; any exception is logged and the text is
					// returned with the placeholder left in place.
					state.setFormatter((s, text) -> {
						try {
							text = text.replace(key, light.getBrightness() + "");
						} catch (Exception e) {
							Logger.getInstance().error("DynamicText", "Failed parsing light brightness: " + e.getMessage());
						}

						return text;
					});

					state.clearEnabledMode3(false);
					state.setEnabledMode2(true);
					state.setEnabledMode1(true);

					lightBrightnessGroup.addState(state);


					String id2 = light.id + "_oo_hue";
					String key2 = "$HueLightOnOff" + light.id.replace(" ", "");

					State state2 = new State();
					state2.setStateId(id2);
					state2.setLabel(light.name + " (" + Messages.get("General_on") + " / " + Messages.get("General_off") + ")");
					state2.setPlaceholder(key2);
					state2.setFormatter((s, text) -> {
						try {
							// The words On and Off are inserted as literal English text, not
							// looked up through Messages.
							text = text.replace(key2, light.isOn() ? "On" : "Off");
						} catch (Exception e) {
							Logger.getInstance().error("DynamicText", "Failed parsing light On Off state: " + e.getMessage());
						}

						return text;
					});

					state2.clearEnabledMode3(false);
					state2.setEnabledMode2(true);
					state2.setEnabledMode1(true);

					lightOnOffGroup.addState(state2);
				}

				// Rooms come from getGroupedLights and use the "$HueRoomOnOff" prefix, so their
				// placeholders stay apart from the light ones even when the ids are equal.
				for (HueLight r: bridge.getGroupedLights()) {
					HueLight light = r;

					String id2 = light.id + "_oo_room_hue";
					String key2 = "$HueRoomOnOff" + light.id.replace(" ", "");

					State state2 = new State();
					state2.setStateId(id2);
					state2.setLabel(light.name + " (" + Messages.get("General_on") + " / " + Messages.get("General_off") + ")");
					state2.setPlaceholder(key2);
					state2.setFormatter((s, text) -> {
						try {
							text = text.replace(key2, light.isOn() ? "On" : "Off");
						} catch (Exception e) {
							Logger.getInstance().error("DynamicText", "Failed parsing light On Off state: " + e.getMessage());
						}

						return text;
					});

					state2.clearEnabledMode3(false);
					state2.setEnabledMode2(true);
					state2.setEnabledMode1(true);

					roomOnOffGroup.addState(state2);
				}

				for (HueSensor sensor: bridge.getSensors()) {
					{
						String id = sensor.id + "_lux_sensor_hue";
						String key = "$HueSensorLux" + sensor.id.replace(" ", "");

						State state = new State();
						state.setStateId(id);
						state.setLabel(sensor.getTitle() + " (" + Messages.get("Hue.state.sensor_event_light_level_state") + ")");
						state.setPlaceholder(key);
						state.setFormatter((s, text) -> {
							try {
								text = text.replace(key, sensor.getLightLevel() + "");
							} catch (Exception e) {
								Logger.getInstance().error("DynamicText", "Failed parsing sensor lux state: " + e.getMessage());
							}

							return text;
						});

						state.clearEnabledMode3(false);
						state.setEnabledMode2(true);
						state.setEnabledMode1(true);
						state.setMode(1);

						sensorLightLevelGroup.addState(state);
					}

					if (sensor.hasTemperature()) {
						String id = sensor.id + "_temp_sensor_hue";
						String key = "$HueSensorTemp" + sensor.id.replace(" ", "");

						State state = new State();
						state.setStateId(id);
						state.setLabel(sensor.getTitle() + " (" + Messages.get("Hue.state.sensor_event_temperature_state") + ")");
						state.setPlaceholder(key);
						state.setFormatter((s, text) -> {
							try {
								text = text.replace(key, sensor.getTemperature() + "");
							} catch (Exception e) {
								Logger.getInstance().error("DynamicText", "Failed parsing sensor temperature state: " + e.getMessage());
							}

							return text;
						});

						state.clearEnabledMode3(false);
						state.setEnabledMode2(true);
						state.setEnabledMode1(true);
						state.setMode(1);

						sensorTemperatureGroup.addState(state);
					}
				}
			}
		}

		// Each sub group is attached to its parent and sorted only when it holds states, so empty
		// categories never appear.
		if (lightBrightnessGroup.hasItems()) {
			hue.addGroup(lightBrightnessGroup);
			lightBrightnessGroup.sortStates("NO PRIO");
		}

		if (lightOnOffGroup.hasItems()) {
			hue.addGroup(lightOnOffGroup);
			lightOnOffGroup.sortStates("NO PRIO");
		}

		// All top-level groups are registered under the same "hue" key, one addGlobalGroup call
		// for each group that has items.
		if (hue.hasItems()) {
			hue.sortStates("NO PRIO");
			StateRegistry.getInstance().addGlobalGroup("hue", hue, true);
		}

		if (roomOnOffGroup.hasItems()) {
			room.addGroup(roomOnOffGroup);
			roomOnOffGroup.sortStates("NO PRIO");
		}

		if (room.hasItems()) {
			room.sortStates("NO PRIO");
			StateRegistry.getInstance().addGlobalGroup("hue", room, true);
		}

		if (zone.hasItems()) {
			zone.sortStates("NO PRIO");
			StateRegistry.getInstance().addGlobalGroup("hue", zone, true);
		}

		if (button.hasItems()) {
			button.sortStates("NO PRIO");
			StateRegistry.getInstance().addGlobalGroup("hue", button, true);
		}

		if (sensorTemperatureGroup.hasItems()) {
			sensors.addGroup(sensorTemperatureGroup);
			sensorTemperatureGroup.sortStates("NO PRIO");
		}

		if (sensorLightLevelGroup.hasItems()) {
			sensors.addGroup(sensorLightLevelGroup);
			sensorLightLevelGroup.sortStates("NO PRIO");
		}

		if (sensors.hasItems()) {
			sensors.sortStates("NO PRIO");
			StateRegistry.getInstance().addGlobalGroup("hue", sensors, true);
		}
	}

	/**
	 * Each entry is prefixed with a pipe and the leading pipe is then cut off, so bridges x and y
	 * give "|x|y" and then "x|y". With no bridges an empty string is stored. The bridge built from
	 * the separate address and key preferences is in the list too, so it is written here as well.
	 */
	public static void saveBridges() {
		String list = "";

		for (HueBridge b: bridges) {
			HueBridge bridge = b;
			list += "|" + bridge.toString();
		}

		if (!list.trim().isEmpty()) {
			list = list.substring(1);
		}

		Pref.getInstance().setHueBridges(list);
	}

	/**
	 * Addresses are compared ignoring case; a duplicate returns false and nothing is added. The
	 * list is not persisted here, so saveBridges must be called to keep the change.
	 */
	public static boolean addBridge(HueBridge hueBridge) {
		for (HueBridge b: bridges) {
			HueBridge bridge = b;

			if (bridge.getAddress().equalsIgnoreCase(hueBridge.getAddress())) {
				return false;
			}
		}

		bridges.add(hueBridge);

		return true;
	}

	/**
	 * Matches the address ignoring case and returns the first match, or null when none matches.
	 */
	public static HueBridge findBridge(String address) {
		for (HueBridge b: bridges) {
			HueBridge hueBridge = b;

			if (hueBridge.getAddress().equalsIgnoreCase(address)) {
				return hueBridge;
			}
		}
		return null;
	}

	/**
	 * Looks for the first bridge whose address matches ignoring case, removes it from the list and
	 * then persists the list through saveBridges.
	 */
	public static void removeBridge(String address) {
		int index = -1;
		for (int i = 0; i < bridges.size(); i++) {
			if (bridges.get(i).getAddress().equalsIgnoreCase(address)) {
				index = i;
				break;
			}
		}

		bridges.remove(index);

		saveBridges();
	}

	private static String lightsUrl(HueBridge bridge) {
		return userUrl(bridge) + "lights";
	}

	private static String groupsUrl(HueBridge bridge) {
		return userUrl(bridge) + "groups";
	}

	/**
	 * For id "3" this gives the user prefix followed by lights/3/state; groupActionUrl likewise
	 * ends in groups/3/action.
	 */
	public static final String lightStateUrl(HueBridge bridge, String id) {
		return lightsUrl(bridge) + "/" + id + "/state";
	}

	public static final String groupActionUrl(HueBridge bridge, String id) {
		return groupsUrl(bridge) + "/" + id + "/action";
	}

	/**
	 * Returns null when no bridge is loaded.
	 */
	public static HueBridge firstBridge() {
		if (bridges.size() > 0) {
			return bridges.get(0);
		}
		return null;
	}

	public static HueBridge getBridge(String address) {
		return findBridge(address);
	}

	public static HueBridge getDefaultBridge() {
		return firstBridge();
	}

	/**
	 * Delegates to findResourceByName, which compares ids directly, unlike findLight, which strips
	 * "/lights/" or "/groups/" first.
	 */
	public static HueLight getLight(String resourceId) {
		return findResourceByName(resourceId);
	}

	public static HueLight findLight(String resourceId, int type) {
		return findResourceOfType(resourceId, type);
	}

	/**
	 * An empty response is logged as "no lights" and a literal "error" in any case is logged as a
	 * failure; either way nothing is added. Any other text must be a JSON object keyed by light
	 * id, or the JSONObject constructor throws, and that exception is not caught here.
	 */
	public static void loadLights(HueBridge bridge) {
		String json = HttpFetcher.fetch(lightsUrl(bridge));

		if (json.trim().isEmpty()) {
			Logger.getInstance().info("Philips Hue", "The Philips Hue bridge (" + bridge.getAddress() + ") does not have any lights");
			return;
		} else if (json.equalsIgnoreCase("error")) {
			Logger.getInstance().error("Philips Hue", "The Philips Hue bridge (" + bridge.getAddress() + ") cannot be parsed due to an error: " + json);
			return;
		}

		JSONObject root = new JSONObject(json);
		Iterator<String> iter = root.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			// Only object-valued entries become lights, with type code 1; a missing name or type
			// falls back to the default strings.
			if (root.get(key) instanceof JSONObject) {
				String name = ((JSONObject) root.get(key)).optString("name", "Unknown name");
				String type = ((JSONObject) root.get(key)).optString("type", "Unknown Type");

				bridge.addLight(new HueLight(key, name, type, 1));
			}
		}
	}

	public static void loadRoomsAndGroups(HueBridge bridge) {
		String json = HttpFetcher.fetch(groupsUrl(bridge));

		if (json.trim().isEmpty()) {
			Logger.getInstance().info("Philips Hue", "The Philips Hue bridge (" + bridge.getAddress() + ") does not have any groups");
			return;
		} else if (json.equalsIgnoreCase("error")) {
			Logger.getInstance().error("Philips Hue", "The Philips Hue bridge (" + bridge.getAddress() + ") cannot be parsed due to an error: " + json);
			return;
		}

		JSONObject root = new JSONObject(json);
		Iterator<String> iter = root.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			if (root.get(key) instanceof JSONObject) {
				String name = ((JSONObject) root.get(key)).optString("name", "Unknown name");
				String type = ((JSONObject) root.get(key)).optString("type", "Unknown Type");

				// Only Room groups (code 2) and Zone groups (code 3) are kept; groups of any other
				// type are skipped.
				if (type.equalsIgnoreCase("Room")) {
					bridge.addGroupedLight(new HueLight(key, name, type, 2));
				}
				if (type.equalsIgnoreCase("Zone")) {
					bridge.addZone(new HueLight(key, name, type, 3));
				}
			}
		}
	}

	public static void loadScenes(HueBridge bridge) {
		String json = HttpFetcher.fetch(userUrl(bridge) + "scenes");

		if (json.trim().isEmpty()) {
			Logger.getInstance().info("Philips Hue", "The Philips Hue bridge (" + bridge.getAddress() + ") does not have any scenes");
			return;
		} else if (json.equalsIgnoreCase("error")) {
			Logger.getInstance().error("Philips Hue", "The Philips Hue bridge (" + bridge.getAddress() + ") cannot be parsed due to an error: " + json);
			return;
		}

		JSONObject root = new JSONObject(json);
		Iterator<String> iter = root.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			if (root.get(key) instanceof JSONObject) {
				// Each scene object is handed to HueScene.fromGroup together with its key, which
				// serves as the scene id.
				bridge.addScene(HueScene.fromGroup((JSONObject) root.get(key), key));
			}
		}
	}

	public static boolean isEnabled() {
		return Pref.getInstance().isHueEnabled();
	}

	private static void markConfigSaved() {
		if (!configSaved.get()) {
			configSaved.set(true);
			Pref.getInstance().setHueConfigSaved(true);
		}
	}

	/**
	 * True when Hue is enabled in the preferences, or otherwise when at least one bridge is
	 * loaded.
	 */
	public static boolean isAvailable() {
		if (Pref.getInstance().isHueEnabled()) return true;
		return (bridges.size() > 0);
	}

	/**
	 * Each bridge is searched lights first, then rooms, then zones, so an id shared by a light and
	 * a group resolves to the light.
	 */
	public static HueLight findResourceByName(String resourceId) {
		for (HueBridge bridge: bridges) {
			for (HueLight c: bridge.getLights()) {
				HueLight room = c;
				if (room.id.equalsIgnoreCase(resourceId)) {
					return room;
				}
			}
			for (HueLight c: bridge.getGroupedLights()) {
				HueLight room = c;
				if (room.id.equalsIgnoreCase(resourceId)) {
					return room;
				}
			}
			for (HueLight c: bridge.getZones()) {
				HueLight zone = c;
				if (zone.id.equalsIgnoreCase(resourceId)) {
					return zone;
				}
			}
		}
		return null;
	}

	// A type of 0 searches lights, rooms and zones alike
	public static HueLight findResourceOfType(String resourceId, int type) {
		for (HueBridge bridge: bridges) {
			if (type == 0 || type == 1) {
				for (HueLight c: bridge.getLights()) {
					HueLight rc = c;
					// replace removes "/lights/" wherever it occurs, so "/lights/3" matches light
					// "3". Type 2 with "/groups/4" strips that prefix and checks rooms only. A
					// type outside 0 to 3 matches nothing and returns null.
					if (rc.id.equalsIgnoreCase(resourceId.replace("/lights/", ""))) {
						return rc;
					}
				}
			}

			if (type == 0 || type == 2) {
				for (HueLight c: bridge.getGroupedLights()) {
					HueLight rc = c;
					if (rc.id.equalsIgnoreCase(resourceId.replace("/groups/", ""))) {
						return rc;
					}
				}
			}

			if (type == 0 || type == 3) {
				for (HueLight c: bridge.getZones()) {
					HueLight zone = c;
					if (zone.id.equalsIgnoreCase(resourceId.replace("/groups/", ""))) {
						return zone;
					}
				}
			}
		}
		return null;
	}

	public static HueLight findRoomByName(String resourceId) {
		for (HueBridge bridge: bridges) {
			for (HueLight c: bridge.getGroupedLights()) {
				HueLight room = c;
				// The id is tried both as given and with "/groups/" removed, so "4" and
				// "/groups/4" find the same room.
				if (room.id.equalsIgnoreCase(resourceId) || room.id.equalsIgnoreCase(resourceId.replace("/groups/", ""))) {
					return room;
				}
			}
		}
		return null;
	}

	public static HueLight findZoneByName(String resourceId) {
		for (HueBridge bridge: bridges) {
			for (HueLight c: bridge.getZones()) {
				HueLight zone = c;
				// The zone lookup uses the same two comparisons as findRoomByName, but over
				// getZones.
				if (zone.id.equalsIgnoreCase(resourceId) || zone.id.equalsIgnoreCase(resourceId.replace("/groups/", ""))) {
					return zone;
				}
			}
		}
		return null;
	}
}
