package app.hue.action;

import javafx.scene.control.ListCell;

/**
 * Drop-down cell showing an effect name as text on the given background colour.
 */
final class EffectCell extends ListCell<String> {

	private final String color;

	EffectCell(HueLightEffectAction owner, String color) {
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
