package app.core.localstates;

/**
 * One global Value: its key and its current value (text or a number).
 */
public class VariableValue {

	private final String key;
	private volatile Object value;

	public VariableValue(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public final String getKey() {
		return key;
	}

	public final Object getValue() {
		return value;
	}

	final void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return key + " = " + value;
	}
}
