package app.core.theme;

/**
 * The category palette under the name the input actions use (ColorScheme.ThemeColors).
 */
public final class ColorScheme {

	public static final app.core.theme.ThemeColors ThemeColors = app.core.theme.ThemeColors.palette;

	private ColorScheme() {
	}
}
