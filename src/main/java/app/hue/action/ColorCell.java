/*
 * Shows each non-empty string item as text beside the shared HueManager icon, over a background
 * color fixed when the cell is built; empty rows lose their text and inline style.
 */
package app.hue.action;

import app.hue.HueManager;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class ColorCell extends ListCell<String> {
    /**
     * Spliced unchanged into the inline CSS rule: "#ff0000" gives "-fx-background-color:
     * #ff0000;".
     */
    private final String color;

     ColorCell(HueColorAction action, String fgColor) {
        color = fgColor;
    }

    ColorCell(HueSetColorTempAction owner, String color) {
        super();
        this.color = color;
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
            setStyle("-fx-background-color: " + color + ";");
        }

    }
}
