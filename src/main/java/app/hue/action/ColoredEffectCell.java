/*
 * Displays an effect name in a list cell with the shared Hue icon, and paints the background in
 * the color given at construction.
 */
package app.hue.action;

import app.hue.HueManager;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class ColoredEffectCell extends ListCell<String> {
	private final String backgroundColor;

	ColoredEffectCell(HueLightEffectAction theAction, String backgroundColor) {
		this.backgroundColor = backgroundColor;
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
			// backgroundColor is inserted verbatim into the CSS, so it must be a valid JavaFX
			// paint value such as #ff0000.
			setStyle("-fx-background-color: " + backgroundColor + ";");
		}
	}
}
