package app.core.launcher;

/**
 * A kind of value a state accepts, offered as a choice where the state is picked.
 */
public class ValueTypeFilter {

	private final String type;

	public ValueTypeFilter(String type) {
		this.type = type;
	}

	public final String getType() {
		return type;
	}

	@Override
	public String toString() {
		return type;
	}
}
