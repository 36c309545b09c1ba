package app.core.theme;

import java.awt.Color;

/**
 * The colour-by-index palette of the action categories (the "kColorIndex" of an action): each
 * index has a main colour (row background) and a darker shade (text, border, gradient end).
 * palette, instance and current are the one palette; the other method names delegate to
 * primary and secondary.
 */
public final class ThemeColors {

	public static final ThemeColors palette = new ThemeColors();
	public static final ThemeColors instance = palette;
	public static final ThemeColors current = palette;

	private static final String[] MAIN = {
			"#5c6bc0", "#26a69a", "#ab47bc", "#8d6e63", "#42a5f5", "#78909c",
			"#ef5350", "#29b6f6", "#66bb6a", "#ffa726", "#9146ff", "#ec407a",
			"#f4a623", "#7e57c2", "#26c6da", "#4fc3f7", "#9ccc65", "#ff7043",
			"#5d9cec", "#d4e157", "#ffca28", "#8bc34a", "#bdbdbd", "#00bfa5" };

	private ThemeColors() {
	}

	/** The main colour of a category; an index outside the table wraps around. */
	public Color primary(int index) {
		return Color.decode(MAIN[Math.floorMod(index, MAIN.length)]);
	}

	/** The darker shade of the same category colour. */
	public Color secondary(int index) {
		Color c = primary(index);
		return new Color((int) (c.getRed() * 0.6), (int) (c.getGreen() * 0.6), (int) (c.getBlue() * 0.6));
	}

	public static Color getColor(int index) { return palette.primary(index); }
	public static Color getEditColor(int index) { return palette.secondary(index); }

	public Color getPrimary(int index) { return primary(index); }
	public Color getSecondary(int index) { return secondary(index); }
	public Color primaryColor(int index) { return primary(index); }
	public Color secondaryColor(int index) { return secondary(index); }
	public Color background(int index) { return primary(index); }
	public Color foreground(int index) { return secondary(index); }
	public Color text(int index) { return secondary(index); }
	public Color backgroundColor(int index) { return primary(index); }
	public Color textColor(int index) { return secondary(index); }
	public Color getBackground(int index) { return primary(index); }
	public Color getForeground(int index) { return secondary(index); }
	public Color getText(int index) { return secondary(index); }
	public Color getStartColor(int index) { return primary(index); }
	public Color getEndColor(int index) { return secondary(index); }
	public Color getLightColor(int index) { return primary(index); }
	public Color getDarkColor(int index) { return secondary(index); }
	public Color getAccent(int index) { return secondary(index); }
	public Color getBaseColor(int index) { return primary(index); }
	public Color getAccentColor(int index) { return secondary(index); }
}
