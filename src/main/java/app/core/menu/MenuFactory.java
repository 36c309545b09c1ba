package app.core.menu;

import app.core.state.State;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.scene.control.ContextMenu;

/**
 * Name the tag input uses for the state menu.
 */
public final class MenuFactory {

	private MenuFactory() {
	}

	public static ContextMenu createMenu(ArrayList<State> states, Consumer<State> onPick, boolean withTitle) {
		return StateMenu.create(states, onPick, withTitle);
	}
}
