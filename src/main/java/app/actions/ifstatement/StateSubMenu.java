package app.actions.ifstatement;

import app.core.editor.ResizableContextMenu;
import app.core.state.EventListener;
import app.core.state.StateRegistry;
import app.desktop.FileIo;

import javafx.scene.control.MenuItem;

/**
 * Context menu listing states grouped in submenus, filled from the StateRegistry
 */
public final class StateSubMenu extends ResizableContextMenu {

    /**
     * Adds a subtitle to a menu view
     */
    public final void addSubtitle(final String label) {
        MenuItem item = new MenuItem();
        item.setText(label);
        item.setDisable(true);
        // The disabled item serves as a non-clickable section heading. The style class sets it
        // apart from regular entries.
        item.getStyleClass().add("getStateMenuSubTitle");
        getItems().add(item);
    }

    /**
     * Inserts another submenu
     */
    public final void addStateSubmenu(String stateName, final String label, final EventListener eventListener, final FileIo filterRules) {
        // The registry builds and attaches the submenu to this menu. The boolean argument is
        // passed as true on every call from here.
        StateRegistry.getInstance().addStateSubmenu(stateName, label, this, true, eventListener, filterRules);
    }

}
