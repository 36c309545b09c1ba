/*
 * Shows each non-empty string item as the cell text beside the shared HueManager icon, and clears
 * the text and inline style for empty rows.
 */
package app.hue.action;

import app.hue.HueManager;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class ButtonCell extends ListCell<String> {

     /**
      * Neither constructor keeps its argument, so every cell looks the same.
      */
     ButtonCell(HueColorAction action) {
    }

    ButtonCell(HueSetColorTempAction owner) {
        super();
    }

    @Override
    protected final void updateItem(String bridge, boolean empty) {

        super.updateItem(bridge, empty);

        if (empty || bridge == null) {
            setText(null);
            setStyle(null);
        } else {
            setText(bridge);
            setGraphic(new ImageView(HueManager.icon));
        }

    }
}
