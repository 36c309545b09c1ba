package app.services.base;

/**
 * The states of the basic services. The tree has none of them to register at start.
 */
public final class BaseStates {

	private BaseStates() {
	}

	public static void registerStates() {
	}
}
