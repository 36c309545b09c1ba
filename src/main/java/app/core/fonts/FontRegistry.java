package app.core.fonts;

import java.util.ArrayList;

import javafx.scene.text.Font;

/**
 * Font families by name, resolved against the families the system has (no font files are
 * shipped; a family the system lacks falls back to the default font).
 */
public final class FontRegistry {

	private FontRegistry() {
	}

	/** The installed family with this name (case ignored), or null when the system lacks it. */
	public static TileFont find(String family) {
		for (String name : Font.getFamilies()) {
			if (name.equalsIgnoreCase(family)) {
				return new TileFont(name);
			}
		}
		return null;
	}

	/** The family to draw with for this name: the installed one, else the default font's. */
	public static String resolveFamily(String family) {
		TileFont font = find(family);
		return font != null ? font.getFamily() : Font.getDefault().getFamily();
	}

	/** The choices of the tile font list: "default" and then every installed family. */
	public static ArrayList<String> getFontNames() {
		ArrayList<String> names = new ArrayList<>();
		names.add("default");
		names.addAll(Font.getFamilies());
		return names;
	}
}
