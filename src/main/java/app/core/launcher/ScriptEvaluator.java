package app.core.launcher;

import org.json.JSONObject;

/**
 * A plugin object kept in a run's local values (JSON text); "$local2{Name{key}}" reads its keys.
 */
public class ScriptEvaluator {

	private final JSONObject object;

	private ScriptEvaluator(JSONObject object) {
		this.object = object;
	}

	/** Reads the object; a text that is not a JSON object throws. */
	public static ScriptEvaluator parse(String code) {
		return new ScriptEvaluator(new JSONObject(code));
	}

	/** The value under the key (a dotted path reaches into nested objects), or "NOT FOUND". */
	public final String evaluate(String key) {
		Object current = object;
		for (String part : key.split("\\.")) {
			if (!(current instanceof JSONObject o) || !o.has(part)) return "NOT FOUND";
			current = o.get(part);
		}
		return String.valueOf(current);
	}
}
