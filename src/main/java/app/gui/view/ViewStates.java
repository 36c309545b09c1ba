package app.gui.view;

/**
 * The states of the desktop view. The tree has none of them to register at start.
 */
public final class ViewStates {

	private static final ViewStates INSTANCE = new ViewStates();

	private ViewStates() {
	}

	public static ViewStates getInstance() {
		return INSTANCE;
	}

	public final void registerStates() {
	}
}
