package app.services.stream.api;

/**
 * The states of the streaming software. The tree has none of them to register at start.
 */
public final class StreamStates {

	private StreamStates() {
	}

	public static void registerStates() {
	}
}
