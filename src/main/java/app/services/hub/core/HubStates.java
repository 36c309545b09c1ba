package app.services.hub.core;

/**
 * The states of the service hub. The tree has none of them to register at start, nor any left to
 * finish once the other modules have registered theirs.
 */
public final class HubStates {

	private HubStates() {
	}

	public static void registerStates() {
	}

	public static void finishRegistration() {
	}
}
