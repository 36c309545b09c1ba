package app.plugins;

import org.json.JSONObject;

/**
 * One note of a plug-in action, kept as its JSON definition.
 */
public class PluginEntry {
	private JSONObject json;

	private PluginEntry(JSONObject json) {
		this.json = json;
	}

	public static PluginEntry parse(JSONObject json) {
		return new PluginEntry(json);
	}
}
