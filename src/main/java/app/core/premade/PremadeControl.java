package app.core.premade;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A ready-made control of the plug and play panel: its button JSON, the values the user fills in
 * when dropping it, and the message shown once it was added.
 */
public final class PremadeControl {
	private final int id;
	private final String name;
	private final String group;
	private final int type;
	private final String addedMessage;
	private final JSONObject json;
	private final ArrayList<UserValue> userValues = new ArrayList<>();

	public PremadeControl(JSONObject source) {
		this.id = source.getInt("id");
		this.name = source.optString("name", "");
		this.group = source.optString("group", "");
		this.type = source.optInt("type", 1);
		this.addedMessage = source.optString("addedMessage", "");
		this.json = source.optJSONObject("button", new JSONObject());
		JSONArray values = source.optJSONArray("userValues");
		if (values != null) {
			for (int i = 0; i < values.length(); i++) {
				userValues.add(new UserValue(values.getJSONObject(i)));
			}
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}

	/** StateFormatter.BUTTONS or StateFormatter.SLIDERS. */
	public int getType() {
		return type;
	}

	public String getAddedMessage() {
		return addedMessage;
	}

	public JSONObject getJson() {
		return json;
	}

	public ArrayList<UserValue> getUserValues() {
		return userValues;
	}
}
