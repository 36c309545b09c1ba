/*
 * Shows each non-empty String item as its text with a HueManager.icon graphic, on a background
 * taken from the color string given at construction.
 */
package app.hue.action;

import app.hue.HueManager;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class BridgeCell extends ListCell<String>
{
	private final String color;

	BridgeCell(HueBrightnessAction owner, String color) {
		this.color = color;
	}

	@Override
	protected final void updateItem(String item, boolean empty)
	{
		super.updateItem(item, empty);
		if ((empty) || (item == null))
		{
			setText(null);
			setStyle(null);
		}
		else
		{
			setText(item);
			setGraphic(new ImageView(HueManager.icon));

			// The color is placed directly into CSS, so "red" gives "-fx-background-color: red;".
			setStyle("-fx-background-color: " + this.color + ";");
		}
	}
}
