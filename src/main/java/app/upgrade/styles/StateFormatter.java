package app.upgrade.styles;

import javafx.scene.effect.InnerShadow;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import org.json.JSONObject;

/**
 * Draws a painter upgrade (style type 201) on the cell area of a page: an inner shadow of kS
 * pixels in colour kSC on the pane, and a vignette colour kC over the given background when set.
 * Returns the extra CSS, blank when nothing is added.
 */
public final class StateFormatter {

	private StateFormatter() {
	}

	public static String format(JSONObject json, int width, int height, Pane pane, String background) {
		int shadow = ButtonStyleBuilder.toInt(ButtonStyleBuilder.value(json, "kS", "0"));
		pane.setEffect(shadow > 0 ? new InnerShadow(Math.min(shadow, Math.min(width, height) / 2d),
				Color.web(ButtonStyleBuilder.value(json, "kSC", "#000000ff"))) : null);
		String color = ButtonStyleBuilder.value(json, "kC", "");
		if (color.isBlank() || !background.contains("-fx-background-color")) {
			return "";
		}
		return "-fx-background-color: radial-gradient(center 50% 50%, radius 75%, transparent, " + color + "), "
				+ background.replace("-fx-background-color:", "").replace(";", "").trim() + ";";
	}
}
