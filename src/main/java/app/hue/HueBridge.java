package app.hue;

import app.core.logging.Logger;
import app.core.localstates.VariableRegistry;
import app.desktop.JsonAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HueBridge {
	private String address;
	private String applicationKey;
	private ArrayList<HueLight> lights;
	private ArrayList<HueLight> groupedLights;
	private ArrayList<HueLight> zones;
	private ArrayList<HueScene> scenes;
	private ArrayList<HueController> devices;
	private ArrayList<HueSensor> sensors;
	private ArrayList<HueRoom> rooms;
	private ArrayList<HueInvalidSource> groupedLightLevels;
	private int status;

	public HueBridge() {
		this.lights = new ArrayList<>();
		this.groupedLights = new ArrayList<>();
		this.zones = new ArrayList<>();
		this.scenes = new ArrayList<>();
		this.devices = new ArrayList<>();
		this.sensors = new ArrayList<>();
		this.rooms = new ArrayList<>();
		this.groupedLightLevels = new ArrayList<>();
		this.status = -1;
	}

	public final String getAddress() {
		return this.address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final String getIp() {
		return getAddress();
	}

	public final String getApplicationKey() {
		return this.applicationKey;
	}

	public final void setApplicationKey(String applicationKey) {
		this.applicationKey = applicationKey;
	}

	// Parses "address*key" as written by toString()
	public static HueBridge parse(String str) {
		HueBridge hb = new HueBridge();
		String[] p;
		if ((p = str.split("\\*")).length == 2) {
			hb.address = p[0];
			hb.applicationKey = p[1];
			return hb;
		}
		return null;
	}

	@Override
	public final String toString() {
		return address + "*" + applicationKey;
	}

	public final void addLight(HueLight light) {
		this.lights.add(light);
	}

	public final void addGroupedLight(HueLight light) {
		this.groupedLights.add(light);
	}

	public final void addZone(HueLight light) {
		this.zones.add(light);
	}

	public final ArrayList<HueLight> getLights() {
		return this.lights;
	}

	public final ArrayList<HueLight> getGroupedLights() {
		return this.groupedLights;
	}

	public final ArrayList<HueLight> getLightGroups() {
		return getGroupedLights();
	}

	public final ArrayList<HueLight> getZones() {
		return this.zones;
	}

	public final void addScene(HueScene scene) {
		this.scenes.add(scene);
	}

	public final ArrayList<HueScene> getScenes() {
		return this.scenes;
	}

	public final ArrayList<HueScene> findScenesByName(String group) {
		ArrayList<HueScene> scenes = new ArrayList<>();
		for (HueScene scene : this.scenes) {
			if (scene.getGroupId().equalsIgnoreCase(group)) {
				scenes.add(scene);
			}
		}
		return scenes;
	}

	public final void addDevice(HueController device) {
		this.devices.add(device);
	}

	public final ArrayList<HueController> getDevices() {
		return this.devices;
	}

	public final HueController findDevice(String deviceId) {
		for (HueController device : this.devices) {
			if (device.getId().equalsIgnoreCase(deviceId)) {
				return device;
			}
		}
		return null;
	}

	public final void addSensor(HueSensor sensor) {
		this.sensors.add(sensor);
	}

	public final ArrayList<HueSensor> getSensors() {
		return this.sensors;
	}

	public final HueSensor findSensor(String id) {
		for (HueSensor sensor : this.sensors) {
			if (sensor.getId().equalsIgnoreCase(id)) {
				return sensor;
			}
		}
		return null;
	}

	public final ArrayList<HueSensor> getMotionSensors() {
		ArrayList<HueSensor> list = new ArrayList<>();
		for (HueSensor sensor : this.sensors) {
			if (sensor.hasMotion()) {
				list.add(sensor);
			}
		}
		return list;
	}

	public final ArrayList<HueSensor> getTemperatureSensors() {
		ArrayList<HueSensor> list = new ArrayList<>();
		for (HueSensor sensor : this.sensors) {
			if (sensor.hasTemperature()) {
				list.add(sensor);
			}
		}
		return list;
	}

	public final ArrayList<HueRoom> getRooms() {
		return this.rooms;
	}

	public final ArrayList<HueInvalidSource> getGroupedLightLevels() {
		return this.groupedLightLevels;
	}

	public final HueSource findResource(String id) {
		for (HueSensor sensor : this.sensors) {
			if (sensor.getId().equalsIgnoreCase(id)) {
				return sensor;
			}
		}
		for (HueSource room : this.rooms) {
			if (room.getId().equalsIgnoreCase(id)) {
				return room;
			}
		}
		return null;
	}

	public final ArrayList<HueSource> getPlayableResources() {
		ArrayList<HueSource> resources = new ArrayList<>();

		ArrayList<HueSource> groupedByGroups = new ArrayList<>();
		for (HueSensor sensor : this.sensors) {
			if (sensor.hasLightLevel() && sensor.isValid()) {
				groupedByGroups.add(sensor);
			}
		}
		if (groupedByGroups.size() > 0) {
			resources.add(HueSource.SENSORS_HEADER);
			resources.addAll(groupedByGroups);
		}

		ArrayList<HueSource> groupedByArchetype = new ArrayList<>();
		for (HueSource room : this.rooms) {
			if (room.hasLightLevel() && room.isValid()) {
				groupedByArchetype.add(room);
			}
		}
		if (groupedByArchetype.size() > 0) {
			resources.add(HueSource.ROOMS_HEADER);
			resources.addAll(groupedByArchetype);
		}

		return resources;
	}

	public final ArrayList<HueSource> getActivatableResources() {
		ArrayList<HueSource> resources = new ArrayList<>();

		ArrayList<HueSource> groupedByGroups = new ArrayList<>();
		for (HueSensor sensor : this.sensors) {
			if (sensor.hasMotion() && sensor.isReachable()) {
				groupedByGroups.add(sensor);
			}
		}
		if (groupedByGroups.size() > 0) {
			resources.add(HueSource.SENSORS_HEADER);
			resources.addAll(groupedByGroups);
		}

		ArrayList<HueSource> groupedByArchetype = new ArrayList<>();
		for (HueSource room : this.rooms) {
			if (room.hasMotion() && room.isReachable()) {
				groupedByArchetype.add(room);
			}
		}
		if (groupedByArchetype.size() > 0) {
			resources.add(HueSource.ROOMS_HEADER);
			resources.addAll(groupedByArchetype);
		}

		return resources;
	}

	public final ArrayList<HueSource> getDimmableResources() {
		ArrayList<HueSource> resources = new ArrayList<>();

		ArrayList<HueSource> groupedByGroups = new ArrayList<>();
		for (HueSensor sensor : this.sensors) {
			if (sensor.hasTemperature() && sensor.isEnabled()) {
				groupedByGroups.add(sensor);
			}
		}
		if (groupedByGroups.size() > 0) {
			resources.add(HueSource.SENSORS_HEADER);
			resources.addAll(groupedByGroups);
		}

		ArrayList<HueSource> groupedByArchetype = new ArrayList<>();
		for (HueSource room : this.rooms) {
			if (room.hasTemperature() && room.isEnabled()) {
				groupedByArchetype.add(room);
			}
		}
		if (groupedByArchetype.size() > 0) {
			resources.add(HueSource.ROOMS_HEADER);
			resources.addAll(groupedByArchetype);
		}

		return resources;
	}

	public final void loadLights() {
		if (this.isConnected()) {
			String path = "/clip/v2/resource/light";
			HueResponseError response = HueManager2.sendRequest("GET", this, path, null);
			String body = response.getRawBody();
			if (body == null || body.trim().isEmpty()) {
				Logger.getInstance().info("Philips Hue", "The Philips Hue bridge (" + this.address + ") does not have any lights");
			} else {
				if (body.equalsIgnoreCase("error")) {
					Logger.getInstance().error("Philips Hue", "The Philips Hue bridge (" + this.address + ") cannot be parsed due to an error: " + body);
				} else {
					JSONObject root = new JSONObject(body);
					JSONArray lightsArray;
					if ((lightsArray = root.optJSONArray("data")) != null && lightsArray.length() != 0) {
						for (int i = 0; i < lightsArray.length(); ++i) {
							JSONObject light;
							if ((light = lightsArray.optJSONObject(i)) != null) {
								String id_v1 = light.optString("id_v1", "").replace("/lights/", "");
								String id = light.optString("id", "");
								JSONObject metadata;
								String name = "Unknown name";
								String type = "Unknown Type";
								if ((metadata = light.optJSONObject("metadata")) != null) {
									name = metadata.optString("name", "Unknown name");
									type = metadata.optString("archetype", "Unknown Type");
								}
								if (!id.isEmpty()) {
									double x;
									HueLight hl = new HueLight(id_v1, name, type, 1);
									hl.setDeviceType(id);
									hl.setX(x = JsonAccess.getDouble(light, new String[]{"color", "xy", "x"}));
									hl.setY(x = JsonAccess.getDouble(light, new String[]{"color", "xy", "y"}));
									hl.setOn(JsonAccess.getBoolean(light, new String[]{"on", "on"}));
									hl.setBrightness(x = JsonAccess.getDouble(light, new String[]{"dimming", "brightness"}));
									VariableRegistry.getInstance().setValue("HueBrightness_" + id, Double.valueOf(x), false);
									this.addLight((HueLight)hl);
								}
							}
						}
					} else {
						Logger.getInstance().info("Philips Hue", "The Philips Hue bridge (" + this.address + ") does not have any lights (2)");
					}
				}
			}
		} else {
			HueManager.loadLights(this);
		}
	}

	public final boolean isConnected() {
		if (this.status != -1) {
			if (this.status == 1) {
				return true;
			}
			return false;
		}
		String path = "/clip/v2/resource";
		HueResponseError response = HueManager2.sendRequest("GET", this, path, null);
		String body = response.getRawBody();
		if (body == null || body.trim().isEmpty()) {
			return false;
		}
		if (body.equalsIgnoreCase("error")) {
			return false;
		}
		try {
			JSONObject jo = new JSONObject(body);
			return jo.has("data") && jo.optJSONArray("data") != null;
		} catch (Exception ignore) {
			return false;
		}
	}

	public final void loadRoomsAndGroups() {
		if (this.isConnected()) {
			JSONObject root;
			JSONArray dataArray;
			String r1;
			Map<String, Boolean> stateMap = new HashMap<>();
			String path = "/clip/v2/resource/grouped_light";
			HueResponseError response = HueManager2.sendRequest("GET", this, path, null);
			r1 = response.getRawBody();
			if (r1 != null && !r1.trim().isEmpty() && !r1.equalsIgnoreCase("error")) {
				root = new JSONObject(r1);
				dataArray = root.optJSONArray("data");
				if (dataArray != null) {
					for (int i = 0; i < dataArray.length(); ++i) {
						JSONObject jo = dataArray.getJSONObject(i);
						String id = jo.optString("id");
						JSONObject onObj = jo.optJSONObject("on");
						if (onObj != null) {
							stateMap.put(id, onObj.optBoolean("on", false));
						}
					}
				}
			}
			path = "/clip/v2/resource/room";
			response = HueManager2.sendRequest("GET", this, path, null);
			r1 = response.getRawBody();
			if (r1 != null && !r1.trim().isEmpty() && !r1.equalsIgnoreCase("error")) {
				root = new JSONObject(r1);
				dataArray = root.optJSONArray("data");
				if (dataArray != null) {
					for (int i = 0; i < dataArray.length(); ++i) {
						JSONObject groupJo = dataArray.optJSONObject(i);
						if (groupJo != null) {
							String id_v1 = groupJo.optString("id_v1", "").replace("/groups/", "");
							JSONObject metadata;
							String name = "Unknown name";
							String type = "Room";
							String groupedLightId = "";
							if ((metadata = groupJo.optJSONObject("metadata")) != null) {
								name = metadata.optString("name", "Unknown name");
								type = metadata.optString("archetype", "Room");
							}
							JSONArray services;
							if ((services = groupJo.optJSONArray("services")) != null) {
								for (int j = 0; j < services.length(); ++j) {
									JSONObject service;
									if ((service = services.optJSONObject(j)) == null || !"grouped_light".equalsIgnoreCase(service.optString("rtype"))) continue;
									groupedLightId = service.optString("rid", "");
									break;
								}
							}
							if (!id_v1.isEmpty()) {
								HueLight lg = new HueLight(id_v1, name, type, 2);
								lg.setDeviceType(groupJo.optString("id", ""));
								lg.setParentId(groupedLightId);
								lg.setOn(stateMap.getOrDefault(groupedLightId, false));
								this.addGroupedLight(lg);
								HueRoom hueRoom;
								if ((hueRoom = HueRoom.fromJson(groupJo)) != null) {
									this.rooms.add(hueRoom);
								}
							} else {
								Logger.getInstance().error("Philips Hue", "Could not process room: " + groupJo.toString());
							}
						}
					}
				}
			}
			this.loadZones();
		} else {
			HueManager.loadRoomsAndGroups(this);
		}
	}

	private void loadZones() {
		String path = "/clip/v2/resource/zone";
		HueResponseError response = HueManager2.sendRequest("GET", this, path, null);
		String body = response.getRawBody();
		if (body == null || body.trim().isEmpty()) {
			return;
		}
		if (body.equalsIgnoreCase("error")) {
			return;
		}
		JSONObject root = new JSONObject(body);
		JSONArray zonesArray;
		if ((zonesArray = root.optJSONArray("data")) == null) {
			return;
		} else {
			for (int i = 0; i < zonesArray.length(); ++i) {
				JSONObject ser;
				if ((ser = zonesArray.optJSONObject(i)) == null) continue;
				String id_v1 = ser.optString("id_v1", "").replace("/groups/", "");
				String uuid = ser.optString("id", "");
				JSONObject metadata;
				String name = "Unknown name";
				String archetype = "Zone";
				String groupedLightId = "";
				if ((metadata = ser.optJSONObject("metadata")) != null) {
					name = metadata.optString("name", "Unknown name");
					archetype = metadata.optString("archetype", "Zone");
				}
				JSONArray services;
				if ((services = ser.optJSONArray("services")) != null) {
					for (int j = 0; j < services.length(); ++j) {
						JSONObject service;
						if ((service = services.optJSONObject(j)) == null || !"grouped_light".equalsIgnoreCase(service.optString("rtype"))) continue;
						groupedLightId = service.optString("rid", "");
						break;
					}
				}
				if (!id_v1.isEmpty()) {
					HueLight lg = new HueLight(id_v1, name, archetype, 3);
					lg.setDeviceType(uuid);
					lg.setParentId(groupedLightId);
					this.addZone(lg);
				}
			}
		}
	}

	public final void loadScenes() {
		if (this.isConnected()) {
			String path = "/clip/v2/resource/scene";
			HueResponseError response = HueManager2.sendRequest("GET", this, path, null);
			String body = response.getRawBody();
			if (body == null || body.trim().isEmpty()) {
				Logger.getInstance().info("Philips Hue", "The Philips Hue bridge (" + this.address + ") does not have any scenes");
			} else {
				if (body.equalsIgnoreCase("error")) {
					Logger.getInstance().error("Philips Hue", "The Philips Hue bridge (" + this.address + ") cannot be parsed due to an error: " + body);
				} else {
					JSONObject root = new JSONObject(body);
					JSONArray sceneArray;
					if ((sceneArray = root.optJSONArray("data")) != null && sceneArray.length() != 0) {
						for (int i = 0; i < sceneArray.length(); ++i) {
							JSONObject sceneJo;
							if ((sceneJo = sceneArray.optJSONObject(i)) != null) {
								HueScene scene;
								if ((scene = HueScene.fromJson(sceneJo)) != null) {
									this.addScene((HueScene)scene);
								} else {
									Logger.getInstance().error("Philips Hue", "The Philips Hue bridge (" + this.address + ") cannot process scene: " + sceneJo.toString());
								}
							}
						}
					} else {
						Logger.getInstance().info("Philips Hue", "The Philips Hue bridge (" + this.address + ") does not have any scenes (2)");
					}
				}
			}
		} else {
			HueManager.loadScenes(this);
		}
	}

	public final void loadGroupedLightLevels() {
		if (this.isConnected()) {
			String path = "/clip/v2/resource/grouped_light_level";
			HueResponseError response = HueManager2.sendRequest("GET", this, path, null);
			String body = response.getRawBody();
			if (body == null || body.trim().isEmpty() || body.equalsIgnoreCase("error")) {
				return;
			}
			JSONObject root = new JSONObject(body);
			JSONArray lightLevelsArr;
			if ((lightLevelsArr = root.optJSONArray("data")) != null) {
				HueInvalidSource level;
				for (int i = 0; i < lightLevelsArr.length(); ++i) {
					JSONObject groupLightLevelJo;
					if ((groupLightLevelJo = lightLevelsArr.optJSONObject(i)) == null) continue;
					if ((level = HueInvalidSource.fromJson(groupLightLevelJo)) == null) continue;
					this.groupedLightLevels.add(level);
				}
			}
		}
	}

}
