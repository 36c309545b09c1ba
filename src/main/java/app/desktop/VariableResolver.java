package app.desktop;

import app.core.launcher.ActionContext;
import app.core.launcher.ActionContext2;
import app.core.localstates.VariableRegistry;
import app.core.localstates.VariableValue;
import app.core.state.StateRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Puts live values into texts ("$local{...}", "${Value}", date/time and the other state
 * placeholders, through StateRegistry.expandVariables) and reads the values of states, Values and
 * buttons for IF tests and events.
 */
public class VariableResolver {

	public static final String NOT_FOUND = "No state found...";

	private static final VariableResolver INSTANCE = new VariableResolver();

	/** On/off state of buttons, by page id and cell; 1 = on. */
	private final Map<String, Integer> buttonStates = new ConcurrentHashMap<>();

	private VariableResolver() {
	}

	public static VariableResolver getInstance() {
		return INSTANCE;
	}

	/** The text with every placeholder replaced; null stays null. */
	public static String resolve(String text, ActionContext2 context) {
		if (text == null) return null;
		return StateRegistry.getInstance().expandVariables(text, context);
	}

	public static String replaceVariables(String text, ActionContext2 context) {
		return resolve(text, context);
	}

	public final String resolve(String text) {
		return resolve(text, null);
	}

	/** The value of a local ("$local{...}") or global state, or null. */
	private static Object read(String id, ActionContext2 context) {
		if (id == null) return null;
		if (id.contains("$local{")) {
			return context == null ? null : context.get(id);
		}
		VariableValue v = VariableRegistry.getInstance().getVariable(id);
		return v == null ? null : v.getValue();
	}

	/** The Value's value, or "No state found...". */
	public final Object getValue(String stateId) {
		Object value = read(stateId, null);
		return value == null ? NOT_FOUND : value;
	}

	public final String getStateValue(String stateId) {
		return String.valueOf(getValue(stateId));
	}

	/** Whether the state (local or global) holds this value, ignoring case; numbers compare as numbers. */
	public final boolean compareValue(String id, String value, ActionContext2 context) {
		Object current = read(id, context);
		if (current == null || value == null) return false;
		String expected = resolve(value, context);
		if (current.toString().equalsIgnoreCase(expected)) return true;
		try {
			return Double.parseDouble(current.toString()) == Double.parseDouble(expected);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public final boolean matchesState(String stateId, String value, ActionContext2 context) {
		return compareValue(stateId, value, context);
	}

	/** The expression's placeholders are filled, then "true", "1" and "on" count as true; empty gives the default. */
	public final boolean evaluate(String expression, Object helper, boolean defaultResult) {
		if (expression == null || expression.isBlank()) return defaultResult;
		String text = resolve(expression, null).trim();
		return text.equalsIgnoreCase("true") || text.equals("1") || text.equalsIgnoreCase("on");
	}

	private static String buttonKey(Object pageId, ActionContext cell) {
		return pageId + "|" + cell.toKey();
	}

	/** The on/off state of the button (1 = on, 0 = off). */
	public final int getButtonState(Object pageId, ActionContext cell, String label) {
		if (cell == null) return 0;
		return buttonStates.getOrDefault(buttonKey(pageId, cell), 0);
	}

	public final void setButtonState(Object pageId, ActionContext cell, int state) {
		buttonStates.put(buttonKey(pageId, cell), state);
	}

	public final boolean isButtonOn(String pageId, ActionContext cell, boolean colorMode) {
		return getButtonState(pageId, cell, null) == 1;
	}
}
