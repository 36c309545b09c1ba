/*
 * Shows each non-empty string row of a list as its text next to a new image view of the shared
 * HueManager icon. Both constructors ignore their argument.
 */
package app.hue.action;

import app.hue.HueManager;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class BridgeButtonCell extends ListCell<String> {
	
	BridgeButtonCell(HueColorTempAction data) {
		super();
	}

	BridgeButtonCell(HueBrightnessAction owner) {}

	@Override
	protected final void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		
		// Cells are reused, so empty or null rows reset their text and style and stop before an
		// icon is made.
		if (empty || item == null) {
			setText(null);
			setStyle(null);
			return;
		}

		ImageView iv = new ImageView(HueManager.icon);
		
		setText(item);
		setGraphic(iv);
	}
}
