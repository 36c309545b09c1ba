/*
 * Carries a state's id and its new value as text. VariableRegistry.setValue fires one on the
 * EventBus when a write changes a value and notify is set.
 */
package app.core.localstates;

import app.core.actions.triggers.ActionTrigger;

/**
 * A state (a Value) took a new value.
 */
public class LocalStateChangeTrigger implements ActionTrigger {

	private final String stateId;
	/**
	 * Null when the state was set to null.
	 */
	private final String value;

	public LocalStateChangeTrigger(String stateId, String value) {
		this.stateId = stateId;
		this.value = value;
	}

	public final String getStateId() {
		return stateId;
	}

	public final String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return stateId + " = " + value;
	}
}
