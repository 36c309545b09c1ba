package app.core.editor;

import app.core.style.StyleProvider;
import app.desktop.MouseControl;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.stage.Stage;

/**
 * Fluent wrapper around {@link ContextMenu} that applies the generic menu styling.
 */
public final class ContextMenuBuilder {

    private final ContextMenu menu = new ContextMenu();
    /**
     * When set, new items go into this submenu; the shown code never sets it, so items go to the
     * top level.
     */
    private Menu submenu;

    public ContextMenuBuilder() {
        this.menu.getStyleClass().add("GenericContextMenu");
        // The shared style is read once, so later style changes do not reach a menu that has
        // already been built.
        this.menu.setStyle(StyleProvider.getInstance().getStyle());
        this.submenu = null;
    }

    /** Adds a regular menu item at the current level. */
    public ContextMenuBuilder addItem(final String text, final EventHandler<ActionEvent> action) {
        final MenuItem item = new MenuItem(text);
        item.setOnAction(action);
        currentItems().add(item);
        return this;
    }

    /** Adds a separator at the current level. */
    public ContextMenuBuilder addSeparator() {
        currentItems().add(new SeparatorMenuItem());
        return this;
    }

    private ObservableList<MenuItem> currentItems() {
        return this.submenu != null ? this.submenu.getItems() : this.menu.getItems();
    }

    /** Shows the menu at the mouse position. */
    public void show(final Stage stage) {
        // Opens at the current pointer position in screen coordinates instead of next to a node.
        this.menu.show(stage, MouseControl.getMouseX(), MouseControl.getMouseY());
    }
}
