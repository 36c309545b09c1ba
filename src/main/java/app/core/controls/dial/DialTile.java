/*
 * Draws a dial control's tile, rebuilding its children on each applyItem call. It lays a rounded
 * background in the button's first colour, a transparent circle stroked in its second colour, and
 * the white title at the bottom.
 */
package app.core.controls.dial;

import app.core.editor.TileBase;
import app.core.launcher.ButtonList;
import app.desktop.ColorUtils;
import app.desktop.UiStyle;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * Tile of a dial control: the button's colour with a ring and the title.
 */
public final class DialTile extends TileBase {

	@Override
	public void applyItem(ButtonList buttonList, int prefWidth, int prefHeight, boolean enableHoverEffects, float fontSizePercent) {
		// Clearing first lets the same tile be reapplied without piling up nodes; a null button
		// leaves it empty.
		getChildren().clear();
		if (buttonList == null) {
			return;
		}
		this.selected = buttonList.isSelected();
		StackPane background = new StackPane();
		UiStyle.setPaneSize(background, prefWidth, prefHeight);
		background.setStyle("-fx-background-color: " + ColorUtils.toHex(buttonList.getBackgroundColor1()) + ";-fx-background-radius: 6px;");
		// The ring's radius is 35% of the shorter side, so it fits either orientation; e.g. a
		// 100×80 tile gives a radius of 28.
		Circle ring = new Circle(Math.min(prefWidth, prefHeight) * 0.35);
		ring.setFill(Color.TRANSPARENT);
		ring.setStroke(Color.web(ColorUtils.toHex(buttonList.getBackgroundColor2())));
		ring.setStrokeWidth(4);
		Label title = new Label(buttonList.getText());
		title.setStyle("-fx-text-fill: white;");
		StackPane.setAlignment(title, Pos.BOTTOM_CENTER);
		// Later children draw above earlier ones, so the ring and the title sit over the
		// background.
		getChildren().addAll(background, ring, title);
	}
}
