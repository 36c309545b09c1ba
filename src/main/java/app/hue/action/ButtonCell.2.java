package app.hue.action;

import app.hue.HueManager;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

/**
 * Renders the selected bridge in the combo's button area with the Hue icon and no background
 * style.
 */
final class ButtonCell extends ListCell<String> {

    ButtonCell(HueSetColorTempAction owner) {
        super();
    }

    @Override
    protected final void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
            setStyle(null);
        } else {
            setText(item);
            setGraphic(new ImageView(HueManager.icon));
        }
    }
}
