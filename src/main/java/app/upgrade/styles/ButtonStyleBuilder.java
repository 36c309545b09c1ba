package app.upgrade.styles;

import app.board.BoardLayout;
import app.core.launcher.Page;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extra CSS for the cell area of a page with a frame upgrade (style type 101), read from the
 * page's saved upgrade state {"optionId", "data": {"array": [{key: value}, ...]}}: border colour
 * kBC, border width kBW and corner radius kR, scaled like the page.
 */
public final class ButtonStyleBuilder {

	private ButtonStyleBuilder() {
	}

	public static String build(JSONObject json, Page page, BoardLayout layout) {
		int radius = (int) (toInt(value(json, "kR", "0")) * layout.getScale());
		int width = Math.max(0, (int) (toInt(value(json, "kBW", "0")) * layout.getScale()));
		return "-fx-border-color: " + value(json, "kBC", "transparent") + ";-fx-border-width: " + width + "px;-fx-border-radius: "
				+ radius + "px;-fx-background-radius: " + radius + "px;";
	}

	/** The value of one setting in a saved upgrade state, or the default. */
	static String value(JSONObject json, String key, String defaultValue) {
		JSONObject data = json.optJSONObject("data");
		JSONArray array = (data == null) ? null : data.optJSONArray("array");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = array.optJSONObject(i);
				if (entry != null && entry.has(key) && !entry.isNull(key)) {
					return entry.get(key).toString();
				}
			}
		}
		return defaultValue;
	}

	static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
