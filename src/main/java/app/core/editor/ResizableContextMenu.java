package app.core.editor;

import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.layout.Region;
import javafx.stage.WindowEvent;

/**
 * Context menu whose skin content is limited to the menu's max height once it is shown.
 */
public class ResizableContextMenu extends ContextMenu {
    public ResizableContextMenu() {
        this.addEventHandler(WindowEvent.WINDOW_SHOWN, e -> {
            // The skin exists only after showing, so the limit is applied once the window is shown.
            Node content = this.getSkin().getNode();
            if (content instanceof Region) {
                ((Region) content).setMaxHeight(getMaxHeight());
            }
        });
    }
}
