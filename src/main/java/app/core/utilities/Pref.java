package app.core.utilities;

import app.core.config.ActionDefaults;
import app.core.connection.ConnectionType;
import app.core.connection.DeviceConnectionType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every setting of the program, kept in one properties file in the data folder's settings folder.
 * Each getter's default is the value its callers expect before anything was saved.
 */
public class Pref {

	private static Pref instance;

	private final Properties values = new Properties();
	private final File file;

	private boolean stale = true;

	private Pref() {
		file = new File(ActionDefaults.getDataFolder() + File.separator + "settings", "settings.properties");
	}

	/** Reads the settings file again at the next use (after a backup was restored over it). */
	public synchronized void reload() {
		stale = true;
	}

	private synchronized Properties values() {
		if (stale) {
			stale = false;
			values.clear();
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					values.load(in);
				} catch (IOException e) {
					System.err.println("Could not read the settings: " + e.getMessage());
				}
			}
		}
		return values;
	}

	public static synchronized Pref getInstance() {
		if (instance == null) {
			instance = new Pref();
		}
		return instance;
	}

	public static Pref get() {
		return getInstance();
	}

	/** A setting that has no getter of its own (hueBridgeOverride), by its name. */
	public String getSetting(String key, String defaultValue) {
		return getString(key, defaultValue);
	}

	/** A hidden switch (Settings, FeatureFlags) by its name. */
	public boolean getFlag(String key, boolean defaultValue) {
		return getBoolean(key, defaultValue);
	}

	private String getString(String key, String defaultValue) {
		return values().getProperty(key, defaultValue);
	}

	private boolean getBoolean(String key, boolean defaultValue) {
		return Boolean.parseBoolean(values().getProperty(key, String.valueOf(defaultValue)));
	}

	private int getInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(values().getProperty(key, String.valueOf(defaultValue)).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private double getDouble(String key, double defaultValue) {
		try {
			return Double.parseDouble(values().getProperty(key, String.valueOf(defaultValue)).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private synchronized void set(String key, Object value) {
		values().setProperty(key, String.valueOf(value == null ? "" : value));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			System.err.println("Could not save the settings: " + e.getMessage());
		}
	}

	// Phone link

	public int getPort() {
		return getInt("port", 13145);
	}

	/** The password of the phone link's key store and trust store. */
	public String getStorePassword() {
		return getString("storePassword", "changeit-phone-link");
	}

	public int getConnectionCount() {
		return getInt("connectionCount", 0);
	}

	public void saveConnectionCount(int count) {
		set("connectionCount", count);
	}

	public ArrayList<DeviceConnectionType> loadDeviceEntries() {
		ArrayList<DeviceConnectionType> entries = new ArrayList<>();
		JSONArray list = new JSONArray(getString("deviceEntries", "[]"));
		for (int i = 0; i < list.length(); i++) {
			JSONObject entry = list.getJSONObject(i);
			entries.add(new DeviceConnectionType(entry.optString("name"),
					ConnectionType.valueOf(entry.optString("type")), entry.optString("value")));
		}
		return entries;
	}

	public void saveDeviceEntries(ArrayList<DeviceConnectionType> entries) {
		JSONArray list = new JSONArray();
		for (DeviceConnectionType entry : entries) {
			list.put(new JSONObject().put("name", entry.getName()).put("type", entry.getType().name())
					.put("value", entry.getValue()));
		}
		set("deviceEntries", list.toString());
	}

	public boolean isSecure() {
		return getBoolean("secure", false);
	}

	public void setSecure(boolean secure) {
		set("secure", secure);
	}

	public String getDevicesData() {
		return getString("devicesData", "");
	}

	public void setDevicesData(String data) {
		set("devicesData", data);
	}

	public String getDeviceCodes() {
		return getString("deviceCodes", "");
	}

	public void setDeviceCodes(String codes) {
		set("deviceCodes", codes);
	}

	// Pages and editor

	public String getDefaultPage() {
		return getString("defaultPage", ActionDefaults.defaultPagePath);
	}

	public void setDefaultPage(String page) {
		set("defaultPage", page);
	}

	/** The page a phone gets first; empty means the default page. */
	public String getStartupPagePath() {
		return getString("startupPagePath", "");
	}

	public double getPreviewRatio() {
		return getDouble("previewRatio", -1);
	}

	public void setPageZoom(double zoom) {
		set("previewRatio", zoom);
	}

	/** The grid's preview ratio: the same setting as getPreviewRatio. */
	public double getScaleFactor() {
		return getPreviewRatio();
	}

	public int getSidebarPage() {
		return getInt("sidebarPage", 0);
	}

	public void setSidebarPage(int page) {
		set("sidebarPage", page);
	}

	public String getCollapsedGroups() {
		return getString("collapsedGroups", "");
	}

	public void setCollapsedGroups(String groups) {
		set("collapsedGroups", groups);
	}

	public String getLastOpenDirectory() {
		return getString("lastOpenDirectory", System.getProperty("user.home"));
	}

	public void setLastOpenDirectory(String directory) {
		set("lastOpenDirectory", directory);
	}

	public String getLastImageDirectory() {
		return getString("lastImageDirectory", System.getProperty("user.home"));
	}

	public void setLastImageDirectory(String directory) {
		set("lastImageDirectory", directory);
	}

	public boolean isPageSettingsEnabled() {
		return getBoolean("pageSettingsEnabled", true);
	}

	public boolean isDebugMode() {
		return getBoolean("debugMode", false);
	}

	public boolean isShowBadgesOnHover() {
		return getBoolean("showBadgesOnHover", true);
	}

	public boolean isTagEditorEnabled() {
		return getBoolean("tagEditor", true);
	}

	public boolean useTagEditor() {
		return isTagEditorEnabled();
	}

	public String getTheme() {
		return getString("theme", "dark");
	}

	public String getLanguageTag() {
		return getString("languageTag", "en");
	}

	public String getFileFlows() {
		return getString("fileFlows", "");
	}

	public void setFileFlows(String flows) {
		set("fileFlows", flows);
	}

	// Logs

	public boolean isLogRegexEnabled() {
		return getBoolean("logRegexEnabled", false);
	}

	public void setLogRegexEnabled(boolean enabled) {
		set("logRegexEnabled", enabled);
	}

	// Backups

	/** The backup folder; a blank setting means the default folder. */
	public String getBackupFolder() {
		String folder = getString("backupFolder", "");
		return folder.isBlank() ? ActionDefaults.getBackupFolder() : folder;
	}

	public void setBackupFolder(String folder) {
		set("backupFolder", folder);
	}

	public boolean isAutoBackupEnabled() {
		return getBoolean("autoBackup", false);
	}

	public void setAutoBackupEnabled(boolean enabled) {
		set("autoBackup", enabled);
	}

	public boolean isExcludePluginsFromBackup() {
		return getBoolean("excludePluginsFromBackup", false);
	}

	public void setExcludePluginsFromBackup(boolean exclude) {
		set("excludePluginsFromBackup", exclude);
	}

	public boolean isIncludeIconpacksInBackup() {
		return getBoolean("includeIconpacksInBackup", false);
	}

	public void setIncludeIconpacksInBackup(boolean include) {
		set("includeIconpacksInBackup", include);
	}

	// Integrations

	public String getTwitchToken() {
		return getString("twitchToken", "");
	}

	public void setTwitchToken(String token) {
		set("twitchToken", token);
	}

	/** The Twitch HTTP API (stubs/TwitchServer.java serves it at http://127.0.0.1:PORT/helix). */
	public String getTwitchApiUrl() {
		return getString("twitchApiUrl", "https://api.twitch.tv/helix");
	}

	/** The Twitch token service (validate, authorize); the stand-in serves it at /oauth2. */
	public String getTwitchAuthUrl() {
		return getString("twitchAuthUrl", "https://id.twitch.tv/oauth2");
	}

	/** The Twitch chat socket (the stand-in's is ws://127.0.0.1:PORT+1). */
	public String getTwitchChatUrl() {
		return getString("twitchChatUrl", "wss://irc-ws.chat.twitch.tv:443");
	}

	/** The client id of the Twitch application the token page asks a token for. */
	public String getTwitchClientId() {
		return getString("twitchClientId", "");
	}

	public String getPhotoshopIp() {
		return getString("photoshopIp", "");
	}

	public void setPhotoshopIp(String ip) {
		set("photoshopIp", ip);
	}

	public String getPhotoshopPassword() {
		return getString("photoshopPassword", "");
	}

	public void setPhotoshopPassword(String password) {
		set("photoshopPassword", password);
	}

	public boolean isLightroomEnabled() {
		return getBoolean("lightroomEnabled", false);
	}

	public void setLightroomEnabled(boolean enabled) {
		set("lightroomEnabled", enabled);
	}

	/** The host of the Lightroom plug-in's sockets (stubs/Lightroom.java listens on 127.0.0.1). */
	public String getLightroomHost() {
		return getString("lightroomHost", "127.0.0.1");
	}

	public boolean isHueEnabled() {
		return getBoolean("hueEnabled", false);
	}

	public void setHueConfigSaved(boolean saved) {
		set("hueEnabled", saved);
	}

	public String getHueBridges() {
		return getString("hueBridges", "");
	}

	public void setHueBridges(String bridges) {
		set("hueBridges", bridges);
	}

	public String getHueAddress() {
		return getString("hueAddress", "");
	}

	public String getHueApplicationKey() {
		return getString("hueApplicationKey", "");
	}
}
