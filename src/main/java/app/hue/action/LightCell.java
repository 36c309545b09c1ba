/*
 * Like a plain icon cell, but each filled row's background is painted with a colour string fixed
 * when the cell is built.
 */
package app.hue.action;

import app.hue.HueManager;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

final class LightCell extends ListCell<String> {
	
	private final String color;
	
	/**
	 * The three constructors differ only in the owner type they accept, and none of them keeps it.
	 */
	LightCell(HueColorTempAction data, String color) {
		super();
		this.color = color;
	}

	LightCell(HueBrightnessAction data, String color) {
		this.color = color;
	}

	LightCell(HueLightEffectAction data, String color) {
		this.color = color;
	}

	@Override
	protected final void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		
		if (empty || item == null) {
			setText(null);
			setStyle(null);
			return;
		}

		ImageView iv = new ImageView(HueManager.icon);
		
		setText(item);
		setGraphic(iv);
		// The colour goes into the CSS rule as given, so it must be a valid JavaFX colour.
		setStyle("-fx-background-color: " + color + ";");
	}
}
