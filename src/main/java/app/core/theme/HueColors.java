package app.core.theme;

import app.core.display.rows.ActionRowFactory;

import java.awt.Color;

/**
 * The category palette under the names most actions and settings pages use: HueColors.ThemeColors,
 * HueColors.themeColors, HueColors.instance and HueColors.ResourceKeys all read ThemeColors.palette.
 */
public final class HueColors {

	public static final app.core.theme.ThemeColors ThemeColors = app.core.theme.ThemeColors.palette;
	public static final app.core.theme.ThemeColors themeColors = app.core.theme.ThemeColors.palette;
	public static final HueColors instance = new HueColors();

	private HueColors() {
	}

	public Color getColor(int index) { return ThemeColors.primary(index); }
	public Color getForegroundColor(int index) { return ThemeColors.secondary(index); }

	/** The row factory that draws action rows; there is one look for every theme name. */
	public static ActionRowFactory getTheme(String theme) {
		return new ActionRowFactory();
	}

	/** The settings pages' colours: the main colour of a palette index. */
	public static final class ResourceKeys {

		private ResourceKeys() {
		}

		public static Color get(int index) { return app.core.theme.ThemeColors.palette.primary(index); }
		public static Color keyAt(int index) { return get(index); }
	}
}
