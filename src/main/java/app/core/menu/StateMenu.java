/*
 * Builds a styled context menu with one item per state in list order, optionally under a disabled
 * upper-case title. Each item's callback ignores the id it receives and passes its own State,
 * captured from the loop, to onPick.
 */
package app.core.menu;

import app.core.state.State;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

/**
 * A context menu listing states; picking one hands it to the callback.
 */
public final class StateMenu {

	private StateMenu() {
	}

	public static ContextMenu create(ArrayList<State> states, Consumer<State> onPick, boolean withTitle) {
		ContextMenu menu = new ContextMenu();
		menu.getStyleClass().add("GenericContextMenu");
		if (withTitle) {
			MenuItem title = new MenuItem(Messages.getString("VariableMenu.title").toUpperCase());
			title.setDisable(true);
			menu.getItems().add(title);
		}
		for (State state : states) {
			menu.getItems().add(state.createMenuItem(stateId -> onPick.accept(state)));
		}
		return menu;
	}
}
