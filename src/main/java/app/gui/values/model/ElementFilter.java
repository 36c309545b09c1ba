package app.gui.values.model;

import org.json.JSONObject;

/**
 * A reference to a Value, as the Value picker gives it and actions store it (as JSON): the key
 * the value is read and written under ("$local{...}" for a local value of the run), the name
 * shown, and what kind of value it is and where it comes from.
 */
public class ElementFilter {

	private final String key;
	private String displayName;
	private String kind;
	private String source;

	public ElementFilter(String key, String displayName, String kind, String source) {
		this.key = key;
		this.displayName = displayName;
		this.kind = kind;
		this.source = source;
	}

	/** Reads a reference stored with toJson; a text that is not such JSON throws. */
	public static ElementFilter parse(String json) {
		JSONObject o = new JSONObject(json);
		return new ElementFilter(o.getString("key"), o.optString("name", o.getString("key")), o.optString("kind", ""), o.optString("source", ""));
	}

	public final JSONObject toJson() {
		JSONObject o = new JSONObject();
		o.put("key", key);
		o.put("name", displayName);
		o.put("kind", kind);
		o.put("source", source);
		return o;
	}

	public final JSONObject getReference() { return toJson(); }

	public final String getKey() {
		return key;
	}

	public final String getId() { return key; }

	public final String getName() { return key; }

	public final String getDisplayName() {
		return displayName;
	}

	public final String getCaption() { return displayName; }

	public final String getTitle() { return displayName; }

	public final String getLabel() { return displayName; }

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public final String getKind() {
		return kind;
	}

	public final void setKind(String kind) {
		this.kind = kind;
	}

	public final String getSource() {
		return source;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ElementFilter f && key.equals(f.key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return displayName;
	}
}
