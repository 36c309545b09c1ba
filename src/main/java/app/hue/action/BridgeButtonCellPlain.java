/*
 * Shows each non-empty String item as its text beside a new ImageView of HueManager.icon, and
 * clears the text and style of empty cells.
 */
package app.hue.action;

import app.hue.HueManager;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class BridgeButtonCellPlain extends ListCell<String>
{
  BridgeButtonCellPlain(HueBrightnessAction owner) {}

  @Override
  protected final void updateItem(String item, boolean empty)
  {
    super.updateItem(item, empty);
    // Cells are reused, so a null or empty slot must be reset here.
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
