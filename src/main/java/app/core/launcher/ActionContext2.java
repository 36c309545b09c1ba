package app.core.launcher;

import app.core.localstates.LocalStateRegistry;
import app.core.localstates.StateKey;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The local values of one run of a button's actions (the "$local{...}" states). A key is either a
 * bare state key or a whole "$local{name}" token; a value stored under a registered local state key
 * is also stored under that state's placeholder, so text placeholders find it.
 */
public class ActionContext2 {

	private final Map<String, String> values = Collections.synchronizedMap(new LinkedHashMap<>());

	public ActionContext2() {
	}

	/** A context starting with the values of another (ExecutionContext is made this way); null gives none. */
	public ActionContext2(ActionContext2 from) {
		if (from != null) {
			synchronized (from.values) {
				values.putAll(from.values);
			}
		}
	}

	public final void set(String key, String value) {
		if (key == null) {
			return;
		}
		StateKey state = LocalStateRegistry.getInstance().getState(key);
		if (value == null) {
			values.remove(key);
			if (!"error".equals(state.key)) values.remove(state.placeholder);
			return;
		}
		values.put(key, value);
		if (!"error".equals(state.key)) {
			values.put(state.placeholder, value);
		}
	}

	public final void put(String key, String value) { set(key, value); }

	public final void setVariable(String key, String value) { set(key, value); }

	public final void setValue(String key, String value) { set(key, value); }

	public final void setLocal(String key, String value) { set(key, value); }

	public final void setLocalValue(String key, String value) { set(key, value); }

	public final void setLocalState(String key, String value) { set(key, value); }

	/** The value stored under the key, or null. */
	public final String get(String key) {
		return key == null ? null : values.get(key);
	}

	public final String getVariable(String key) { return get(key); }

	public final String getLocalValue(String key) { return get(key); }
}
