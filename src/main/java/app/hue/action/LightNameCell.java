package app.hue.action;

import javafx.scene.control.ListCell;

/**
 * Drop-down cell showing a light name as text on the given background colour.
 */
final class LightNameCell extends ListCell<String> {

	private final String color;

	LightNameCell(HueColorTempAction owner, String color) {
		this.color = color;
	}

	@Override
	protected final void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		if (empty || item == null) {
			setText(null);
			setStyle(null);
		} else {
			setText(item);
			setStyle("-fx-background-color: " + color + ";");
		}
	}
}
