package app.upgrade.style;

import app.upgrade.UpgradeOption;

/**
 * CSS of a tile drawn with a pattern upgrade option (group 501): stripes kP percent of one cell
 * wide, in colours kC1 and kC2.
 */
public final class PatternStyle {

	private PatternStyle() {
	}

	public static String build(UpgradeOption option, int width, int height, int columnSpan, int rowSpan, float fontSizePercent) {
		double cell = Math.min(width / (double) Math.max(1, columnSpan), height / (double) Math.max(1, rowSpan));
		double size = option.getIntSetting("kP", 10) * cell / 100d;
		size = Math.max(1, size);
		String first = option.getStringSetting("kC1", "#ffffff33");
		String second = option.getStringSetting("kC2", "#00000033");
		return "-fx-background-color: linear-gradient(from 0px 0px to " + size + "px " + size + "px, repeat, " + first + " 50%, " + second + " 50%);";
	}
}
