package app.services.scene;

/**
 * The states of the streaming scenes. The tree has none of them to register at start.
 */
public final class SceneStates {

	private SceneStates() {
	}

	public static void registerStates() {
	}
}
