/*
 * Draws a special control's tile, rebuilding its children on each applyItem call. It lays a
 * rounded background in the button's first colour with a 2-pixel border in its second, and puts
 * the white title over it. A null button leaves the tile empty.
 */
package app.core.controls.special;

import app.core.editor.TileBase;
import app.core.launcher.ButtonList;
import app.desktop.ColorUtils;
import app.desktop.UiStyle;

import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

/**
 * Tile of a special control: the button's colour with its title.
 */
public final class SpecialTile extends TileBase {

	@Override
	public void applyItem(ButtonList buttonList, int prefWidth, int prefHeight, boolean enableHoverEffects, float fontSizePercent) {
		getChildren().clear();
		if (buttonList == null) {
			return;
		}
		this.selected = buttonList.isSelected();
		StackPane background = new StackPane();
		UiStyle.setPaneSize(background, prefWidth, prefHeight);
		// Background and border share the 6-pixel radius, so the border follows the rounded
		// corners.
		background.setStyle("-fx-background-color: " + ColorUtils.toHex(buttonList.getBackgroundColor1()) + ";-fx-background-radius: 6px;"
				+ "-fx-border-color: " + ColorUtils.toHex(buttonList.getBackgroundColor2()) + ";-fx-border-width: 2px;-fx-border-radius: 6px;");
		Label title = new Label(buttonList.getText());
		title.setStyle("-fx-text-fill: white;");
		// Wrapping lets a long title break over several lines instead of being cut off; unlike the
		// dial and slider tiles, no alignment is set for it.
		title.setWrapText(true);
		getChildren().addAll(background, title);
	}
}
