package app.core.localstates;

import app.core.state.State;
import app.core.state.StateBuilder;
import app.core.state.StateRegistry;
import app.core.state.StringStateFormatter;
import app.events.bus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The global Values, by key. A Value made by a write gets the text placeholder "${key}" in the
 * "values" states; a Value registered with a StateKey keeps that key's placeholder. A write that
 * changes a value tells the event actions (a LocalStateChangeTrigger on the EventBus) unless the
 * caller says not to.
 */
public class VariableRegistry {

	private static final VariableRegistry INSTANCE = new VariableRegistry();

	private final Map<String, VariableValue> values = Collections.synchronizedMap(new LinkedHashMap<>());

	private VariableRegistry() {
	}

	public static VariableRegistry getInstance() {
		return INSTANCE;
	}

	/** Registers a Value described by a state key, with its first value, unless it exists. */
	public final VariableValue register(StateKey key, String defaultValue) {
		if (key.placeholder == null) {
			key.placeholder = key.variableName;
		}
		synchronized (values) {
			VariableValue v = values.get(key.key);
			if (v == null) {
				v = new VariableValue(key.key, defaultValue);
				values.put(key.key, v);
			}
			return v;
		}
	}

	/** Stores the value, making the Value when it is new; notify = tell the event actions of a change. */
	public final void setValue(String key, Object value, boolean notify) {
		if (key == null) return;
		VariableValue v;
		boolean created = false;
		boolean changed;
		synchronized (values) {
			v = values.get(key);
			if (v == null) {
				v = new VariableValue(key, value);
				values.put(key, v);
				created = true;
				changed = true;
			} else {
				changed = !Objects.equals(v.getValue(), value);
				v.setValue(value);
			}
		}
		if (created) {
			String placeholder = "${" + key + "}";
			State state = new StateBuilder().withStateId(key).withLabel(key).withPlaceholder(placeholder)
					.withFormatter(new StringStateFormatter(placeholder, key)).build();
			StateRegistry.getInstance().addGlobalState("values", state, false);
		}
		if (changed && notify) {
			EventBus.getInstance().fire(new LocalStateChangeTrigger(key, value == null ? null : String.valueOf(value)));
		}
	}

	public final void setValue(String key, String value) { setValue(key, value, true); }

	public final void set(String key, String value) { setValue(key, value, true); }

	public final void setText(String key, String value) { setValue(key, value, true); }

	public final void setNumber(String key, double value, boolean notify) { setValue(key, value, notify); }

	/** The Value with this key, or null. */
	public final VariableValue getVariable(String key) {
		return key == null ? null : values.get(key);
	}

	public final VariableValue get(String key) { return getVariable(key); }

	public final VariableValue find(String key) { return getVariable(key); }

	/** The value as a number, or -1 when there is none or it is not a number. */
	public final double getNumber(String key) {
		VariableValue v = getVariable(key);
		if (v == null || v.getValue() == null) return -1;
		if (v.getValue() instanceof Number n) return n.doubleValue();
		try {
			return Double.parseDouble(v.getValue().toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Every Value, in the order they were made (the Value picker lists them). */
	public final List<VariableValue> getValues() {
		synchronized (values) {
			return new ArrayList<>(values.values());
		}
	}
}
