/*
 * Displays an effect name in a list cell beside the shared Hue icon, with no extra styling.
 */
package app.hue.action;

import app.hue.HueManager;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class EffectButtonCell extends ListCell<String> {
	EffectButtonCell(HueLightEffectAction theAction) {
	}

	@Override
	protected final void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);

		// Cells are reused across rows, so an empty cell must clear its text and style.
		if (empty || item == null) {
			setText(null);
			setStyle(null);
		} else {
			setText(item);
			setGraphic(new ImageView(HueManager.icon));
		}
	}
}
