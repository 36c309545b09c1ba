package app.desktop;

/**
 * Hooks that ButtonTheme calls after each settings row and OptionsPanel calls before it resizes.
 * Nothing in the program reads a result or a state from them, so they do nothing.
 */
public final class Helper {

	private Helper() {
	}

	public static void onRowAdded() {
	}

	public static void refresh() {
	}
}
