/*
 * Draws a slider control's tile, rebuilding its children on each applyItem call. It lays a
 * top-to-bottom gradient from the button's first to its second colour, a 6-pixel-thick track along
 * the tile's longer side, and the white title at the bottom. A null button leaves the tile empty.
 */
package app.core.controls.slider;

import app.core.editor.TileBase;
import app.core.launcher.ButtonList;
import app.desktop.ColorUtils;
import app.desktop.UiStyle;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * Tile of a slider control: the button's gradient with a track along the longer side and the
 * title.
 */
public final class SliderTile extends TileBase {

	@Override
	public void applyItem(ButtonList buttonList, int prefWidth, int prefHeight, boolean enableHoverEffects, float fontSizePercent) {
		getChildren().clear();
		if (buttonList == null) {
			return;
		}
		this.selected = buttonList.isSelected();
		String first = ColorUtils.toHex(buttonList.getBackgroundColor1());
		String second = ColorUtils.toHex(buttonList.getBackgroundColor2());
		StackPane background = new StackPane();
		UiStyle.setPaneSize(background, prefWidth, prefHeight);
		background.setStyle("-fx-background-color: linear-gradient(from 0% 0% to 0% 100%, " + first + ", " + second + ");-fx-background-radius: 6px;");
		Pane track = new Pane();
		// A square tile counts as vertical, because the test is >= rather than >.
		boolean vertical = prefHeight >= prefWidth;
		if (vertical) {
			// The track spans 80% of the long side, truncated by the int cast; e.g. a tile 90 high
			// gives a 6×72 track.
			UiStyle.setPaneSize(track, 6, (int) (prefHeight * 0.8));
		} else {
			UiStyle.setPaneSize(track, (int) (prefWidth * 0.8), 6);
		}
		// The 8-digit hex colour is white with partial alpha, so the gradient shows through the
		// track.
		track.setStyle("-fx-background-color: #ffffff88;-fx-background-radius: 3px;");
		Label title = new Label(buttonList.getText());
		title.setStyle("-fx-text-fill: white;");
		StackPane.setAlignment(title, Pos.BOTTOM_CENTER);
		getChildren().addAll(background, track, title);
	}
}
