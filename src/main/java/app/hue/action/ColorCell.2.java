package app.hue.action;

import app.hue.HueManager;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class ColorCell extends ListCell<String> {

    private String color;

    ColorCell(HueSetColorTempAction owner, String color) {
        super();
        this.color = color;
    }

    @Override
    protected final void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        // The graphic is not cleared for an empty cell, so a reused cell can keep the icon from an
        // earlier item.
        if (empty || item == null) {
            setText(null);
            setStyle(null);
        } else {
            setText(item);
            setGraphic(new ImageView(HueManager.icon));
            setStyle("-fx-background-color: " + this.color + ";");
        }
    }
}
