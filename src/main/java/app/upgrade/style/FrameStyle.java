package app.upgrade.style;

import app.core.launcher.ButtonList;
import app.upgrade.UpgradeOption;

/**
 * CSS of a tile drawn with a frame upgrade option (group 101): the button's gradient with the
 * option's corner rounding (kR, percent of the given radius), border width (kBW) and border
 * colour (kBC).
 */
public final class FrameStyle {

	private FrameStyle() {
	}

	public static String build(UpgradeOption option, ButtonList button, int width, int height, String firstColor, String secondColor,
			int gradientDirection, boolean outlineOnly, double radius) {
		int r = (int) (radius * option.getIntSetting("kR", 100) / 100d);
		int borderWidth = option.getIntSetting("kBW", 0);
		String borderColor = option.getStringSetting("kBC", secondColor);
		String background = outlineOnly ? "transparent" : "linear-gradient(" + direction(gradientDirection) + ", " + firstColor + ", " + secondColor + ")";
		return "-fx-background-color: " + background + ";-fx-background-radius: " + r + "px;-fx-border-radius: " + r
				+ "px;-fx-border-width: " + borderWidth + "px;-fx-border-color: " + borderColor + ";";
	}

	/** Gradient direction 2 runs left to right, 3 diagonally, anything else top to bottom. */
	static String direction(int gradientDirection) {
		if (gradientDirection == 2) {
			return "from 0% 0% to 100% 0%";
		}
		if (gradientDirection == 3) {
			return "from 0% 0% to 100% 100%";
		}
		return "from 0% 0% to 0% 100%";
	}
}
