package app.hue.action;

import app.hue.HueManager;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

/**
 * Drop-down cell for the light names of the row with the slider: Hue icon on the given background
 * colour.
 */
final class LightCellAlt extends ListCell<String>
{
	private final String color;

	LightCellAlt(HueBrightnessAction owner, String color) {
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
			setStyle("-fx-background-color: " + this.color + ";");
		}
	}
}
