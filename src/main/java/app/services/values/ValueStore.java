package app.services.values;

import app.core.localstates.VariableRegistry;
import app.core.localstates.VariableValue;
import app.gui.values.model.ElementFilter;

/**
 * Finds the global Value of a key as the reference the Value picker gives for it.
 */
public class ValueStore {
	private static ValueStore instance = new ValueStore();

	public static ValueStore getInstance() {
		return instance;
	}

	/**
	 * Null when no Value has this key.
	 */
	public ElementFilter findByKey(String key) {
		VariableValue value = VariableRegistry.getInstance().getVariable(key);
		if (value == null) return null;
		return new ElementFilter(value.getKey(), value.getKey(), "text", "global");
	}
}
