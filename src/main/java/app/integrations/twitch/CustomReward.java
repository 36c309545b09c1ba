/*
 * Holds one channel-point reward, built either from a title and cost for a new reward or from an
 * API JSON object. Setters change it and toJson writes the editable fields back. Status text and
 * colour are derived from the enabled and paused flags.
 */
package app.integrations.twitch;

import org.json.JSONObject;

/**
 * A channel-point reward of the channel, as the Twitch API lists it.
 */
public class CustomReward {

	/**
	 * These defaults match the JSON constructor's fallbacks (cost 1, not paused, enabled); id
	 * stays "" for rewards built locally.
	 */
	private String id = "";
	private String title = "";
	private int cost = 1;
	private boolean paused = false;
	private boolean enabled = true;

	public CustomReward(String title, int cost) {
		this.title = title;
		this.cost = cost;
	}

	/**
	 * Each missing key falls back to the same default as its field.
	 */
	public CustomReward(JSONObject data) {
		id = data.optString("id", "");
		title = data.optString("title", "");
		cost = data.optInt("cost", 1);
		paused = data.optBoolean("is_paused", false);
		enabled = data.optBoolean("is_enabled", true);
	}

	/** The fields the API takes when a reward is created or changed. */
	public JSONObject toJson() {
		// The id is left out; only the four editable fields are written.
		return new JSONObject().put("title", title).put("cost", cost).put("is_paused", paused).put("is_enabled", enabled);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getStatusText() {
		// Disabled takes precedence over paused: enabled=false with paused=true gives "Disabled".
		return !enabled ? "Disabled" : paused ? "Paused" : "Active";
	}

	/**
	 * Uses the same precedence as getStatusText, giving grey, orange or green.
	 */
	public String getStatusColor() {
		return !enabled ? "#888888" : paused ? "#ffa500" : "#2ecc71";
	}
}
