/*
 * Lists each non-empty String item as its text with a new HueManager.icon image, on a background
 * whose color comes from the string passed to the constructor.
 */
package app.hue.action;

import app.hue.HueManager;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class BridgeCellWithColor extends ListCell<String>
{
  private final String color;

  BridgeCellWithColor(HueBrightnessAction owner, String color) {
    this.color = color;
  }

  @Override
  protected final void updateItem(String item, boolean empty)
  {
    super.updateItem(item, empty);
    if ((empty) || (item == null))
    {
      setText(null);
      // Clearing the style stops a reused empty cell keeping an earlier item's background.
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
