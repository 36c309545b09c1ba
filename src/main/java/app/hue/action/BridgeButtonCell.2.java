package app.hue.action;

import app.hue.HueManager;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

/**
 * Button cell for the compact row; shows the selected bridge address with the Hue icon.
 */
final class BridgeButtonCell extends ListCell<String>
{
	BridgeButtonCell(HueBrightnessAction owner) {}

	@Override
	protected final void updateItem(String item, boolean empty)
	{
		super.updateItem(item, empty);
		// On empty the text and style are cleared but the earlier graphic is kept.
		if ((empty) || (item == null))
		{
			setText(null);
			setStyle(null);
		}
		else
		{
			setText(item);
			setGraphic(new ImageView(HueManager.icon));
		}
	}
}
