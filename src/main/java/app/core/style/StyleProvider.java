package app.core.style;

/**
 * The inline styles and colours of the program's dark look. getStyle() sets JavaFX's looked-up
 * colours on a node, so the stock controls under it draw dark; the colours are CSS text.
 */
public class StyleProvider {

	private static StyleProvider instance;

	private final Theme theme = new Theme();

	public static synchronized StyleProvider getInstance() {
		if (instance == null) {
			instance = new StyleProvider();
		}
		return instance;
	}

	public static StyleProvider get() {
		return getInstance();
	}

	public Theme getTheme() {
		return theme;
	}

	public Theme getColors() {
		return theme;
	}

	public String getStyle() {
		return "-fx-base: " + theme.getPrimaryColor() + ";"
				+ "-fx-background: " + theme.getBackground() + ";"
				+ "-fx-control-inner-background: " + theme.getPrimaryColor() + ";"
				+ "-fx-accent: " + theme.getAccent() + ";"
				+ "-fx-focus-color: " + theme.getAccent() + ";"
				+ "-fx-font-family: 'Poppins';";
	}

	public String getContextMenuStyle() {
		return getStyle() + "-fx-background-color: " + theme.getPrimaryColor() + ";";
	}

	public String getMenuStyle() {
		return getContextMenuStyle();
	}

	public String getBackgroundStyle() {
		return getStyle() + "-fx-background-color: " + theme.getBackground() + ";";
	}

	/** The theme colours as CSS text. */
	public static class Theme {

		public String getBackground() { return "#1e1f22"; }
		public String getForeground() { return "#ffffff"; }
		public String getPrimaryColor() { return "#2b2d30"; }
		public String getSecondaryColor() { return "#5a5e66"; }
		public String getAccent() { return "#4d8fdc"; }
		public String getBorder() { return getSecondaryColor(); }
	}
}
