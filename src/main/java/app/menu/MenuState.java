package app.menu;

import javafx.scene.control.ContextMenu;

/**
 * The one pop-up menu of the editors (state and plug-in menus): a menu about to open first hides
 * the one still showing.
 */
public final class MenuState extends ContextMenu {

	private static MenuState instance;

	private MenuState() {
	}

	public static synchronized MenuState getInstance() {
		if (instance == null) {
			instance = new MenuState();
		}
		return instance;
	}
}
