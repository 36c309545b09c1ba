package app.plugins;

import org.json.JSONObject;

/**
 * One data field of a plug-in action, kept as its JSON definition.
 */
public class PluginData {
	private JSONObject json;

	private PluginData(JSONObject json) {
		this.json = json;
	}

	/**
	 * Null when the entry has no id, because a data field is referred to by its id.
	 */
	public static PluginData parse(JSONObject json) {
		if (json.optString("id", "").isBlank()) return null;
		return new PluginData(json);
	}
}
