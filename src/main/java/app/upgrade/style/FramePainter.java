package app.upgrade.style;

import app.upgrade.UpgradeOption;

import javafx.scene.effect.DropShadow;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

/**
 * Paints a tile background with a painter upgrade option (group 201): the button's gradient,
 * rounded by kR percent of the shorter side, with a shadow of kS pixels in colour kSC.
 */
public final class FramePainter {

	private FramePainter() {
	}

	public static void paint(UpgradeOption option, StackPane pane, int width, int height, boolean outlineOnly, String firstColor,
			String secondColor, int gradientDirection) {
		int r = (int) (Math.min(width, height) * 0.5d * option.getIntSetting("kR", 16) / 100d);
		String background = outlineOnly ? "transparent" : "linear-gradient(" + FrameStyle.direction(gradientDirection) + ", " + firstColor + ", " + secondColor + ")";
		String border = outlineOnly ? "-fx-border-width: 3px;-fx-border-color: " + secondColor + ";-fx-border-radius: " + r + "px;" : "";
		pane.setStyle("-fx-background-color: " + background + ";-fx-background-radius: " + r + "px;" + border);
		int shadow = option.getIntSetting("kS", 0);
		pane.setEffect(shadow > 0 ? new DropShadow(shadow, Color.web(option.getStringSetting("kSC", "#000000ff"))) : null);
	}
}
