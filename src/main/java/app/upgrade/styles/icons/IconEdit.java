package app.upgrade.styles.icons;

import org.json.JSONObject;

/**
 * One edit of a button icon (a layer of the icon editor), kept as its JSON data.
 */
public final class IconEdit {
	private final JSONObject data;

	public IconEdit(JSONObject data) {
		this.data = data;
	}

	public JSONObject getData() {
		return data;
	}

	/** A copy that shares nothing with the given data. */
	public static IconEdit copyOf(JSONObject data) {
		return new IconEdit(new JSONObject(data.toString()));
	}
}
