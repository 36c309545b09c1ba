package app.services.twitch;

import app.core.launcher.ActionContext2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Twitch states. "$local2{TwitchPollChoices{sep}}" and "$local2{TwitchPredictionOutcomes{sep}}"
 * list the choices a poll or prediction event put in the run's local values (a JSON array of texts
 * or of objects with a "title", stored under the tag's name), joined by the text between the inner
 * braces.
 */
public final class TwitchStates {

	private TwitchStates() {
	}

	/** The tree has no Twitch states to register at start. */
	public static void registerStates() {
	}

	public static String formatChoices(ActionContext2 context, String tagName, String separator) {
		String stored = context == null ? null : context.get(tagName);
		if (stored == null || stored.isBlank()) return "";
		StringBuilder text = new StringBuilder();
		try {
			JSONArray choices = new JSONArray(stored);
			for (int i = 0; i < choices.length(); i++) {
				Object choice = choices.get(i);
				if (i > 0) text.append(separator);
				text.append(choice instanceof JSONObject o ? o.optString("title") : String.valueOf(choice));
			}
		} catch (Exception notAList) {
			return stored;
		}
		return text.toString();
	}
}
