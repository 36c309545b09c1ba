package app.core.fonts;

import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * A font family the system has, as a tile's text uses it.
 */
public final class TileFont {

	private final String family;

	TileFont(String family) {
		this.family = family;
	}

	public String getFamily() {
		return family;
	}

	/** The space the font puts between lines at this size: a line's height less the size. */
	public double getLineSpacing(double size) {
		Text text = new Text("Ag");
		text.setFont(Font.font(family, size));
		return Math.max(0, text.getLayoutBounds().getHeight() - size);
	}
}
