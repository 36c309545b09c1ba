package app.core.premade;

import org.json.JSONObject;

/**
 * A value the user fills in when a premade control is dropped: it replaces the placeholder in the
 * control's button JSON. Type INT_STRING_LIST values are raw JSON (e.g. [1,2]).
 */
public final class UserValue {
	private final String type;
	private final String placeholder;
	private final String label;
	private String value;

	public UserValue(JSONObject json) {
		this.type = json.optString("type", "STRING");
		this.placeholder = json.optString("placeholder", "");
		this.label = json.optString("label", placeholder);
		this.value = json.optString("value", "");
	}

	public String getType() {
		return type;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
